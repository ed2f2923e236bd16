package cn.ixvaren.centerplatform.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An app of the open platform: its name, logo, the department that offers it, the page it opens
 * at and when it was added ("yyyy-MM-dd HH:mm:ss").
 */
public class OPApp implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("app_name")
    private String appName;
    private String logo;
    @SerializedName("dept_name")
    private String deptName;
    @SerializedName("entry_url")
    private String entryUrl;
    private String ctime;

    public String getAppName()
    {
        return appName;
    }

    public String getLogo()
    {
        return logo;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public String getEntryUrl()
    {
        return entryUrl;
    }

    public String getCtime()
    {
        return ctime;
    }
}
