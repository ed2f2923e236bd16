/*
 * Fetches the signed-in user's one-step relations from the server's relation module and parses the
 * reply with Gson.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.OneStepRelation;

import java.util.List;

public class OneStepRelationBiz extends BaseBiz {
    public final static String MODULE_RELATION = "OneStepRelationApi";

    /**
     * The signed-in user's one-step relations.
     */
    public static List<OneStepRelation> getRelationList() throws BizFailure, ZYException {
        // The TypeToken subclass keeps the element type, so Gson builds OneStepRelation objects
        // rather than maps.
        return new GsonBuilder().create().fromJson(request(MODULE_RELATION, "getRelationList"),
                new TypeToken<List<OneStepRelation>>() {
                }.getType());
    }
}
