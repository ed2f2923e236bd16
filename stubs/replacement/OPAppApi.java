/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "OPAppApi" module, the
 * open platform's app list (OPAppService): the apps offered to a client app key, for a token the
 * open platform gave.
 */
package replacement;

import java.util.List;

public class OPAppApi implements ApiModule
{
    private final ApiState state;

    public OPAppApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        if (!action.equals("getAppList"))
        {
            throw new ApiFailure(404, "没有这个接口：OPAppApi/" + action);
        }
        if (!state.opTokens.containsKey(r.param("op_access_token")))
        {
            throw new ApiFailure(401, "开放平台授权无效");
        }
        return state.opApps.getOrDefault(r.param("app_key"), List.of());
    }
}
