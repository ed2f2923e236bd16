package cn.ixvaren.centerplatform.services;

import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.model.OPApp;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.api.biz.BaseBiz;

import java.util.List;

/**
 * The open platform's apps.
 */
public class OPAppService
{
    /**
     * The apps offered to the client with this app key, as the open platform account with this
     * access token sees them; a null token stands for the one the OP sign-in kept.
     */
    public static List<OPApp> getOPAppList(final String accessToken, final String appKey) throws OPException, ZYException
    {
        String token = accessToken;
        if (token == null)
        {
            OPAuthInfo authInfo;
            try
            {
                authInfo = OPAuthService.getAuthInfo();
            }
            catch (Exception e)
            {
                throw new OPException("开放平台登录信息读取失败", e);
            }
            if (authInfo == null)
            {
                throw new OPException("未登录开放平台");
            }
            token = authInfo.getAccessToken();
        }
        try
        {
            return new Gson().fromJson(BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("OPAppApi", "getAppList"), null,
                    "op_access_token", token, "app_key", appKey), new TypeToken<List<OPApp>>()
            {
            }.getType());
        }
        catch (BizFailure e)
        {
            throw new OPException(e.getMessage(), e);
        }
    }
}
