/*
 * Shared setup for the tab tests: a local ApiServer with one user, sign-in through UserBiz, and
 * MainActivity built past its signature check by calling onPreInit through reflection. Every
 * activity started here is remembered so that close can pause, stop and destroy it. close stops
 * the poller before the activities and the server before returning. waitUntil polls a condition
 * while idling the main looper, so work posted there keeps running.
 */
package com.talnetec.ixvaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.util.poll.PollHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tabs' tests: the replacement server with a signed-in user (张三), and the main screen
 * past its signature check (the tests run the step after the check, onPreInit).
 */
public class MainScreenSupport {
    public final ApiServer server;
    public final int me;
    /**
     * Controllers of the activities started through start, in start order, torn down in close.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public MainScreenSupport() throws Exception {
        server = new ApiServer(0);
        // SERVER_HOST is static, so each new support object repoints the app at its own server.
        AppConfig.SERVER_HOST = server.getHost();
        me = server.state.addUser("2024001", "张三", "pw").get("id").getAsInt();
    }

    /** A user of the server signed in at the app; returns the app's token. */
    public String token(int userId) throws Exception {
        return UserBiz.accessToken(server.state.grantOpToken(userId), "c").getAccessToken();
    }

    public void signIn() throws Exception {
        signIn(me);
    }

    public void signIn(int userId) throws Exception {
        String token = token(userId);
        // Caches the token together with the user fetched with it, and then sets the login flag in
        // AppLocalCache.
        App.cacheAuthInfo(new Auth(token, UserBiz.getUserInfo(token)), false);
        AppLocalCache.setLogin();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    public MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // onPreInit is not reachable directly, so it is called through reflection, and idling
        // afterwards runs whatever it posted to the main thread.
        Method onPreInit = MainActivity.class.getDeclaredMethod("onPreInit");
        onPreInit.setAccessible(true);
        onPreInit.invoke(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The badge of the main screen's tab at this index. */
    public static String badge(MainActivity main, int tab) {
        TextView badge = ((android.view.ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(tab).findViewById(R.id.tv_main_tab_badge);
        // A hidden badge reads as an empty string, so tests can compare against "" for no badge.
        return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "";
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 tries 20 ms apart, about ten seconds, and the final assertion fails if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    public void close() {
        // The poll is stopped before the activities and the server, so none of its work outlives
        // the test.
        PollHelper.getInstance().stopPoll();
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop();
    }
}
