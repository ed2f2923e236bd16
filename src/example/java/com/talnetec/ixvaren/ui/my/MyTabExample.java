package com.talnetec.ixvaren.ui.my;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.util.poll.PollHelper;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import replacement.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The "my" tab against the replacement API server: MainActivity behind its signature check (the
 * example runs onPreInit, the step after it; the check's warning stays behind), the tab after its first refresh, then the avatar in
 * the image browser and the menu a long press on it offers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabExample {
    @Test
    public void myTab() throws Exception {
        ApiServer server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        JsonObject user = server.state.addUser("2024001", "张三", "123456");
        user.addProperty("identity", "学生");
        user.addProperty("college", "计算机学院");
        user.addProperty("mood", "好好学习");
        user.addProperty("weibo_count", 12);
        user.addProperty("face", server.getHost() + "/files/face.png");
        server.state.files.put("face.png", java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/res/drawable/user_center_avatar_default.png")));
        String token = UserBiz.accessToken(server.state.grantOpToken(user.get("id").getAsInt()), "c").getAccessToken();
        App.cacheAuthInfo(new Auth(token, UserBiz.getUserInfo(token)), true);
        AppLocalCache.setLogin();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Method onPreInit = MainActivity.class.getDeclaredMethod("onPreInit");
        onPreInit.setAccessible(true);
        onPreInit.invoke(main);
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(3).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        while (text(main, R.id.tv_weibo_count).equals("0")) {
            idle();
        }
        System.out.println("我的 tab after refresh:");
        for (int id : new int[]{R.id.tv_name, R.id.tv_colleague, R.id.tv_summary}) {
            System.out.println("  " + text(main, id));
        }
        System.out.println("  微博 " + text(main, R.id.tv_weibo_count) + "  关注 " + text(main, R.id.tv_followed_count)
                + "  粉丝 " + text(main, R.id.tv_follower_count) + "  收藏 " + text(main, R.id.tv_favorite_count));
        ViewGroup items = main.findViewById(R.id.ll_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            System.out.println("  [" + (item instanceof TextView ? ((TextView) item).getText()
                    : ((TextView) ((ViewGroup) item).getChildAt(0)).getText()) + "]");
        }

        System.out.println("-> tap the avatar");
        main.findViewById(R.id.iv_avatar).performClick();
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        while (browser.findViewById(R.id.rl_loading).getVisibility() == View.VISIBLE) {
            idle();
        }
        System.out.println("image browser shows " + server.getHost() + "/files/face.png");
        System.out.println("-> long press on it");
        View photo = browser.findViewById(R.id.photo_view);
        Object warning = ShadowAlertDialog.getLatestAlertDialog();
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        while (ShadowAlertDialog.getLatestAlertDialog() == warning) {
            idle();
        }
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("menu (no QR code in the avatar): " + Arrays.toString(shadowOf(menu).getItems()));
        PollHelper.getInstance().stopPoll();
        server.stop();
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
