package com.talnetec.ixvaren.event;

/**
 * Posted when the user has chosen to log out. The main screen clears the signed-in state and
 * shows the prompt message, if any; the welcome screen asks for a sign-in again.
 */
public class OnPostLogoutEvent {
    private String promptMessage;

    public OnPostLogoutEvent() {
    }

    public OnPostLogoutEvent(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    public String getPromptMessage() {
        return promptMessage;
    }
}
