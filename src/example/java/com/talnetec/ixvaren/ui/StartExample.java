/*
 * Walks the first-run flow screen by screen against a local ApiServer. WelcomeActivity's agreement
 * dialog is accepted, and the open-platform sign-in activity it starts for a result is built from
 * that intent and driven through its tagged views. The sign-in's result is fed back to
 * WelcomeActivity, and the activity WelcomeActivity then starts is built as MainActivity. At each
 * screen the visible texts are collected recursively and the latest AlertDialog is printed.
 * Finally the screen and its dialog are drawn into a PNG, which NATIVE graphics mode makes
 * possible.
 */
package com.talnetec.ixvaren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.centerplatform.auth.OPAuthActivity;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.util.poll.PollHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import replacement.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the replacement API server with a demo user, then WelcomeActivity
 * (agreement, splash, the open platform's sign-in for account 2024001) and MainActivity, printing
 * what each screen shows. MainActivity stops at its signature check; a screenshot of it is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        // The agreement page is served by the same local server, so the URL printed from the
        // dialog's WebView points there.
        AppConfig.USER_AGREEMENT_URL = server.getHost() + "/files/user_agreement.html";
        server.state.addOrganization(AppConfig.OFFICIAL_ORG_ID, "官方");
        int id = server.state.addUser("2024001", "张三", "123456").get("id").getAsInt();
        server.state.join(id, AppConfig.OFFICIAL_ORG_ID);
        System.out.println("API server: " + server.getHost() + " (user 2024001 张三)");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print("WelcomeActivity", welcome.getWindow().getDecorView());
        printDialog();
        // findWebView searches the dialog's decor view depth first; the shadow reports the last
        // URL loaded instead of rendering it.
        System.out.println("  agreement page: " + shadowOf(findWebView(dialog().getWindow().getDecorView())).getLastLoadedUrl());
        System.out.println("-> 同意");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the main looper's clock by 1.5 s, running delayed messages due in that span
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // The recorded intent is copied for the sign-in activity, and the original is kept so the
        // result can be matched to it.
        ShadowActivity.IntentForResult auth = shadowOf(welcome).getNextStartedActivityForResult();
        OPAuthActivity op = Robolectric.buildActivity(OPAuthActivity.class, new Intent(auth.intent)).setup().get();
        print("open platform sign-in (stand-in, started by " + auth.intent.getAction() + ")", op.getWindow().getDecorView());
        View root = op.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("account")).setText("2024001");
        System.out.println("-> account 2024001, 登录");
        root.findViewWithTag("sign_in").performClick();
        // Idles until the sign-in activity calls finish, by which point its result code and intent
        // are final.
        while (!op.isFinishing()) {
            idle();
        }
        // receiveResult hands WelcomeActivity the sign-in's result code and intent against the
        // original request intent, as Android would after the sign-in closes.
        shadowOf(welcome).receiveResult(auth.intent, shadowOf(op).getResultCode(), shadowOf(op).getResultIntent());
        // Loops until WelcomeActivity finishes too; both the service and the activity read below
        // must have been started by then, or the print throws on null.
        while (!welcome.isFinishing()) {
            idle();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("signed in as " + App.getCurrentUser().getUserName() + "; IM service started: "
                + shadowOf(welcome).getNextStartedService().getComponent().getShortClassName() + "; next: " + next.getComponent().getShortClassName());

        // MainActivity is built from the exact intent WelcomeActivity started, so any extras carry
        // over.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print("MainActivity", main.getWindow().getDecorView());
        printDialog();
        System.out.println("(the signature check refuses: its OK closes the app, nothing else of the main screen runs)");
        String file = System.getProperty("user.dir") + "/target/start-main-screen.png";
        screenshot(main, file);
        System.out.println("screenshot: " + file);
        PollHelper.getInstance().stopPoll();
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static AlertDialog dialog() {
        // Robolectric keeps the most recently shown AlertDialog, and each call reads whichever is
        // latest at that moment.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void printDialog() {
        AlertDialog d = dialog();
        // The negative button is included only when visible, so a one-button dialog prints a
        // single label.
        System.out.println("  dialog: " + shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage()
                + " | buttons: " + d.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + (d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE ? " / " + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText() : ""));
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree has none; for a
     * leaf view the instanceof check ends the loop at once.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(String screen, View root) {
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        System.out.println(screen + ":" + sb);
    }

    /**
     * Appends each visible TextView's text in tree order, or its hint when the text is empty. A
     * hidden view skips its whole subtree, and buttons and edit fields count because they are
     * TextViews.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            sb.append(" [").append(text).append(']');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The screen with the dialog over it. */
    private static void screenshot(Activity act, String file) throws Exception {
        View screen = act.getWindow().getDecorView();
        View dialog = dialog().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A black wash at alpha 0x80, which is 128 of 255, dims the screen before the dialog is
        // drawn on top.
        canvas.drawARGB(0x80, 0, 0, 0);
        // Shifting by half the size difference centres the dialog; a 1080-wide screen and a
        // 900-wide dialog shift it 90 px right.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
