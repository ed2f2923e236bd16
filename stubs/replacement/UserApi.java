/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): the "UserApi" module the
 * app's UserBiz calls (sign-in, profile, search, devices, push reports), answered from ApiState.
 */
package replacement;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserApi implements ApiModule
{
    private final ApiState state;

    public UserApi(final ApiState state)
    {
        this.state = state;
    }

    @Override
    public Object answer(final String action, final ApiRequest r) throws ApiFailure
    {
        switch (action)
        {
            case "getTalnetecToken":
            {
                Integer id = state.opTokens.get(r.param("op_access_token"));
                if (id == null)
                {
                    throw new ApiFailure(401, "开放平台授权无效");
                }
                String token = UUID.randomUUID().toString();
                state.tokens.put(token, id);
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                return answer;
            }
            case "user_info":
                return state.withOrganizations(state.signedIn(r));
            case "detail":
            {
                JsonObject user = r.params.containsKey("user_id") ? state.users.get(r.intParam("user_id"))
                        : r.params.containsKey("code") ? state.userByCode(r.param("code")) : state.signedIn(r);
                JsonObject detail = new JsonObject();
                detail.add("user", found(user));
                return detail;
            }
            case "countNew":
            {
                state.signedIn(r);
                JsonObject count = new JsonObject();
                count.add("notice_center_title", state.noticeCenter.get("title"));
                count.add("notice_center_logo", state.noticeCenter.get("logo"));
                return count;
            }
            case "update":
            {
                JsonObject user = state.signedIn(r);
                for (Map.Entry<String, String> e : r.params.entrySet())
                {
                    user.addProperty(e.getKey(), e.getValue());
                }
                return null;
            }
            case "updateFace":
            {
                JsonObject user = state.signedIn(r);
                byte[] face = r.files.get("Filedata");
                if (face == null)
                {
                    throw new ApiFailure(400, "缺少文件：Filedata");
                }
                String name = "face-" + user.get("id") + "-" + state.newId() + ".jpg";
                state.files.put(name, face);
                user.addProperty("face", r.base + "/files/" + name);
                return user.get("face");
            }
            case "Fuzzy":
            {
                String keyword = r.param("content");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject user : state.users.values())
                {
                    if (user.get("user_name").getAsString().contains(keyword) || user.get("code").getAsString().contains(keyword))
                    {
                        found.add(user);
                    }
                }
                return found;
            }
            case "get_news":
            {
                int sinceId = r.intParam("since_id");
                List<JsonObject> news = new ArrayList<>();
                for (JsonObject headline : state.headlines)
                {
                    if (headline.get("id").getAsInt() > sinceId)
                    {
                        news.add(headline);
                    }
                }
                return news;
            }
            case "bind_mobile":
                r.param("verify");
                state.signedIn(r).addProperty("mobile", r.param("identity"));
                return null;
            case "bindClient":
                state.pushClients.put(state.signedIn(r).get("id").getAsInt(), r.param("client_id"));
                return null;
            case "bindPhoneClient":
                state.phoneClients.put(r.param("client_id"), record(r, "client_id"));
                return null;
            case "unbindPhoneClient":
                state.signedIn(r);
                if (state.phoneClients.remove(r.param("client_id")) == null)
                {
                    throw new ApiFailure(404, "设备未注册");
                }
                return null;
            case "twoFactorAuthenticationLoginConfirm":
                state.loginConfirmations.put(r.param("code"), record(r, "code"));
                return null;
            case "qrLoginConfirm":
                state.loginConfirmations.put(r.param("clientId"), record(r, "clientId"));
                return null;
            case "set_mac":
                found(state.userByCode(r.param("code"))).addProperty("mac", r.param("mac"));
                return null;
            case "modifyPassword":
                state.passwords.put(state.signedIn(r).get("id").getAsInt(), r.param("user_secret"));
                return true;
            case "address_verification":
            {
                List<JsonObject> found = new ArrayList<>();
                for (String code : r.param("code").split(","))
                {
                    JsonObject user = state.userByCode(code.trim());
                    if (user != null)
                    {
                        found.add(user);
                    }
                }
                return found;
            }
            case "getOpenUserInfo":
            {
                String code = r.params.get("user_code");
                JsonObject user = found(code != null && !code.isEmpty() ? state.userByCode(code) : state.users.get(r.intParam("user_id")));
                JsonObject opUser = new JsonObject();
                for (String key : new String[]{"id", "code", "user_name"})
                {
                    opUser.add(key, user.get(key));
                }
                return opUser;
            }
            case "logAndroidPushUnsupportedBrand":
            case "logAndroidPushInitError":
            {
                JsonObject log = record(r, null);
                log.addProperty("action", action);
                state.logs.add(log);
                return null;
            }
            default:
                throw new ApiFailure(404, "没有这个接口：UserApi/" + action);
        }
    }

    private static JsonObject found(final JsonObject user) throws ApiFailure
    {
        if (user == null)
        {
            throw new ApiFailure(404, "用户不存在");
        }
        return user;
    }

    /** What the signed-in user sent, with their id, leaving out the key the record is filed by. */
    private JsonObject record(final ApiRequest r, final String key) throws ApiFailure
    {
        JsonObject record = new JsonObject();
        record.add("user_id", state.signedIn(r).get("id"));
        for (Map.Entry<String, String> e : r.params.entrySet())
        {
            if (!e.getKey().equals(key))
            {
                record.addProperty(e.getKey(), e.getValue());
            }
        }
        return record;
    }
}
