package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls an action of a module of the API server. Parameters go as key, value pairs (a null value
 * is left out), with the signed-in user's token as "access_token". The server answers
 * {"code":..,"msg":..,"data":..}: code 0 gives data, any other code is a BizFailure with msg. No
 * answer, or one that cannot be read, is a ZYException.
 */
public class BaseBiz {
    private static final String TAG = "BaseBiz";
    /**
     * The open app being used, sent as the "app-id" header while set.
     */
    public static String CURRENT_APP_ID;

    public static String buildRequestUrl(String module, String action) {
        return AppConfig.SERVER_HOST + AppConfig.SERVER_PATH + module + "/" + action;
    }

    public static HashMap<String, Object> buildeHeader(String key, Object value) {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put(key, value);
        return headers;
    }

    public static JsonElement request(String module, String action, Object... keyValues) throws BizFailure, ZYException {
        return doRequest(null, true, buildRequestUrl(module, action), null, keyValues);
    }

    public static JsonElement request(String module, String action, Map<String, Object> headers, Object... keyValues) throws BizFailure, ZYException {
        return doRequest(headers, true, buildRequestUrl(module, action), null, keyValues);
    }

    public static JsonElement upload(String url, FormFile file) throws BizFailure, ZYException {
        return doRequest(null, true, url, file);
    }

    public static JsonElement doRequest(Map<String, Object> headers, boolean withToken, String url, FormFile file, Object... keyValues) throws BizFailure, ZYException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        if (withToken && !StringUtil.isEmpty(App.getToken())) {
            params.put("access_token", App.getToken());
        }
        Map<String, Object> allHeaders = headers == null ? new HashMap<String, Object>() : new HashMap<String, Object>(headers);
        if (CURRENT_APP_ID != null && !allHeaders.containsKey("app-id")) {
            allHeaders.put("app-id", CURRENT_APP_ID);
        }
        JsonObject answer;
        int code;
        try {
            answer = JsonParser.parseString(HttpUtil.post(url, allHeaders, params, file)).getAsJsonObject();
            code = answer.get("code").getAsInt();
        } catch (IOException | RuntimeException e) {
            App.Logger.e(TAG, url, e);
            throw new ZYException(App.getAppContext().getString(R.string.can_not_connect_server), e);
        }
        if (code != 0) {
            throw new BizFailure(answer.get("msg").getAsString());
        }
        JsonElement data = answer.get("data");
        return data == null ? JsonNull.INSTANCE : data;
    }
}
