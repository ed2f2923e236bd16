package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.model.LiveInteractionMessage;

/**
 * A room's interaction message arrived from the broker.
 */
public class LiveInteractionMsgArrivedEvent {
    private LiveInteractionMessage msg;

    public LiveInteractionMsgArrivedEvent(LiveInteractionMessage msg) {
        this.msg = msg;
    }

    public LiveInteractionMessage getMsg() {
        return msg;
    }
}
