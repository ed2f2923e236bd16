package cn.ixvaren.android.utils.http.model;

/**
 * A file sent in a multipart form: its bytes, its file name and the form field it goes in.
 */
public class FormFile
{
    private final byte[] data;
    private final String fileName;
    private final String fieldName;

    public FormFile(final byte[] data, final String fileName, final String fieldName)
    {
        this.data = data;
        this.fileName = fileName;
        this.fieldName = fieldName;
    }

    public byte[] getData()
    {
        return data;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFieldName()
    {
        return fieldName;
    }
}
