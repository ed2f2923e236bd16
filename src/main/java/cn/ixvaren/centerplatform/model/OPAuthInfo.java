package cn.ixvaren.centerplatform.model;

import java.io.Serializable;

/**
 * What the open platform's sign-in gives: its access token for the signed-in account.
 */
public class OPAuthInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String accessToken;

    public OPAuthInfo(final String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getAccessToken()
    {
        return accessToken;
    }
}
