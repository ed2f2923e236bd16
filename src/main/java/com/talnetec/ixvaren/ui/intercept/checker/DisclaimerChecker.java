package com.talnetec.ixvaren.ui.intercept.checker;

/**
 * The user agreement stands between the start screen and the rest of the app.
 */
public class DisclaimerChecker {

    /**
     * The user's answer to the agreement dialog.
     */
    public interface Callback {
        void onUserAgree();

        void onUserDisagree();
    }
}
