/*
 * Drives ContactActivity and the main screen's contacts tab in Robolectric against the replacement
 * API server that MainScreenSupport signs into. setUp seeds two users, a root struct with one
 * child class listing both users, and one recent contact. Each test taps through NodeFragment
 * levels stacked in a FragmentManager and reads the top level's ListView through the helpers. It
 * then checks what a tapped person opens and how back presses unwind the levels. The helpers share
 * no state, and tap depends on names to turn a display name into a click position.
 */
package com.talnetec.ixvaren.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.MainScreenSupport;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.my.ContactActivity;
import com.talnetec.ixvaren.ui.my.MyDetailInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ContactActivity and the contacts tab, browsing the replacement server's structure.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Owns the replacement server, the signed-in user (s.me) and activity startup; it is closed
     * after every test.
     */
    private MainScreenSupport s;
    /**
     * Id of the user given identity and college properties, the one tapped in every test and
     * expected in the detail screen.
     */
    private int li;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        s.signIn();
        // addUser returns the stored JsonObject, so its id is read back and the same record in
        // state.users gets the extra properties.
        li = s.server.state.addUser("2024002", "李四", "pw").get("id").getAsInt();
        // These two properties make up the detail text checked in assertDetailOfLi.
        s.server.state.users.get(li).addProperty("identity", "学生");
        s.server.state.users.get(li).addProperty("college", "计算机学院");
        int wang = s.server.state.addUser("2024003", "王五", "pw").get("id").getAsInt();
        // The root struct has a null parent; c1-1 names c1 as parent and lists both users as
        // members, giving three levels to browse.
        s.server.state.addStruct("c1", "计算机学院", "stu_by_class", null);
        s.server.state.addStruct("c1-1", "计科1班", "stu_by_class", "c1", li, wang);
        // Seeds the recent-contact list with the second user so ContactActivity starts with one
        // recent entry; Gson's lenient parsing accepts the unquoted keys and single quotes.
        RecentlyContactDao.getInstance().insertOrUpdate(new Gson().fromJson("{id:" + wang + ",user_name:'王五'}", User.class));
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * Returns display names in adapter order, starting after any header rows; an item that is not
     * a Struct is cast to User, and a null adapter gives an empty list.
     */
    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            names.add(item instanceof Struct ? ((Struct) item).getName() : ((User) item).getUserName());
        }
        return names;
    }

    /** The levels pushed (Glide adds a fragment of its own). */
    private static List<NodeFragment> levels(FragmentManager fm) {
        // Only NodeFragment instances count, kept in getFragments order, so the last one is the
        // most recently pushed level.
        List<NodeFragment> levels = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NodeFragment) {
                levels.add((NodeFragment) f);
            }
        }
        return levels;
    }

    /** The list of the level on top. */
    private static ListView top(FragmentManager fm) {
        List<NodeFragment> levels = levels(fm);
        // The top level must already have a view; every level shows its entries in R.id.lv.
        return levels.get(levels.size() - 1).getView().findViewById(R.id.lv);
    }

    private static void tap(ListView lv, String name) {
        // Idling the main looper runs the work posted by the click, so the next level or started
        // activity is in place before the caller checks.
        lv.performItemClick(null, names(lv).indexOf(name), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A person tapped in browse mode opens that person's details from the server. */
    private void assertDetailOfLi(Activity from) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each tap on a person is checked
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MyDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Starting the detail screen with the captured intent makes it load that person from the
        // server.
        TextView content = s.start(MyDetailInfoActivity.class, intent).findViewById(R.id.tv_content);
        waitUntil(() -> content.getText().toString().equals("姓名：李四\n身份：学生\n学院：计算机学院"));
    }

    @Test
    public void browsesLevelsAndGoesBackOneAtATime() throws Exception {
        // No contact_mode extra, so the screen runs in browse mode.
        final ContactActivity act = s.start(ContactActivity.class, new Intent(App.getAppContext(), ContactActivity.class));
        final ListView lvContact = act.findViewById(R.id.lv_contact);
        // Only the seeded recent contact is listed once the recent list has loaded.
        waitUntil(() -> names(lvContact).equals(Arrays.asList("王五")));
        assertEquals(13, ((ViewGroup) act.findViewById(R.id.ll_category_container)).getChildCount());

        final FragmentManager fm = act.getSupportFragmentManager();
        // Opens the by-class browse, which pushes the first level holding the root struct.
        act.findViewById(R.id.item_find_stu_by_class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> names(top(fm)).equals(Arrays.asList("计算机学院")));
        TextView back = act.findViewById(R.id.header_left);
        assertEquals("返回", back.getText().toString());
        tap(top(fm), "计算机学院");
        waitUntil(() -> names(top(fm)).equals(Arrays.asList("计科1班")));
        tap(top(fm), "计科1班");
        waitUntil(() -> names(top(fm)).equals(Arrays.asList("李四", "王五")));
        // Tapping a person also moves them to the front of the recent contacts, read back at index
        // 0.
        tap(top(fm), "李四");
        assertEquals(li, RecentlyContactDao.getInstance().getContactList().get(0).getId());
        assertDetailOfLi(act);

        // Three levels were pushed (root, college, class), and each back press pops exactly one,
        // so the count goes 2, 1, 0.
        for (int levels = 2; levels >= 0; levels--) {
            act.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(levels, levels(fm).size());
        }
        assertEquals("", back.getText().toString());
        // With no level left, the next back press finishes the activity instead of popping.
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void pickModeSearchesAndHandsBackTheUser() throws Exception {
        // Single-select instructor pick mode changes the search hint and what a tapped person
        // does.
        Intent intent = new Intent(App.getAppContext(), ContactActivity.class).putExtra("contact_mode", ContactActivity.SINGLE_SELECTED_FOR_INSTRUCTOR_MODE);
        final ContactActivity act = s.start(ContactActivity.class, intent);
        // The recent-contact section is hidden in this mode.
        assertEquals(View.GONE, act.findViewById(R.id.ll_recently_contact).getVisibility());
        assertEquals("搜索并选择老师", ((TextView) act.findViewById(R.id.tv_search_user)).getHint().toString());

        act.findViewById(R.id.ll_search_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search entry pushes one level carrying its own search box, button and result list.
        View level = levels(act.getSupportFragmentManager()).get(0).getView();
        ((EditText) level.findViewById(R.id.edt_search)).setText("李");
        level.findViewById(R.id.tv_search).performClick();
        final ListView found = level.findViewById(R.id.lv);
        // The key matches only li's name, so one result is expected.
        waitUntil(() -> names(found).equals(Arrays.asList("李四")));
        tap(found, "李四");
        // In pick mode a tap returns RESULT_OK with the User under the "user" extra instead of
        // opening details.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(li, ((User) shadowOf(act).getResultIntent().getSerializableExtra("user")).getId());
    }

    @Test
    public void contactsTabPopsALevelBeforeTheExitPrompt() throws Exception {
        // Joining organization 5 and following li fills the follow-and-group level with the
        // organization first and the followed user second.
        s.server.state.addOrganization(5, "计算机学院");
        s.server.state.join(s.me, 5);
        s.server.state.follows.put(s.me, Arrays.asList(li));
        // The tab bar's second child opens the contacts tab, found later by its "CONTACT" tag.
        MainActivity main = s.main();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("CONTACT");
        tab.getView().findViewById(R.id.item_find_from_follow_and_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's levels live in its child fragment manager, not the activity's.
        final FragmentManager fm = tab.getChildFragmentManager();
        waitUntil(() -> names(top(fm)).equals(Arrays.asList("计算机学院", "李四")));
        tap(top(fm), "李四");
        assertDetailOfLi(main);

        // The first back press pops the tab's only level and must not raise the exit toast; only
        // the second one does.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, levels(fm).size());
        assertFalse("再按一次退出程序".equals(ShadowToast.getTextOfLatestToast()));
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
