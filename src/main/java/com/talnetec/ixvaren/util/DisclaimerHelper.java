/*
 * Builds and shows a modal dialog that loads the agreement page in a WebView and turns the user's
 * choice into a call on DisclaimerChecker.Callback. Agreement is recorded in AppLocalCache before
 * the callback runs. Disagreement reaches the callback either from the negative button or from a
 * cancel.
 */
package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.intercept.checker.DisclaimerChecker;

/**
 * The user agreement dialog.
 */
public class DisclaimerHelper {

    /**
     * Shows the agreement page at url under the title, with agree and disagree buttons. Agreeing
     * is remembered, so AppLocalCache.needDisclaimer() is false from then on; dismissing a
     * cancelable dialog counts as disagreeing.
     */
    public static void showDisclaimerDialog(Activity act, String title, boolean cancelable, String url,
                                            final DisclaimerChecker.Callback callback) {
        WebView webView = new WebView(act);
        // Loading starts before show(). The dialog's view is this same WebView, so the page fills
        // in once it arrives.
        webView.loadUrl(url);
        new AlertDialog.Builder(act)
                .setTitle(title)
                .setView(webView)
                .setCancelable(cancelable)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the callback runs, so code run by onUserAgree already sees
                        // needDisclaimer() as false.
                        AppLocalCache.setDisclaimerAgreed();
                        callback.onUserAgree();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onUserDisagree();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Button taps dismiss the dialog rather than cancel it, so this listener
                        // only runs for a cancel such as the back key. Each path therefore calls
                        // the callback once.
                        callback.onUserDisagree();
                    }
                })
                .show();
    }
}
