package cn.ixvaren.android.utils.http.model;

import java.io.File;

/**
 * A download: the address to fetch and the file it is written to.
 */
public class DownloadRequestForm
{
    private final String url;
    private final File file;

    public DownloadRequestForm(final String url, final File file)
    {
        this.url = url;
        this.file = file;
    }

    public String getUrl()
    {
        return url;
    }

    public File getFile()
    {
        return file;
    }
}
