package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LiveRoom;

import java.util.ArrayList;
import java.util.List;

public class TeachingBiz extends BaseBiz {
    public final static String MODULE_TEACHING = "TeachingApi";

    /**
     * The live rooms whose name holds the key (all of them for ""), each saying whether the
     * signed-in user has joined it.
     */
    public static List<BaseModel> getLiveRoomList(String key) throws BizFailure, ZYException {
        List<LiveRoom> rooms = new Gson().fromJson(request(MODULE_TEACHING, "getLiveRoomList", "key", key),
                new TypeToken<List<LiveRoom>>() {
                }.getType());
        return new ArrayList<BaseModel>(rooms);
    }
}
