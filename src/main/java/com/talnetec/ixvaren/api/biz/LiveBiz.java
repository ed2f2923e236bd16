package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * Tells the server how a live broadcast (a live video or a live room) goes: started, paused,
 * finished, and still live (a heartbeat every 30 s).
 */
public class LiveBiz extends BaseBiz {
    public final static String MODULE_LIVE = "LiveApi";

    public static void start(int liveId) throws BizFailure, ZYException {
        request(MODULE_LIVE, "start", "live_id", liveId);
    }

    public static void pause(int liveId) throws BizFailure, ZYException {
        request(MODULE_LIVE, "pause", "live_id", liveId);
    }

    public static void finish(int liveId) throws BizFailure, ZYException {
        request(MODULE_LIVE, "finish", "live_id", liveId);
    }

    public static void heartbeat(int liveId) throws BizFailure, ZYException {
        request(MODULE_LIVE, "heartbeat", "live_id", liveId);
    }
}
