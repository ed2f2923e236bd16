package com.talnetec.ixvaren.ui.home.event;

/**
 * A toast for the main screen to show: a text, or else a string resource.
 */
public class ToastEvent {
    private String message;
    private int messageRes;

    public ToastEvent(String message) {
        this.message = message;
    }

    public ToastEvent(int messageRes) {
        this.messageRes = messageRes;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageRes() {
        return messageRes;
    }
}
