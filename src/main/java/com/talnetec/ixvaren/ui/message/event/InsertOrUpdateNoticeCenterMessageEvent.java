/*
 * Wraps a single notice-center message for the event's handlers; the message is set once in the
 * constructor and only read after that.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.NoticeCenterMessage;

/**
 * A message of the notice center arrived.
 */
public class InsertOrUpdateNoticeCenterMessageEvent {
    private NoticeCenterMessage ncm;

    public InsertOrUpdateNoticeCenterMessageEvent(NoticeCenterMessage ncm) {
        this.ncm = ncm;
    }

    public NoticeCenterMessage getNcm() {
        return ncm;
    }
}
