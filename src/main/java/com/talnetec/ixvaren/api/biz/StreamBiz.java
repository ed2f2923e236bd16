/*
 * Fetches a live room's streams from the server's stream module as a list of LiveStream.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.LiveStream;

import java.util.List;

public class StreamBiz extends BaseBiz {
    public final static String MODULE_STREAM = "StreamApi";

    /**
     * A live room's streams with their live status.
     */
    public static List<LiveStream> getStreamList(int roomId) throws BizFailure, ZYException {
        // Gson reads the reply as a list whose element type the TypeToken carries; the room id
        // goes as room_id.
        return new Gson().fromJson(request(MODULE_STREAM, "getStreamList", "room_id", roomId),
                new TypeToken<List<LiveStream>>() {
                }.getType());
    }
}
