package cn.ixvaren.android.utils.http;

import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class HttpUtil
{
    /**
     * Posts the parameters with the headers and returns the answer's body. The parameters go
     * form-encoded, or as a multipart form together with the file when one is given. An HTTP
     * status other than 200 is an IOException.
     */
    public static String post(final String url, final Map<String, Object> headers, final Map<String, Object> params, final FormFile file) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            for (Map.Entry<String, Object> header : headers.entrySet())
            {
                conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (file == null)
            {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> param : params.entrySet())
                {
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                body.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                String boundary = UUID.randomUUID().toString();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                for (Map.Entry<String, Object> param : params.entrySet())
                {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                            + param.getValue() + "\r\n");
                }
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFieldName()
                        + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(file.getData());
                write(body, "\r\n--" + boundary + "--\r\n");
            }
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; )
            {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * Fetches the form's address into its file on the calling thread, telling the listener (may be
     * null) how many bytes have arrived of how many (-1 when the server does not say). An HTTP
     * status other than 200 is an IOException.
     */
    public static void downloadSync(final DownloadRequestForm form, final DownloadListener listener) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(form.getUrl()).openConnection();
        try
        {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + form.getUrl());
            }
            long total = conn.getContentLengthLong();
            form.getFile().getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(form.getFile()))
            {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buf)) != -1; )
                {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null)
                    {
                        listener.onProgress(done, total);
                    }
                }
            }
        }
        finally
        {
            conn.disconnect();
        }
    }

    public interface DownloadListener
    {
        void onProgress(long downloaded, long total);
    }

    private static void write(final ByteArrayOutputStream out, final String s) throws IOException
    {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
