package com.talnetec.ixvaren.util;

import cn.ixvaren.java.utils.StringUtil;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The live rooms' comment layer: it starts empty, and each message's text scrolls across it.
 */
public class DanmakuUtil {

    public static BaseDanmakuParser createParser() {
        return new BaseDanmakuParser();
    }

    /**
     * A message without text (a voice, images) adds nothing.
     */
    public static void addDanmaku(DanmakuContext context, IDanmakuView danmakuView, String text) {
        if (danmakuView == null || StringUtil.isEmpty(text)) {
            return;
        }
        danmakuView.addDanmaku(new BaseDanmaku(BaseDanmaku.TYPE_SCROLL_RL, text));
    }
}
