/*
 * Fetches the campus card parameters for the signed-in user from the AppApi module. The answer's
 * data is parsed with Gson into ZhengYuanYKTParam.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

public class AppBiz extends BaseBiz {
    public final static String MODULE_APP = "AppApi";

    /**
     * The campus card's pages for the signed-in user.
     */
    public static ZhengYuanYKTParam retrieveZhengYuanYKTParam() throws BizFailure, ZYException {
        // request throws BizFailure for a nonzero code. It gives JsonNull when there is no data,
        // and Gson then returns null.
        return new GsonBuilder().create().fromJson(request(MODULE_APP, "retrieveZhengYuanYKTParam"), ZhengYuanYKTParam.class);
    }

    public static class ZhengYuanYKTParam extends BaseModel {
        /**
         * The JSON key pay_code_url fills this field; balance is matched by its field name.
         */
        @SerializedName("pay_code_url")
        private String payCodeUrl;
        /**
         * The page of the card's balance.
         */
        private String balance;

        public String getPayCodeUrl() {
            return payCodeUrl;
        }

        public String getBalance() {
            return balance;
        }
    }
}
