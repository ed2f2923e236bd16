/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): one request, its
 * parameters (form-encoded or multipart), uploaded files and token.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest
{
    public final Map<String, String> params = new HashMap<>();
    /** Uploaded files by form field. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The "access-token" header, else the "access_token" parameter (which is not kept in params). */
    public final String token;
    /** http://host:port as the client addressed this server. */
    public final String base;
    public final HttpExchange exchange;

    ApiRequest(final HttpExchange exchange) throws IOException
    {
        this.exchange = exchange;
        base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data"))
        {
            parseMultipart(body, ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1));
        }
        else
        {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String header = exchange.getRequestHeaders().getFirst("access-token");
        String param = params.remove("access_token");
        token = header != null ? header : param;
    }

    private void parseMultipart(final byte[] body, final byte[] delimiter)
    {
        // A CRLF in front lets the first boundary be found like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < data.length && data[at + delimiter.length] != '-')
        {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(data, delimiter, headEnd + 4);
            String head = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            if (head.contains("filename="))
            {
                files.put(name, content);
            }
            else
            {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(final byte[] data, final byte[] part, final int from)
    {
        outer:
        for (int i = from; i <= data.length - part.length; i++)
        {
            for (int j = 0; j < part.length; j++)
            {
                if (data[i + j] != part[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter the action cannot do without. */
    public String param(final String name) throws ApiFailure
    {
        String value = params.get(name);
        if (value == null || value.isEmpty())
        {
            throw new ApiFailure(400, "缺少参数：" + name);
        }
        return value;
    }

    public int intParam(final String name) throws ApiFailure
    {
        try
        {
            return Integer.parseInt(param(name));
        }
        catch (NumberFormatException e)
        {
            throw new ApiFailure(400, "参数不是数字：" + name);
        }
    }
}
