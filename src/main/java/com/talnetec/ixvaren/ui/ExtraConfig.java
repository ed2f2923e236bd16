package com.talnetec.ixvaren.ui;

/**
 * Intent actions and extras shared between screens.
 */
public class ExtraConfig {

    /**
     * Actions of the intents that notifications start the main screen with.
     */
    public static class BaseReceiverAction {
        public static final String ACTION_COME_FROM_MESSAGE_NOTIFICATION = "com.talnetec.ixvaren.action.COME_FROM_MESSAGE_NOTIFICATION";
        public static final String ACTION_COME_FROM_SYSTEM_NOTIFICATION = "com.talnetec.ixvaren.action.COME_FROM_SYSTEM_NOTIFICATION";
    }
}
