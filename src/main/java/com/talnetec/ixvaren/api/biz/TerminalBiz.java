/*
 * Reads terminal settings for TerminalApi: the advert configuration comes from the server as JSON
 * text, while the terminal configuration is a constant string.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonElement;

public class TerminalBiz extends BaseBiz {
    public final static String MODULE_NAME = "TerminalApi";

    public static String getADConfig() throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_NAME, "getADConfig");
        return jsonElement.toString();
    }

    public static String getTerminalConfig(String appId)
            throws BizFailure, ZYException {
        return "{\"disclaimerVisibility\":true}";
    }

}
