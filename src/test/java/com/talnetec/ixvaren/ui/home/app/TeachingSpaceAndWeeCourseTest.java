/*
 * Tests the teaching-space list and the wee-course list against an in-process ApiServer. setUp
 * creates the server, points the global AppConfig.SERVER_HOST at it, and adds a user of user_type
 * 1 whose token t1 is cached as the signed-in auth. Each test seeds server state, either live
 * rooms with members or organizations flagged wee_course with memberships. It then builds an
 * activity with Robolectric and checks grouping, the category popup, search, paging, creation and
 * delete events. tap and assertHeaderAbove measure the laid-out screen, so the main looper is
 * idled before they are used.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.group.CreateGroupActivity;
import com.talnetec.ixvaren.ui.home.app.live.LiveVideoPlayActivity2;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOrgEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ApiServer;
import replacement.ApiState;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeachingSpaceAndWeeCourseTest {
    private ApiServer server;
    private ApiState s;
    private int me;

    @Before
    public void setUp() {
        try {
            // The constructor throws a checked exception, so it is wrapped because setUp declares
            // none.
            server = new ApiServer(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The host is static and global, so every test must point it at its own server before any
        // activity starts.
        AppConfig.SERVER_HOST = server.getHost();
        s = server.state;
        JsonObject user = s.addUser("2024001", "王老师", "pw");
        user.addProperty("user_type", 1);
        me = user.get("id").getAsInt();
        // The token maps to me on the server; clearing the token map makes later app requests
        // fail, as searchAndCategoryWithoutLoadedRooms does.
        s.tokens.put("t1", me);
        App.cacheAuthInfo(new Auth("t1", new Gson().fromJson(user, User.class)), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** Taps the middle of the view where it lies on the laid-out screen; it must show there. */
    private static void tap(View view) {
        // Guards against dispatching a touch at a hidden or zero-height view, which would land on
        // whatever lies under that point.
        assertTrue(view.isShown() && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the centre, e.g. a view at window x 100 with width 200 is touched at x 200.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, sent to the root view go through real
        // hit testing, unlike performClick.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of idling runs the click and any delayed expand or start work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The header keeps its own height, with the screen's content below it. */
    private static void assertHeaderAbove(Activity activity, View content) {
        // The header row is taken as the parent of header_center.
        View header = (View) activity.findViewById(R.id.header_center).getParent();
        // The header must be 48 dp in pixels, e.g. 48 at density 1.0 and 96 at density 2.0.
        assertEquals(Math.round(48 * activity.getResources().getDisplayMetrics().density), header.getHeight());
        int[] at = new int[2];
        content.getLocationInWindow(at);
        int[] headerAt = new int[2];
        header.getLocationInWindow(headerAt);
        // The content must have height and its top must sit at or below the header's bottom edge.
        assertTrue(content.getHeight() > 0 && at[1] >= headerAt[1] + header.getHeight());
    }

    private static List<String> children(ExpandableListAdapter a, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            // Every child of these adapters is a LiveRoom, so the cast holds for both groups.
            names.add(((LiveRoom) a.getChild(group, i)).getName());
        }
        return names;
    }

    private static void chooseCategory(TextView header, int position) {
        // The click opens the category popup, which is fetched as the application's latest popup
        // window.
        header.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) window.getContentView().findViewById(R.id.ll_container)).getChildAt(position).performClick();
        // Choosing an entry must also dismiss the popup.
        assertFalse(window.isShowing());
    }

    @Test
    public void teachingSpacesGroupByCollegeFilterMineAndSearch() throws Exception {
        int other = s.addUser("2024002", "李老师", "pw").get("id").getAsInt();
        // r1 and r3 get me as a member below, while the math room has no members, which sets up
        // the "mine" filter.
        int r1 = s.addLiveRoom("数据结构", "计算机学院", true, other).get("id").getAsInt();
        s.addLiveRoom("高等数学", "数学学院", true, other);
        int r3 = s.addLiveRoom("操作系统", "计算机学院", false, me).get("id").getAsInt();
        s.liveRoomMembers.put(r1, List.of(me));
        s.liveRoomMembers.put(r3, List.of(me, other));
        TeachingSpaceListActivity activity = Robolectric.buildActivity(TeachingSpaceListActivity.class,
                new Intent().putExtra("app_id", "a1")).setup().get();
        ExpandableListView lv = activity.findViewById(R.id.lv);
        // The adapter appears only once the room list reply has been handled.
        waitUntil(() -> lv.getExpandableListAdapter() != null);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // Rooms are grouped by the college field, and both computer-college rooms fall under group
        // 0.
        assertEquals(Arrays.asList("计算机学院", "数学学院"), Arrays.asList(a.getGroup(0), a.getGroup(1)));
        assertEquals(Arrays.asList("数据结构", "操作系统"), children(a, 0));
        assertEquals(Arrays.asList("高等数学"), children(a, 1));
        // On the laid-out screen the college rows show below the header; tapping one shows its
        // rooms, and a room row opens the room.
        shadowOf(Looper.getMainLooper()).idle();
        assertHeaderAbove(activity, lv);
        // Row 1 is the second group's header; once it is expanded, row 2 is its only room, the one
        // expected to open.
        tap(lv.getChildAt(1));
        tap(lv.getChildAt(2));
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveVideoPlayActivity2.class.getName(), room.getComponent().getClassName());
        assertEquals("高等数学", ((LiveRoom) room.getSerializableExtra("live_room")).getName());

        // "Mine" keeps only joined rooms, from what was loaded: a room joined since is not fetched.
        s.liveRoomMembers.put(s.addLiveRoom("编译原理", "计算机学院", true, other).get("id").getAsInt(), List.of(me));
        TextView header = activity.findViewById(R.id.header_center);
        // Position 1 is the "mine" category; the second group empties because the math room has no
        // members.
        chooseCategory(header, 1);
        assertEquals("我的教学空间", header.getText().toString());
        assertEquals(Arrays.asList("数据结构", "操作系统"), children(a, 0));
        assertEquals(0, a.getChildrenCount(1));

        // A key lists every loaded room that matches, joined or not; an empty key brings the groups back.
        EditText edt = activity.findViewById(R.id.edt_search);
        ListView searchLv = activity.findViewById(R.id.mlv_serving);
        // Typing alone filters, with no button, and swaps the expandable list for the flat result
        // list.
        edt.setText("数学");
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(1, searchLv.getAdapter().getCount());
        assertEquals("高等数学", ((LiveRoom) searchLv.getAdapter().getItem(0)).getName());
        // A key matching the signed-in user's name finds r3, the room added with me as its last
        // argument.
        edt.setText("王老师");
        assertEquals("操作系统", ((LiveRoom) searchLv.getAdapter().getItem(0)).getName());
        edt.setText("");
        // An empty key restores the grouped list and hides the result list.
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, searchLv.getVisibility());
    }

    @Test
    public void searchAndCategoryWithoutLoadedRooms() throws Exception {
        // With the token gone the load is refused; the toast shows the failure has been handled
        // before the checks go on.
        s.tokens.clear();
        TeachingSpaceListActivity activity = Robolectric.buildActivity(TeachingSpaceListActivity.class).setup().get();
        waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("数学");
        // Search over no loaded rooms yields an empty adapter.
        assertEquals(0, ((ListView) activity.findViewById(R.id.mlv_serving)).getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.edt_search)).setText("");
        TextView header = activity.findViewById(R.id.header_center);
        // The category popup still works and retitles the header without any loaded data.
        chooseCategory(header, 1);
        assertEquals("我的教学空间", header.getText().toString());
    }

    private int addCourse(String name, boolean joined) {
        // Each course gets a fresh id, so ids grow in creation order, which the newest-first
        // assertions depend on.
        int id = s.newId();
        s.addOrganization(id, name).addProperty("wee_course", true);
        if (joined) {
            s.join(me, id);
        }
        return id;
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        // Rows that are not Organization, such as the footer, are skipped.
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof Organization) {
                names.add(((Organization) lv.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void weeCoursesPageByLastIdSwitchMineAndSearch() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Courses 4, 8 and 12 are joined (i % 4 == 0).
            addCourse("课程" + i, i % 4 == 0);
        }
        // An organization without the wee_course flag, expected never to appear.
        s.addOrganization(s.newId(), "计算机学院");
        WeeCourseListActivity activity = Robolectric.buildActivity(WeeCourseListActivity.class).setup().get();
        WeeCourseListView lv = activity.findViewById(R.id.lv_group);
        // The first page holds ten courses, newest first: 12 down to 3.
        waitUntil(() -> names(lv).size() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertHeaderAbove(activity, lv.getChildAt(0));
        assertEquals("课程12", names(lv).get(0));
        assertEquals("课程3", names(lv).get(9));
        // The footer is the adapter's last row, built through getView to read and click it.
        TextView footer = (TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        assertEquals("加载更多", footer.getText().toString());

        // Loading more after course 3 brings the remaining two, 2 then 1.
        footer.performClick();
        waitUntil(() -> names(lv).size() == 12);
        assertEquals(Arrays.asList("课程2", "课程1"), names(lv).subList(10, 12));
        // A further request returns nothing, so the footer changes text and the count stays at 12.
        footer.performClick();
        waitUntil(() -> "没有更多了".equals(footer.getText().toString()));
        assertEquals(12, names(lv).size());

        chooseCategory((TextView) activity.findViewById(R.id.header_center), 1);
        waitUntil(() -> names(lv).size() == 3);
        // The "mine" category lists only the joined courses, newest first.
        assertEquals(Arrays.asList("课程12", "课程8", "课程4"), names(lv));

        // Search: the button reads "search" while a key is typed, then "cancel"; cancel reloads
        // without the key and hides the button.
        chooseCategory((TextView) activity.findViewById(R.id.header_center), 0);
        // Back on the first category the first page of ten is reloaded.
        waitUntil(() -> names(lv).size() == 10);
        EditText edt = activity.findViewById(R.id.edt_search);
        TextView tvSearch = activity.findViewById(R.id.tv_search);
        // The search button shows only while the box has focus and holds a key.
        edt.requestFocus();
        edt.setText("课程1");
        assertEquals(View.VISIBLE, tvSearch.getVisibility());
        assertEquals("搜索", tvSearch.getText().toString());
        tvSearch.performClick();
        // "课程1" is a substring of courses 1, 10, 11 and 12, giving four results, newest first.
        waitUntil(() -> names(lv).size() == 4);
        assertEquals(Arrays.asList("课程12", "课程11", "课程10", "课程1"), names(lv));
        assertEquals("取消", tvSearch.getText().toString());
        assertEquals("课程1", edt.getText().toString());
        tvSearch.performClick();
        waitUntil(() -> names(lv).size() == 10);
        assertEquals(View.GONE, tvSearch.getVisibility());
        assertEquals("", edt.getText().toString());
        // The list took the focus, so focusing the box again brings the button back.
        edt.requestFocus();
        assertEquals(View.VISIBLE, tvSearch.getVisibility());
    }

    @Test
    public void createdCourseArrivesAtTopAndDeletedOneLeaves() throws Exception {
        addCourse("课程1", false);
        // Only one course exists, so the created one must land above it.
        WeeCourseListActivity activity = Robolectric.buildActivity(WeeCourseListActivity.class).setup().get();
        WeeCourseListView lv = activity.findViewById(R.id.lv_group);
        waitUntil(() -> names(lv).size() == 1);

        // The header's right button starts CreateGroupActivity flagged for a wee course.
        activity.findViewById(R.id.header_right).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("create_group_for_wee_course", false));
        // The create screen is built from the captured intent so it carries the same flag.
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_name)).setText("软件工程");
        shadowOf(Looper.getMainLooper()).idle();
        assertHeaderAbove(create, create.findViewById(R.id.edt_name));
        // A real touch on the create button; the screen finishes once the server confirms.
        tap(create.findViewById(R.id.tv_create));
        waitUntil(() -> create.isFinishing());
        // The new course is put at the top of the open list, and the server records me as its
        // member.
        assertEquals(Arrays.asList("软件工程", "课程1"), names(lv));
        assertTrue(s.memberships.get(me).contains(((Organization) lv.getItemAtPosition(0)).getId()));

        // The removal is asserted right after post with no idling, so it must happen during the
        // post call.
        EventBus.getDefault().post(new InsertOrUpdateOrgEvent((Organization) lv.getItemAtPosition(0), ExtraAction.DELETE_ORG));
        assertEquals(Arrays.asList("课程1"), names(lv));
    }
}
