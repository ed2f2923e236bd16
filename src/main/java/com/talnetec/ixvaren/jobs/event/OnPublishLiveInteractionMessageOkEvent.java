package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.model.LiveInteractionMessage;

/**
 * An own interaction message was published; it carries the server's copy, equal to the one being published.
 */
public class OnPublishLiveInteractionMessageOkEvent {
    private LiveInteractionMessage message;

    public OnPublishLiveInteractionMessageOkEvent(LiveInteractionMessage message) {
        this.message = message;
    }

    public LiveInteractionMessage getMessage() {
        return message;
    }
}
