/*
 * Stores notice center messages in the "notice_center_message" table behind one shared instance,
 * and finds the latest by scanning every row for the greatest ctime.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.NoticeCenterMessage;

/**
 * 通知中心的消息
 */
public class NoticeCenterMessageDao extends JsonTableDao<NoticeCenterMessage> {
    private static NoticeCenterMessageDao instance;

    private NoticeCenterMessageDao() {
        super("notice_center_message", NoticeCenterMessage.class, NoticeCenterMessage::getId);
    }

    public static synchronized NoticeCenterMessageDao getInstance() {
        if (instance == null) {
            instance = new NoticeCenterMessageDao();
        }
        return instance;
    }

    /**
     * Null when there is none.
     */
    public NoticeCenterMessage getLatestNoticeCenterMessage() {
        NoticeCenterMessage latest = null;
        for (NoticeCenterMessage message : query(null)) {
            // Strict greater-than keeps the first of equal times: ctimes 5, 9, 9 give the first 9,
            // and an empty result leaves null.
            if (latest == null || message.getCtime() > latest.getCtime()) {
                latest = message;
            }
        }
        return latest;
    }
}
