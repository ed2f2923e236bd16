/*
 * Drives MainActivity's "my" tab under Robolectric against an in-process ApiServer. setUp adds a
 * user with profile fields to the server and signs in with a token the server grants. It then
 * builds MainActivity, runs onPreInit and opens the tab. Each test reads the tab's views, checks
 * the intents its clicks start, and can change the server-side user under the server.state lock.
 * It then waits with waitUntil for the tab to show the new data. tearDown stops the poller, then
 * the activity, then the server.
 */
package com.talnetec.ixvaren.ui.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.view.SwitchButton;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.WelcomeActivity;
import com.talnetec.ixvaren.ui.my.setting.MySettingActivity;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.util.poll.PollHelper;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import replacement.ApiModule;
import replacement.ApiServer;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "my" tab in MainActivity behind its signature check (the test runs onPreInit, the step after
 * the check), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * A fresh server per test, stopped last in tearDown so nothing still running during the
     * activity's teardown loses its backend early.
     */
    private ApiServer server;
    /**
     * The record returned by addUser. Tests change it in place and a later refresh shows the
     * change, so it is the data the server answers from.
     */
    private JsonObject user;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Built with port 0. getHost() is read afterwards rather than assuming a port.
        server = new ApiServer(0);
        // SERVER_HOST is static and must be set before the UserBiz calls below and before the
        // activity is built, or their requests would go elsewhere.
        AppConfig.SERVER_HOST = server.getHost();
        user = server.state.addUser("2024001", "张三", "123456");
        user.addProperty("identity", "学生");
        user.addProperty("college", "计算机学院");
        // The avatar test expects exactly this URL in the pictures passed to ImageBrowserActivity.
        user.addProperty("face", server.getHost() + "/files/face.png");
        // The four counts are all different (3, 4, 5, 6), so each assertion can tell which view
        // shows which field.
        user.addProperty("weibo_count", 3);
        user.addProperty("following_count", 4);
        user.addProperty("follower_count", 5);
        user.addProperty("fav_count", 6);
        // The server grants an op token for the user's id, and UserBiz trades it for an access
        // token. That access token is then used to fetch the user info for the cached Auth.
        String token = UserBiz.accessToken(server.state.grantOpToken(user.get("id").getAsInt()), "c").getAccessToken();
        App.cacheAuthInfo(new Auth(token, UserBiz.getUserInfo(token)), true);
        // Login state is stored before the activity is built, so MainActivity starts as a
        // signed-in screen.
        AppLocalCache.setLogin();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // onPreInit is private, so it is found and run through reflection; the class comment says
        // it is the step after the signature check.
        Method onPreInit = MainActivity.class.getDeclaredMethod("onPreInit");
        onPreInit.setAccessible(true);
        onPreInit.invoke(main);
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(3).performClick();
        // The click above selects the tab bar's fourth child; idling runs the main-thread work
        // that this posts before any test looks at the tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // PollHelper is a singleton, so its polling is stopped explicitly or it would outlive this
        // test.
        PollHelper.getInstance().stopPoll();
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper 200 ms so delayed refresh work can run. It then waits for the weibo
     * count "3" from the server as the sign that a refresh reached the views.
     */
    private void refreshed() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(() -> text(R.id.tv_weibo_count).equals("3"));
    }

    @Test
    public void tabShowsServerUserAndOpensScreens() throws Exception {
        assertEquals("张三", text(R.id.tv_name));
        refreshed();
        assertEquals("张三　学生", text(R.id.tv_name));
        assertEquals("计算机学院", text(R.id.tv_colleague));
        // The user has no mood, so the summary falls back to the no_summary string.
        assertEquals(main.getString(R.string.no_summary), text(R.id.tv_summary));
        // Joined with slashes so one assertion checks the following, follower and favourite counts
        // (4/5/6) in that order.
        assertEquals("4/5/6", text(R.id.tv_followed_count) + "/" + text(R.id.tv_follower_count) + "/" + text(R.id.tv_favorite_count));

        main.findViewById(R.id.iv_avatar).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // Unchecked cast of the serialized "pics" extra.
        List<AttachPic> pics = (List<AttachPic>) browse.getSerializableExtra("pics");
        assertEquals(server.getHost() + "/files/face.png", pics.get(0).getPicUrl());
        main.findViewById(R.id.ll_follower).performClick();
        Intent followers = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowerActivity.class.getName(), followers.getComponent().getClassName());
        // The follower screen receives the whole User, whose follower count is 5 as on the server.
        assertEquals(5, ((User) followers.getSerializableExtra("user")).getFollowerCount());

        // Locks server.state because server threads read the same record while answering.
        synchronized (server.state) {
            user.addProperty("mood", "今天很开心");
        }
        // Fetches the detail again and replaces the cached user. The assertion right after post()
        // runs with no looper idle, so the summary is updated during the post itself.
        App.updateCacheUser(UserBiz.detail().getUser());
        EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
        assertEquals("今天很开心", text(R.id.tv_summary));
    }

    @Test
    public void detailWithoutUserKeepsTheHeader() throws Exception {
        // Reaches the server's private map of API modules, keyed by API name, to swap one out.
        Field field = ApiServer.class.getDeclaredField("modules");
        field.setAccessible(true);
        Map<String, ApiModule> modules = (Map<String, ApiModule>) field.get(server);
        ApiModule users = modules.get("UserApi");
        // A one-element array lets the lambda record that a detail request arrived.
        boolean[] asked = new boolean[1];
        // Wraps UserApi: "detail" gets an empty JsonObject, with no user in it, and every other
        // action goes to the original module.
        modules.put("UserApi", (action, r) -> {
            asked[0] |= action.equals("detail");
            return action.equals("detail") ? new JsonObject() : users.answer(action, r);
        });
        // The scroll view's first child is the header; the test takes its becoming GONE as the end
        // of the refresh.
        View header = ((ViewGroup) main.findViewById(R.id.pull_refresh_scrollview)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(() -> asked[0] && header.getVisibility() == View.GONE);    // refreshed
        // An answer without a user leaves the name already shown rather than clearing it.
        assertEquals("张三", text(R.id.tv_name));
    }

    @Test
    public void pullDownFarEnoughRefreshes() throws Exception {
        refreshed();
        synchronized (server.state) {
            user.addProperty("weibo_count", 7);
        }
        View pull = main.findViewById(R.id.pull_refresh_scrollview);
        drag(pull, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", text(R.id.tv_weibo_count));
        drag(pull, 400);
        waitUntil(() -> text(R.id.tv_weibo_count).equals("7"));
    }

    /**
     * Sends down at (100, 100), moves to half and then all of dy, then up, 50 ms apart. For dy =
     * 40 the moves land at y = 120 and y = 140.
     */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    @Test
    public void switchStateSavedAfterItsTask() throws Exception {
        String id = String.valueOf(App.getCurrentUser().getId());
        SwitchButton sw = main.findViewById(R.id.switch_new_msg_notice);
        assertFalse(sw.isChecked());
        sw.performClick();
        assertFalse(AppLocalCache.isNotifyNotPrompt(id));
        waitUntil(() -> AppLocalCache.isNotifyNotPrompt(id));
    }

    @Test
    public void logoutAsksThenPostsItsEvent() throws Exception {
        // Logout is the last child of ll_container.
        ViewGroup items = main.findViewById(R.id.ll_container);
        View logout = items.getChildAt(items.getChildCount() - 1);
        logout.performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_logout), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so any work the negative button posts has run before checking that the activity is
        // not finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        logout.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button finishes MainActivity, possibly after async work, so the test waits,
        // then checks it started WelcomeActivity.
        waitUntil(main::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrAndSettingScreens() throws Exception {
        main.findViewById(R.id.iv_qr).performClick();
        MyQRActivity qr = Robolectric.buildActivity(MyQRActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // getPixels fills px with one ARGB int per pixel, row by row, with a stride of the bitmap
        // width, which is the layout RGBLuminanceSource reads.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertEquals(user.get("id").getAsString(), text);

        main.findViewById(R.id.tv_settings).performClick();
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup content = setting.findViewById(R.id.ll_content);
        ((SwitchButton) content.getChildAt(0)).performClick();
        assertTrue(AppLocalCache.isGlobalShakeOpen());
    }
}
