/*
 * Seeds the local ApiServer with two users, a relation between them, a two-level class structure
 * and three open-platform apps. It signs the first user in for both the app and the open platform,
 * then opens MainActivity and calls its private onPreInit by reflection. It drives the message
 * tab, including a letter the second user sends through the server that arrives over IMService,
 * then the pay-code button, the apps tab and a three-level walk through the contacts. Waits use
 * waitUntil on adapter state, and idle runs the main looper between steps.
 */
package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.util.poll.PollHelper;
import com.talnetec.ixvaren.util.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;

import replacement.ApiServer;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's message, contacts and apps tabs against the replacement API server, with
 * instant messages through the MQTT broker (mosquitto on 127.0.0.1:1883 must be running). The main
 * screen is opened behind its signature check (the step after the check runs). Prints what the tabs
 * show, a letter arriving, the pay code page and a browse of the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsExample {
    @Test
    public void tabs() throws Exception {
        ApiServer server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        int me = server.state.addUser("2024001", "张三", "pw").get("id").getAsInt();
        int li = server.state.addUser("2024002", "李四", "pw").get("id").getAsInt();
        // relations maps a user id to a list of related ids; here the second user is the only
        // entry for the first.
        server.state.relations.put(me, java.util.List.of(li));
        server.state.addStruct("cs", "计算机学院", "stu_by_class", null);
        // cs-1 names cs as its parent and lists both users, so the contacts walk meets a school
        // level, a class level and a user level.
        server.state.addStruct("cs-1", "计科1班", "stu_by_class", "cs", me, li);
        String key = "13fd10a4-f323-446a-885d-7133e78c153c";
        // Two apps share one department name and the third has another, so the apps tab is
        // expected to show two categories, as the wait below checks.
        server.state.addOpApp(key, "课表", "教务处", server.getHost() + "/files/timetable.html", "2024-03-01 08:00:00");
        server.state.addOpApp(key, "成绩", "教务处", server.getHost() + "/files/score.html", "2024-03-01 08:00:00");
        server.state.addOpApp(key, "请假", "学工处", server.getHost() + "/files/leave.html", "2024-03-02 08:00:00");

        // The open-platform grant is made twice: once exchanged for the app's access token and
        // once saved through OPAuthService. setLogin then marks the session as signed in before
        // MainActivity is built.
        String token = UserBiz.accessToken(server.state.grantOpToken(me), "c").getAccessToken();
        App.cacheAuthInfo(new Auth(token, UserBiz.getUserInfo(token)), false);
        OPAuthService.saveAuthInfo(new OPAuthInfo(server.state.grantOpToken(me)));
        AppLocalCache.setLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onPreInit is private, so it is reached by reflection and invoked right after setup.
        Method onPreInit = MainActivity.class.getDeclaredMethod("onPreInit");
        onPreInit.setAccessible(true);
        onPreInit.invoke(main);
        idle();
        ListView messages = main.findViewById(R.id.lv_msg_group);
        // The count 1 + 4 matches printMessages, which starts at index 1 and so skips the first
        // row.
        waitUntil(() -> messages.getAdapter().getCount() == 1 + 4);
        printMessages("message tab", messages);

        ServiceController<IMService> im = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        Thread.sleep(1500);    // IMService connects and subscribes
        System.out.println("-> 李四 sends 张三 a letter through the server (ImApi/send)");
        // The letter is sent with an access token exchanged from a fresh grant for the second user
        // and addressed to the first user's id.
        BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("ImApi", "send"), null,
                "access_token", UserBiz.accessToken(server.state.grantOpToken(li), "c").getAccessToken(), "to_user_id", me, "content", "晚上七点开会");
        // The sender's group is expected at index 1, right after the first row, once the letter
        // has arrived.
        waitUntil(() -> "李四".equals(((MessageGroup) messages.getAdapter().getItem(1)).getGroupTitle()));
        printMessages("message tab", messages);

        System.out.println("-> 付款码");
        main.findViewById(R.id.ll_pay_code).performClick();
        // Peeking leaves the started intent in place; getNextStartedActivity then consumes it to
        // build the WebActivity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.webview);
        System.out.println("web page \"" + ((TextView) web.findViewById(R.id.tv_header_center)).getText() + "\": "
                + shadowOf(page).getLastLoadedUrl() + " headers " + shadowOf(page).getLastAdditionalHttpHeaders());

        ViewGroup tabs = main.findViewById(R.id.ll_main_tab_bar);
        // Tab bar children are addressed by index: 2 is clicked before the APP fragment is looked
        // up and 1 before the CONTACT fragment.
        tabs.getChildAt(2).performClick();
        ViewGroup apps = main.getSupportFragmentManager().findFragmentByTag("APP").getView().findViewById(R.id.ll_app_container);
        waitUntil(() -> apps.getChildCount() == 2);
        System.out.println("apps tab:");
        for (int i = 0; i < apps.getChildCount(); i++) {
            // Each category child holds a GridView whose adapter items are cast to OPApp, and
            // their names are gathered per category.
            Adapter tiles = ((GridView) apps.getChildAt(i).findViewById(R.id.gv_app)).getAdapter();
            StringBuilder names = new StringBuilder();
            for (int j = 0; j < tiles.getCount(); j++) {
                names.append(" [").append(((cn.ixvaren.centerplatform.model.OPApp) tiles.getItem(j)).getAppName()).append(']');
            }
            System.out.println("  " + ((TextView) apps.getChildAt(i).findViewById(R.id.tv_category_name)).getText() + ":" + names);
        }

        tabs.getChildAt(1).performClick();
        Fragment contacts = main.getSupportFragmentManager().findFragmentByTag("CONTACT");
        System.out.println("-> 通讯录, 按班级找学生, 计算机学院, 计科1班");
        contacts.getView().findViewById(R.id.item_find_stu_by_class).performClick();
        // Three passes: in the first two the row whose name matches is clicked, descending one
        // level, and the final null only prints the last level's rows.
        for (String struct : new String[]{"计算机学院", "计科1班", null}) {
            idle();
            // top is re-evaluated on every poll, because after a click the last NodeFragment's
            // list can still be empty until its data loads.
            waitUntil(() -> top(contacts).getAdapter().getCount() > 0);
            ListView level = top(contacts);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < level.getAdapter().getCount(); i++) {
                Object row = level.getAdapter().getItem(i);
                // A row is shown as a Struct name with a trailing '>' or else cast to User; any
                // other type would fail the cast.
                rows.append(" [").append(row instanceof Struct ? ((Struct) row).getName() + " >" : ((User) row).getUserName()).append(']');
                if (struct != null && row instanceof Struct && ((Struct) row).getName().equals(struct)) {
                    level.performItemClick(null, i, i);
                }
            }
            System.out.println("  contacts level:" + rows);
        }
        // Stops the IM service, the polling and the server so their background work ends with the
        // test.
        im.destroy();
        PollHelper.getInstance().stopPoll();
        server.stop();
    }

    /**
     * Returns the list of the last NodeFragment in the child fragment manager's order, taken as
     * the deepest level. It returns null if there is none, in which case the caller's getAdapter
     * call throws.
     */
    private static ListView top(Fragment contacts) {
        ListView top = null;
        for (Fragment f : contacts.getChildFragmentManager().getFragments()) {
            if (f instanceof NodeFragment) {
                top = f.getView().findViewById(R.id.lv);
            }
        }
        return top;
    }

    private static void printMessages(String title, ListView lv) {
        System.out.println(title + ":");
        // Starts at 1, skipping the first adapter row; a null latest content prints as empty.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            MessageGroup g = (MessageGroup) lv.getAdapter().getItem(i);
            System.out.println("  " + g.getGroupTitle() + " | " + (g.getLatestContent() == null ? "" : g.getLatestContent()) + " | new " + g.getNewMessageCount());
        }
    }

    /**
     * Runs everything queued on the main looper, then sleeps 20 ms so background threads can post
     * more.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
