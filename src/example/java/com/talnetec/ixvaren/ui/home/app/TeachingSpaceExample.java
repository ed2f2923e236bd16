/*
 * Seeds a local ApiServer with a teacher, three live rooms and twelve wee-course organizations,
 * and signs the teacher in with a fixed token. It then drives TeachingSpaceListActivity through
 * all, mine and search, and WeeCourseListActivity through first page, load more, mine and creating
 * a course in CreateGroupActivity. Header filters are switched by choose, which clicks an entry of
 * the popup the header opens. Each list is printed after waiting for its adapter to fill.
 */
package com.talnetec.ixvaren.ui.home.app;

import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import replacement.ApiServer;
import replacement.ApiState;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the teaching space list and the wee course list against the replacement API server, as a
 * teacher, and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingSpaceExample {
    @Test
    public void lists() throws Exception {
        ApiServer server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        ApiState s = server.state;
        JsonObject teacher = s.addUser("T001", "王老师", "pw");
        // user_type is set on the JSON before the Gson conversion, so the cached User carries it
        // too.
        teacher.addProperty("user_type", 1);
        int me = teacher.get("id").getAsInt();
        // The token string maps straight to the teacher's id, so no grant exchange is needed.
        s.tokens.put("token", me);
        App.cacheAuthInfo(new Auth("token", new Gson().fromJson(teacher, User.class)), false);
        // Only the first room gets an explicit member list, and it contains just the teacher.
        s.liveRoomMembers.put(s.addLiveRoom("数据结构", "计算机学院", true, me).get("id").getAsInt(), List.of(me));
        s.addLiveRoom("高等数学", "数学学院", true, me);
        s.addLiveRoom("操作系统", "计算机学院", false, me);
        // Of the twelve courses, i % 5 == 0 joins only i = 5 and i = 10, so two are joined.
        for (int i = 1; i <= 12; i++) {
            int id = s.newId();
            s.addOrganization(id, "微课程" + i).addProperty("wee_course", true);
            if (i % 5 == 0) {
                s.join(me, id);
            }
        }

        TeachingSpaceListActivity spaces = Robolectric.buildActivity(TeachingSpaceListActivity.class).setup().get();
        ExpandableListView lv = spaces.findViewById(R.id.lv);
        // The wait ends once an adapter has been set on the expandable list.
        waitUntil(() -> lv.getExpandableListAdapter() != null);
        printGroups("teaching spaces, all:", lv.getExpandableListAdapter());
        choose(spaces.findViewById(R.id.header_center), 1);
        printGroups("teaching spaces, mine:", lv.getExpandableListAdapter());
        ((EditText) spaces.findViewById(R.id.edt_search)).setText("系统");
        ListView found = spaces.findViewById(R.id.mlv_serving);
        System.out.println("search 系统: " + ((LiveRoom) found.getAdapter().getItem(0)).getName());

        WeeCourseListActivity courses = Robolectric.buildActivity(WeeCourseListActivity.class).setup().get();
        WeeCourseListView clv = courses.findViewById(R.id.lv_group);
        // Counts include rows that are not courses, which printCourses filters out by type.
        waitUntil(() -> clv.getCount() > 1);
        printCourses("wee courses, first page:", clv);
        // refreshFooter asks for the next page, and the wait then expects more than 11 rows.
        clv.refreshFooter();
        waitUntil(() -> clv.getCount() > 11);
        printCourses("wee courses, after load more:", clv);
        choose(courses.findViewById(R.id.header_center), 1);
        waitUntil(() -> clv.getCount() == 3);
        printCourses("wee courses, mine:", clv);

        courses.findViewById(R.id.header_right).performClick();
        // The header's right button starts CreateGroupActivity; the shadow hands back that intent,
        // which builds the create screen.
        Intent intent = shadowOf(courses).getNextStartedActivity();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_name)).setText("软件工程");
        create.findViewById(R.id.tv_create).performClick();
        // The original course list is printed again only after the create screen finishes.
        waitUntil(() -> create.isFinishing());
        printCourses("after creating 软件工程:", clv);
        server.stop();
    }

    /**
     * Clicks the header, takes the latest PopupWindow Robolectric recorded, clicks the child at
     * the given position in its container and prints the header's new text; position 1 is the
     * second entry.
     */
    private static void choose(TextView header, int position) {
        header.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) window.getContentView().findViewById(R.id.ll_container)).getChildAt(position).performClick();
        System.out.println("header: " + header.getText());
    }

    /**
     * Prints each group's string form followed by the names of its LiveRoom children.
     */
    private static void printGroups(String title, ExpandableListAdapter a) {
        System.out.println(title);
        for (int g = 0; g < a.getGroupCount(); g++) {
            StringBuilder rooms = new StringBuilder();
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                rooms.append(' ').append(((LiveRoom) a.getChild(g, c)).getName());
            }
            System.out.println("  " + a.getGroup(g) + ":" + rooms);
        }
    }

    /**
     * Rows that are not Organization are skipped, and the joined marker is appended when
     * getState() is 1.
     */
    private static void printCourses(String title, ListView lv) {
        StringBuilder names = new StringBuilder(title);
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof Organization) {
                Organization org = (Organization) lv.getItemAtPosition(i);
                names.append(' ').append(org.getName()).append(org.getState() == 1 ? "(已加入)" : "");
            }
        }
        System.out.println(names);
    }

}
