package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;

import java.util.ArrayList;
import java.util.List;

public class OrganizationBiz extends BaseBiz {
    public final static String MODULE_ORGANIZATION = "OrganizationApi";

    /**
     * One page of wee courses whose name holds the key, newest first, after the course lastId (0:
     * the first page); all of them, or only those the signed-in user has joined.
     */
    public static List<BaseModel> searchWeeCourse(String key, int lastId, boolean getAll, String appId)
            throws BizFailure, ZYException {
        List<Organization> orgs = new Gson().fromJson(request(MODULE_ORGANIZATION, "searchWeeCourse",
                "key", key, "last_id", lastId, "get_all", getAll ? 1 : 0, "app_id", appId),
                new TypeToken<List<Organization>>() {
                }.getType());
        return new ArrayList<BaseModel>(orgs);
    }

    /**
     * Creates a group (a wee course, if so asked) led by the signed-in user.
     */
    public static Organization createGroup(String name, boolean isWeeCourse) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_ORGANIZATION, "create", "name", name,
                "wee_course", isWeeCourse ? 1 : 0), Organization.class);
    }
}
