/*
 * Event object holding the interaction message whose publish failed; getMessage returns the
 * instance passed to the constructor.
 */
package com.talnetec.ixvaren.jobs.event;

import com.talnetec.ixvaren.model.LiveInteractionMessage;

/**
 * Publishing an own interaction message failed.
 */
public class OnPublishLiveInteractionMessageNgEvent {
    private LiveInteractionMessage message;

    public OnPublishLiveInteractionMessageNgEvent(LiveInteractionMessage message) {
        this.message = message;
    }

    public LiveInteractionMessage getMessage() {
        return message;
    }
}
