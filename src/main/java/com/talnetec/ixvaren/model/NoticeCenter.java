package com.talnetec.ixvaren.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.local.AppLocalCache;

/**
 * The notice center's entry in the message tab (one for the app). Its title and logo come from
 * the server's count poll and are kept in AppLocalCache; its new count lives while the app runs.
 */
public class NoticeCenter extends MessageGroup {
    private static NoticeCenter instance;

    private NoticeCenter() {
        title = "通知中心";
        icon = "";
    }

    public static synchronized NoticeCenter getInstance() {
        if (instance == null) {
            String info = AppLocalCache.getNoticeCenterInfo();
            instance = info == null ? new NoticeCenter() : new Gson().fromJson(info, NoticeCenter.class);
        }
        return instance;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLogo(String logo) {
        icon = logo;
    }

    public void setLatestMessage(NoticeCenterMessage message) {
        if (message != null) {
            content = message.getContent();
            ctime = message.getCtime();
        }
    }

    /**
     * Title and logo, as AppLocalCache keeps them.
     */
    public String getInfoString() {
        JsonObject info = new JsonObject();
        info.addProperty("title", title);
        info.addProperty("icon", icon);
        return info.toString();
    }

    @Override
    public void resetNewMessageCache() {
    }
}
