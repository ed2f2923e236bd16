/*
 * Wraps the server's UserApi actions: exchanging a token, loading user info and details, counting
 * new items, editing the profile and avatar, searching users, and binding phones and push clients.
 * It also confirms logins and logs push errors. Most methods call the inherited request helper
 * with MODULE_USER, an action name and key/value pairs, then decode the JsonElement with Gson.
 * getUserInfo instead builds its URL and calls doRequest, and registerDevice adds a header map.
 * The void methods send the call and ignore the reply.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Headline;
import com.talnetec.ixvaren.model.NewMessageCount;
import com.talnetec.ixvaren.model.OPUser;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class UserBiz extends BaseBiz {
    public final static String MODULE_USER = "UserApi";

    public static Token accessToken(String opAccessToken, String clientId) throws ZYException {
        JsonElement jsonElement = request(MODULE_USER, "getTalnetecToken", "op_access_token", opAccessToken, "client_id", clientId);
        return new GsonBuilder().create().fromJson(jsonElement, Token.class);
    }

    public static User getUserInfo(String accessToken) throws BizFailure, ZYException {
        // Unlike the other calls here, the URL is built first and handed to doRequest, with the
        // access token as its one parameter.
        JsonElement jsonElement = doRequest(
                null,
                false,
                buildRequestUrl(MODULE_USER, "user_info"),
                null, "access_token", accessToken);
        User user = new GsonBuilder().serializeNulls().create().fromJson(jsonElement, User.class);

        List<Organization> orgs = user.getOrganizations();
        // 确保官方的挂在第一个位置
        if (orgs != null) {
            // A probe holding only the official id is looked up, so a match depends on
            // Organization.equals comparing ids. If it is found, that entry moves to index 0 and
            // the rest keep their order: [A, official, B] becomes [official, A, B].
            Organization org = new Organization();
            org.setId(AppConfig.OFFICIAL_ORG_ID);
            int index = orgs.indexOf(org);
            if (index != -1) {
                Organization officialOrg = orgs.get(index);
                orgs.remove(index);
                orgs.add(0, officialOrg);
            }
        }
        return user;
    }

    public static void bindClientForPush(String clientId) throws BizFailure, ZYException {
        request(MODULE_USER, "bindClient", "client_id", clientId);
    }

    public static UserDetail detail() throws BizFailure, ZYException {
        return detail(0, null);
    }

    public static UserDetail detail(int userId) throws BizFailure, ZYException {
        return detail(userId, null);
    }

    public static UserDetail detail(String userCode) throws BizFailure, ZYException {
        return detail(0, userCode);
    }

    public static UserDetail detail(int userId, String userCode) throws BizFailure, ZYException {
        // With no id and no code, nothing is sent. A non-zero userId wins over any code, so
        // detail(5, "x") sends only user_id 5; otherwise the code is sent, as in detail(0, "x").
        // The shorter overloads use 0 and null to mean absent.
        JsonElement jsonElement = (userId == 0 && userCode == null) ? request(MODULE_USER, "detail")
                : userId != 0 ? request(MODULE_USER, "detail", "user_id", userId)
                : request(MODULE_USER, "detail", "code", userCode);
        return new GsonBuilder().serializeNulls().create().fromJson(jsonElement, UserDetail.class);
    }

    public static NewMessageCount countNew(int type, int sinceId) throws BizFailure, ZYException {
        // type is sent as the company_id value.
        JsonElement jsonElement = request(MODULE_USER, "countNew", "company_id", type, "since_id", sinceId);
        return new GsonBuilder().serializeNulls().create().fromJson(jsonElement, NewMessageCount.class);
    }

    public static NewMessageCount countNew(String allWeiboSinceId) throws BizFailure, ZYException {
        // company_id and since_id are both sent as 0 here, leaving all_weibo_since_id as the
        // filter that varies.
        JsonElement jsonElement = request(MODULE_USER, "countNew", "company_id", 0, "since_id", 0, "all_weibo_since_id", allWeiboSinceId);
        return new GsonBuilder().serializeNulls().create().fromJson(jsonElement, NewMessageCount.class);
    }

    public static void update(User user) throws BizFailure, ZYException {
        // A null user name, email or mood becomes an empty string. The other fields, including the
        // instructor and head-teacher code and name, go out as the getters return them.
        request(MODULE_USER, "update", "user_name", user.getUserName() == null ? "" : user.getUserName(),
                "email", user.getEmail() == null ? "" : user.getEmail(), "sex", user.getSex(),
                "province", user.getProvince(), "city", user.getCity(),
                "mood", user.getMood() == null ? "" : user.getMood(),
                "birthday", user.getBirthday(),
                "zdybh", user.getInstructorCode(), "zdy", user.getInstructorName(),
                "bzrbh", user.getHeadTeacherCode(), "bzr", user.getHeadTeacherName());
    }

    public static String updateFace(File avatarFile) throws BizFailure, ZYException {
        // The avatar is compressed with the application context and posted under the form field
        // Filedata. getAsString gives the string value without JSON quotes, unlike the toString
        // used by the ServingBiz upload helpers.
        JsonElement jsonElement = upload(buildRequestUrl(MODULE_USER, "updateFace"),
                new FormFile(Compress.compressPictureToByteArray(App.getAppContext(), avatarFile), avatarFile.getName(), "Filedata"));
        return jsonElement.getAsString();
    }

    public static List<BaseModel> searchUser(String keyword) throws BizFailure, ZYException {
        // The keyword goes out as content, and each result is decoded as a User. Gson's Type-based
        // fromJson is generic in its return type, so the list can be returned as List<BaseModel>.
        JsonElement jsonElement = request(MODULE_USER, "Fuzzy", "content", keyword);
        return new GsonBuilder().serializeNulls().create().fromJson(jsonElement, new TypeToken<List<User>>() {
        }.getType());
    }

    public static List<Headline> getHeadlineInHome(int topicId) throws BizFailure, ZYException {
        JsonElement jsonElement =
                request(MODULE_USER, "get_news", "since_id", topicId);
        return new GsonBuilder().serializeNulls().create().fromJson(jsonElement, new TypeToken<List<Headline>>() {
        }.getType());
    }

    public static void bindMobile(String mobile, String auth_code) throws BizFailure,
            ZYException {
        // The mobile number is sent as identity and the code as verify.
        request(MODULE_USER, "bind_mobile", "identity", mobile, "verify",
                auth_code);

    }

    public static void twoFactorAuthenticationLoginConfirm(String param, String status) throws BizFailure, ZYException {
        request(MODULE_USER, "twoFactorAuthenticationLoginConfirm", "code", param, "action", status);
    }

    /**
     * 设备注册
     *
     * @throws BizFailure
     * @throws ZYException
     */
    public static void registerDevice(String token, String brand,
                                      String clientId, String alias)
            throws BizFailure, ZYException {
        // The token rides in a header map as access-token rather than as a parameter, and type is
        // always android.
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("access-token", token);
        request(MODULE_USER, "bindPhoneClient", headers, "brand", brand,
                "client_id", clientId, "type", "android", "alias", alias);
    }

    /**
     * 注销设备
     *
     * @param clientId
     * @throws BizFailure
     * @throws ZYException
     */
    public static void unRegisterDevice(String clientId)
            throws BizFailure, ZYException {
        request(MODULE_USER, "unbindPhoneClient", "client_id", clientId);
    }

    /**
     * 设置macId
     *
     * @param mac
     * @throws BizFailure
     * @throws ZYException
     */
    public static void setMac(String mac, String id) throws BizFailure, ZYException {
        // The id argument is sent under the key code.
        request(MODULE_USER, "set_mac", "mac", mac, "code", id);
    }

    public static void qrLoginConfirm(String clientId, String timestamp) throws BizFailure,
            ZYException {
        request(MODULE_USER, "qrLoginConfirm", "clientId", clientId,
                "timestamp", timestamp);
    }

    public static boolean updatePassword(String newPassword) throws BizFailure, ZYException {
        Gson gson = new Gson();
        JsonElement jsonElement = request(MODULE_USER, "modifyPassword", "user_secret", newPassword);
        // The response element is decoded by Gson as a Boolean and unboxed for the return value.
        return gson.fromJson(jsonElement, Boolean.class);
    }

    public static List<User> checkUsers(String addresses) throws BizFailure, ZYException {
        // The whole addresses string is sent as one code value; the reply is read as a list of
        // User.
        JsonElement jsonElement = request(MODULE_USER, "address_verification", "code", addresses);
        return new GsonBuilder().create().fromJson(jsonElement,
                new TypeToken<List<User>>() {
                }.getType());
    }

    public static OPUser getOPUserInfo(String userCode, String userId) throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_USER, "getOpenUserInfo", "user_code", userCode, "user_id", userId);
        return new GsonBuilder().create().fromJson(jsonElement, OPUser.class);
    }

    //不支持android推送问题处理接口
    public static void logAndroidPushUnsupportedBrand(String brand, String deviceInfo) throws BizFailure, ZYException {
        request(MODULE_USER, "logAndroidPushUnsupportedBrand",
                "brand", brand, "device_info", deviceInfo);
    }

    //Android推送初始化设备失败接口
    public static void logAndroidPushInitError(String brand, String deviceInfo, String
            errorMessage) throws BizFailure, ZYException {
        // errorMessage is added to the same brand and device_info pair that the unsupported-brand
        // log sends.
        request(MODULE_USER, "logAndroidPushInitError",
                "brand", brand, "device_info", deviceInfo, "error_message", errorMessage);
    }

}
