package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.model.LiveInteractionMessage;

/**
 * The user chose to reply to a message: the next publish is the reply.
 */
public class WillReplayLiveMessageEvent {
    private LiveInteractionMessage msg;

    public WillReplayLiveMessageEvent(LiveInteractionMessage msg) {
        this.msg = msg;
    }

    public LiveInteractionMessage getMsg() {
        return msg;
    }
}
