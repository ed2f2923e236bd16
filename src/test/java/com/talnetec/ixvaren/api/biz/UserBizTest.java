/*
 * Exercises UserBiz against a local ApiServer whose in-memory state setUp seeds with three
 * organizations, two users and their memberships. Sign-in trades a token granted by the server
 * state for the app's access token with accessToken, then fetches the user with getUserInfo. Calls
 * that take no token read the one cached in App, so those tests cache an Auth first. The tests
 * cover organization order, detail lookups by id or student number, device registration with an
 * explicit token, server refusals versus an unreachable server, face upload scaling, and the
 * loading-view and toast path of BizDataAsyncTask.
 */
package com.talnetec.ixvaren.api.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ApiServer;
import replacement.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBizTest {
    private ApiServer server;
    private int me;
    private int other;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and SERVER_HOST is then pointed at it so every
        // UserBiz call reaches this instance.
        server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        // Drops any user cached by an earlier test, so calls that read the cached token start
        // signed out.
        App.clearCurrentUser();
        ApiState s = server.state;
        s.addOrganization(5, "计算机学院");
        s.addOrganization(AppConfig.OFFICIAL_ORG_ID, "官方");
        s.addOrganization(7, "图书馆");
        // addUser returns the stored user as JSON, and its id is read back because the server
        // assigns it.
        me = s.addUser("2024001", "张三", "pw").get("id").getAsInt();
        other = s.addUser("2024002", "李四", "pw").get("id").getAsInt();
        // me joins in the order 5, official, 7, so the official organization is not first on the
        // server side, and the sign-in test expects it moved to the front.
        for (int org : new int[]{5, AppConfig.OFFICIAL_ORG_ID, 7}) {
            s.join(me, org);
        }
        // other joins 7 before 5 and never joins the official organization, giving the case where
        // the server's order must stay unchanged.
        s.join(other, 7);
        s.join(other, 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Does the app's sign-in exchange without caching anything in App, so each caller decides what
     * to cache.
     */
    private String signIn(int userId) throws Exception {
        return UserBiz.accessToken(server.state.grantOpToken(userId), "client").getAccessToken();
    }

    /**
     * Flattens the organizations to ids in list order, so the assertions check order as well as
     * membership.
     */
    private static List<Integer> orgIds(User user) {
        List<Integer> ids = new ArrayList<>();
        for (Organization org : user.getOrganizations()) {
            ids.add(org.getId());
        }
        return ids;
    }

    @Test
    public void signInMovesOfficialOrganizationFirstThenDetailInEachForm() throws Exception {
        String token = signIn(me);
        User user = UserBiz.getUserInfo(token);
        assertEquals("张三", user.getUserName());
        // The server order 5, official, 7 becomes official, 5, 7: only the official entry moves,
        // and the others keep their relative order.
        assertEquals(Arrays.asList(AppConfig.OFFICIAL_ORG_ID, 5, 7), orgIds(user));
        // Without the official organization the server's order stays.
        assertEquals(Arrays.asList(7, 5), orgIds(UserBiz.getUserInfo(signIn(other))));

        // detail() with no argument relies on this cached auth for its token.
        App.cacheAuthInfo(new Auth(token, user), false);
        assertEquals(me, UserBiz.detail().getUser().getId());
        assertEquals("李四", UserBiz.detail(other).getUser().getUserName());
        // The string overload looks the user up by the student number given to addUser.
        assertEquals(other, UserBiz.detail("2024002").getUser().getId());
        // Both given: only user_id is sent.
        assertEquals(me, UserBiz.detail(me, "2024002").getUser().getId());
    }

    @Test
    public void registerDeviceSendsTokenInHeader() throws Exception {
        String token = signIn(other);
        // Nothing is cached in App, so the token passed to registerDevice is the only way the
        // server can tell which user the phone belongs to.
        assertNull(App.getToken());
        UserBiz.registerDevice(token, "xiaomi", "push-1", null);
        // The server keys registered phones by push id, and the null last argument leaves the
        // record without an alias.
        JsonObject phone = server.state.phoneClients.get("push-1");
        assertEquals(other, phone.get("user_id").getAsInt());
        assertEquals("xiaomi", phone.get("brand").getAsString());
        assertEquals("android", phone.get("type").getAsString());
        assertFalse(phone.has("alias"));
    }

    @Test
    public void refusalIsBizFailureAndNoServerIsZYException() throws Exception {
        try {
            // The server state never granted this string, so the server refuses it, and the
            // refusal arrives as a BizFailure carrying the server's message.
            UserBiz.accessToken("not-granted", "client");
            fail();
        } catch (BizFailure e) {
            assertEquals("开放平台授权无效", e.getMessage());
        }
        try {
            // An unknown student number is also a refusal by the server, so it too is a
            // BizFailure.
            UserBiz.detail("nobody");
            fail();
        } catch (BizFailure e) {
            assertEquals("用户不存在", e.getMessage());
        }
        // With the server stopped, the connection itself fails, and the exception is a plain
        // ZYException with the client's own connection message rather than a BizFailure.
        server.stop();
        try {
            UserBiz.detail(other);
            fail();
        } catch (ZYException e) {
            assertFalse(e instanceof BizFailure);
            assertEquals("无法连接服务器，请稍后再试", e.getMessage());
        }
    }

    @Test
    public void updateFaceUploadsPictureScaledToScreen() throws Exception {
        // updateFace and detail need only the token, so the cached user is left null.
        App.cacheAuthInfo(new Auth(signIn(me), null), false);
        File png = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The picture is three screen widths wide and 40 pixels tall, so the upload must scale
            // it down for the served width to fit the screen.
            Bitmap.createBitmap(App.getScreenWidth() * 3, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The returned URL must match the face that detail now reports and must be fetchable from
        // the server.
        String url = UserBiz.updateFace(png);
        assertEquals(url, UserBiz.detail().getUser().getFace());
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertTrue(served.getWidth() <= App.getScreenWidth());
        }
    }

    @Test
    public void taskShowsLoadingViewAndToastsFailure() throws Exception {
        // No user is cached in this test, so detail() fails, and the task is expected to report
        // failure rather than call onExecuteSucceeded.
        SimpleLoadingView loading = new SimpleLoadingView(App.getAppContext());
        final List<Boolean> results = new ArrayList<>();
        BizDataAsyncTask<UserDetail> task = new BizDataAsyncTask<UserDetail>(loading) {
            @Override
            protected UserDetail doExecute() throws ZYException, BizFailure {
                return UserBiz.detail();
            }

            @Override
            protected void onExecuteSucceeded(UserDetail result) {
                fail();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // super runs first so the base class can hide the loading view and show the toast
                // before the result is recorded.
                super.onPostExecute(success);
                results.add(success);
            }
        };
        // The loading view is already visible when execute returns, before any background work has
        // finished.
        task.execute();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // get waits for doExecute to end, and idling the main looper then delivers onPostExecute,
        // which runs on the main thread.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), results);
        assertEquals(View.GONE, loading.getVisibility());
        // The failure toast carries the sign-in-expired message.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
