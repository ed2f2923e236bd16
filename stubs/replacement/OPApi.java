/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "OPApi" module, the
 * open platform's (OP) sign-in as the OP sign-in stand-in screen and OPAuthService call it. The OP
 * signs in any account typed; the app's users are those whose code is that account.
 */
package replacement;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OPApi implements ApiModule
{
    private final ApiState state;
    /** Every token the OP gave, with the account it was given for. */
    private final Map<String, String> accounts = new HashMap<>();

    public OPApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        JsonObject answer = new JsonObject();
        switch (action)
        {
            case "authorize":
            {
                String account = r.param("account");
                r.param("client_id");
                JsonObject user = state.userByCode(account);
                // The app's server links the token to its user; an account it does not know gets an
                // OP token that the app's sign-in then refuses.
                String token = user != null ? state.grantOpToken(user.get("id").getAsInt()) : UUID.randomUUID().toString();
                accounts.put(token, account);
                answer.addProperty("access_token", token);
                return answer;
            }
            case "checkToken":
                answer.addProperty("valid", accounts.containsKey(r.param("op_access_token")));
                return answer;
            default:
                throw new ApiFailure(404, "没有这个接口：OPApi/" + action);
        }
    }
}
