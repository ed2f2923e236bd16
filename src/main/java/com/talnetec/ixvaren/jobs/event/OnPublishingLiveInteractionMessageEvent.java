package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.model.LiveInteractionMessage;

/**
 * An own interaction message is being published (shown at once, with a local id).
 */
public class OnPublishingLiveInteractionMessageEvent {
    private LiveInteractionMessage message;

    public OnPublishingLiveInteractionMessageEvent(LiveInteractionMessage message) {
        this.message = message;
    }

    public LiveInteractionMessage getMessage() {
        return message;
    }
}
