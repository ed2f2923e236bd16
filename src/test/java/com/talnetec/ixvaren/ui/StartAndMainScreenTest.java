/*
 * Drives the app's start: WelcomeActivity's agreement dialog and splash, then sign-in, answered by
 * running OPAuthActivity itself and passing its result back. MainActivity is opened either through
 * its signature check or past it by calling onPreInit through reflection. Each test seeds one user
 * in a fresh local ApiServer. Activities go through start so tearDown can destroy them, after
 * stopping the poller and before stopping the server. Tests check the tabs, notification intents,
 * double back, logout, a forced update, shake to pay through the gesture unlock, and a push
 * registration reaching the server.
 */
package com.talnetec.ixvaren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SignChecker;
import cn.ixvaren.centerplatform.auth.OPAuthActivity;
import cn.ixvaren.centerplatform.services.OPAuthService;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.ui.contacts.ContactFragment;
import com.talnetec.ixvaren.ui.my.wallet.PayCodeActivity;
import com.talnetec.ixvaren.ui.my.wallet.UnlockActivity;
import com.talnetec.ixvaren.util.poll.PollHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ApiServer;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WelcomeActivity's sign-in against the replacement server, and MainActivity behind its signature
 * check (the tests run the step after the check, onPreInit).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {
    private ApiServer server;
    private int userId;
    /**
     * Controllers in start order; some tests reach MainActivity's controller as
     * controllers.get(0), so it must be the first activity started.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        JsonObject user = server.state.addUser("2024001", "张三", "123456");
        userId = user.get("id").getAsInt();
    }

    @After
    public void tearDown() {
        PollHelper.getInstance().stopPoll();
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static AlertDialog dialog() {
        // The latest alert dialog shown by any activity.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Agrees, lets the splash pass and signs in with the account at the OP stand-in; returns the welcome screen. */
    private WelcomeActivity signIn(String account) throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // The first start shows the agreement dialog, and accepting it and idling 1.5 seconds lets
        // the splash pass so the welcome screen asks for sign-in.
        assertEquals("用户协议", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        answerOPAuth(welcome, account);
        return welcome;
    }

    private void answerOPAuth(WelcomeActivity welcome, String account) throws Exception {
        // The welcome screen starts the auth action for a result, and the test runs that same
        // intent in OPAuthActivity so the answer comes from the local server.
        ShadowActivity.IntentForResult auth = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(OPAuthService.ACTION_AUTH, auth.intent.getAction());
        final OPAuthActivity op = start(OPAuthActivity.class, new Intent(auth.intent));
        View root = op.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("account")).setText(account);
        root.findViewWithTag("sign_in").performClick();
        // Signing in there is asynchronous, so the test waits until the auth screen finishes with
        // its result.
        waitUntil(op::isFinishing);
        // Delivers OPAuthActivity's result code and intent back to the welcome screen as a
        // returned activity result.
        shadowOf(welcome).receiveResult(auth.intent, shadowOf(op).getResultCode(), shadowOf(op).getResultIntent());
    }

    @Test
    public void signInOpensMainScreen() throws Exception {
        final WelcomeActivity welcome = signIn("2024001");
        waitUntil(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Sign-in also starts IMService on the application context.
        assertEquals(IMService.class.getName(), shadowOf((android.app.Application) App.getAppContext()).getNextStartedService().getComponent().getClassName());
        assertEquals("张三", App.getCurrentUser().getUserName());
        assertEquals(userId, UserDao.getInstance().getLoginedUser().getId());
        assertTrue(OPAuthService.checkTokenOnline());
        // Having agreed, the user no longer needs the agreement dialog.
        assertFalse(AppLocalCache.needDisclaimer());
    }

    @Test
    public void unknownAccountAsksAgain() throws Exception {
        final WelcomeActivity welcome = signIn("nobody");
        // The unknown account is refused, so the welcome screen toasts the failure, asks for
        // sign-in again, and stays open with no stored user.
        waitUntil(() -> App.getAppContext().getString(R.string.login_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OPAuthService.ACTION_AUTH, shadowOf(welcome).getNextStartedActivityForResult().intent.getAction());
        assertFalse(welcome.isFinishing());
        assertNull(UserDao.getInstance().getLoginedUser());
    }

    @Test
    public void disagreeingFinishes() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // Refusing the agreement finishes the welcome screen and leaves the agreement still
        // needed.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertTrue(AppLocalCache.needDisclaimer());
    }

    @Test
    public void signatureCheckRefuses() {
        // SignChecker fails for this fingerprint in the test environment, and MainActivity is then
        // expected to warn instead of building its tabs.
        assertFalse(new SignChecker(App.getAppContext(), "63:1D:8A:68:85:52:8A:E2:72:9B:77:91:78:67:B5:12:2E:26:11:CA").check());
        AppLocalCache.setLogin();
        MainActivity main = start(MainActivity.class, null);
        assertEquals("警告", shadowOf(dialog()).getTitle());
        assertEquals(main.getString(R.string.signature_error, "校园", AppConfig.SERVER_HOST), shadowOf(dialog()).getMessage());
        // No tab bar exists because the screen stops at the warning, and its positive button
        // finishes the activity.
        assertNull(main.findViewById(R.id.ll_main_tab_bar));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Signs the user in at the server and opens the main screen past its signature check. */
    private MainActivity mainBehindCheck(String action) throws Exception {
        // The same exchange as MainScreenSupport.token, but the auth below is cached with the flag
        // set to true.
        String token = UserBiz.accessToken(server.state.grantOpToken(userId), "c").getAccessToken();
        App.cacheAuthInfo(new Auth(token, UserBiz.getUserInfo(token)), true);
        AppLocalCache.setLogin();
        MainActivity main = start(MainActivity.class, new Intent(action));
        // onPreInit is called through reflection because the signature check never lets
        // MainActivity reach it here.
        Method onPreInit = MainActivity.class.getDeclaredMethod("onPreInit");
        onPreInit.setAccessible(true);
        onPreInit.invoke(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Index of the selected tab in the bar, or -1 if none is selected.
     */
    private static int selectedTab(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.ll_main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tabsNotificationActionsAndDoubleBack() throws Exception {
        // Opening from a system notification selects tab 3, while a later message notification
        // delivered through newIntent switches to tab 0.
        MainActivity main = mainBehindCheck(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION);
        ViewGroup bar = main.findViewById(R.id.ll_main_tab_bar);
        assertEquals(4, bar.getChildCount());
        assertEquals("通讯录", ((TextView) bar.getChildAt(1).findViewById(R.id.tv_main_tab_name)).getText().toString());
        assertEquals(3, selectedTab(main));
        controllers.get(0).newIntent(new Intent(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION));
        assertEquals(0, selectedTab(main));

        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactFragment contacts = (ContactFragment) main.getSupportFragmentManager().findFragmentByTag("CONTACT");
        assertTrue(contacts.isVisible());
        // The first back press only shows the press-again toast, and the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutReturnsToWelcome() throws Exception {
        final MainActivity main = mainBehindCheck(null);
        // The logout event must finish the main screen and start WelcomeActivity with a cleared
        // task. It must also stop IMService, drop the cached and stored user, and toast the
        // event's message.
        EventBus.getDefault().post(new OnPostLogoutEvent("已退出登录"));
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(IMService.class.getName(), shadowOf((android.app.Application) App.getAppContext()).getNextStoppedService().getComponent().getClassName());
        assertNull(App.getCurrentUser());
        assertNull(UserDao.getInstance().getLoginedUser());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateTakesOverNextStart() throws Exception {
        // The version the server reports is changed while holding the state's lock, with a higher
        // version code and the forced flag.
        synchronized (server.state) {
            JsonObject v = server.state.latestVersion;
            v.addProperty("version_code", 400);
            v.addProperty("version_name", "4.0.0");
            v.addProperty("description", "必须更新");
            v.addProperty("url", "http://127.0.0.1/ixvaren-4.0.0.apk");
            v.addProperty("forced", true);
        }
        mainBehindCheck(null);
        // The main screen checks for updates after starting, so the dialog appearing shows the
        // forced version reached the client.
        waitUntil(() -> "发现新版本 4.0.0".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        // A later start of WelcomeActivity shows the same update dialog at once; it cannot be
        // cancelled, and accepting it opens the package URL and finishes.
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        assertEquals("发现新版本 4.0.0", shadowOf(dialog()).getTitle());
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/ixvaren-4.0.0.apk", shadowOf(welcome).getNextStartedActivity().getDataString());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void shakeOpensPayCodeThroughUnlock() throws Exception {
        // Shake is switched on and a gesture password is set, so a shake has to pass the unlock
        // screen first.
        AppLocalCache.setGlobalShakeOpen(true);
        AppLocalCache.setGesturePassword("1235");
        SensorManager sm = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer is added before the main screen starts so that a listener can be
        // registered on it.
        shadowOf(sm).addSensor(accelerometer);
        MainActivity main = mainBehindCheck(null);
        // A pause and resume cycle reruns onPause and onResume now that onPreInit has run.
        controllers.get(0).pause().resume();
        // A single reading of 30 on the x axis, about three times gravity, is expected to count as
        // a shake.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[]{30, 0, 0}).build());
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        UnlockActivity act = start(UnlockActivity.class, unlock);
        ViewGroup pad = act.findViewById(R.id.gl_unlock_pad);
        // Points 1, 2, 3 and 5 are pad children 0, 1, 2 and 4, entering the password "1235".
        for (int point : new int[]{1, 2, 3, 5}) {
            pad.getChildAt(point - 1).performClick();
        }
        Intent payCode = shadowOf(act).getNextStartedActivity();
        assertEquals(PayCodeActivity.class.getName(), payCode.getComponent().getClassName());
        // Unlocking stores the unlock time, which is checked to fall within the last second.
        assertTrue(System.currentTimeMillis() - AppLocalCache.getGesturePasswordTimeOut() < 1000);
        // The campus card's pay code page, with the app's token.
        PayCodeActivity page = start(PayCodeActivity.class, payCode);
        assertEquals("付款码", ((TextView) page.findViewById(R.id.tv_header_center)).getText().toString());
        waitUntil(() -> page.findViewById(R.id.webview) != null);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        // The page loads the server's pay code URL for the user's student number and sends the
        // app's token in the access-token header.
        assertEquals(server.getHost() + "/ykt/2024001/pay_code", web.getLastLoadedUrl());
        assertEquals(AppLocalCache.getToken(), web.getLastAdditionalHttpHeaders().get("access-token"));
    }

    @Test
    public void pushRegistrationReachesServer() throws Exception {
        mainBehindCheck(null);
        // A successful Xiaomi registration event makes the main screen register the push id with
        // the server, and the push init log ends with a success line once the call is done.
        EventBus.getDefault().post(new PushRegisterEvent("xiaomi", true, "", "push-42", ""));
        waitUntil(() -> AppLocalCache.getPushInitLog().endsWith("注册推送ID接口调用成功"));
        synchronized (server.state) {
            // The server records phones by push id, with the brand and the user the token belonged
            // to.
            JsonObject phone = server.state.phoneClients.get("push-42");
            assertEquals("xiaomi", phone.get("brand").getAsString());
            assertEquals(userId, phone.get("user_id").getAsInt());
        }
    }
}
