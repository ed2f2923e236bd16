/*
 * Drives the apps tab of MainActivity, whose list of open-platform apps comes from the local
 * server's state. openTab signs a user in through MainScreenSupport, optionally saves an
 * open-platform token, builds the main screen, clicks the third tab and keeps the view of the
 * fragment tagged "APP". Each test then waits for the asynchronous load. They check the grouping
 * into one titled grid per department, tile size and clicks, and a reload after the view is
 * rebuilt. They also check the prompt for an empty or failed list.
 */
package com.talnetec.ixvaren.oa;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.MainScreenSupport;
import com.talnetec.ixvaren.util.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apps tab through the main screen, with the open platform's apps from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {
    /**
     * Apps are registered under an app key, and only apps under this key are expected on the tab.
     */
    private static final String APP_KEY = "13fd10a4-f323-446a-885d-7133e78c153c";
    private MainScreenSupport s;
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
    }

    @After
    public void tearDown() {
        // openTab saves the open-platform token through OPAuthService, so it is cleared here
        // before the next test.
        OPAuthService.clearAuthInfo();
        s.close();
    }

    /** The user signed in (and at the open platform if asked), the apps tab shown. */
    private void openTab(int userId, boolean opSignedIn) throws Exception {
        s.signIn(userId);
        if (opSignedIn) {
            OPAuthService.saveAuthInfo(new OPAuthInfo(s.server.state.grantOpToken(userId)));
        }
        main = s.main();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentByTag("APP").getView();
    }

    private String prompt() {
        return ((TextView) tab.findViewById(R.id.tv_prompt_app)).getText().toString();
    }

    @Test
    public void departmentsGiveTitledGridsWhoseTilesOpenTheirPages() throws Exception {
        s.server.state.addOpApp(APP_KEY, "请假", "学工处", "http://127.0.0.1:8090/leave", "2024-03-01 08:00:00");
        s.server.state.addOpApp(APP_KEY, "课表", "教务处", "http://127.0.0.1:8090/timetable", "2024-03-01 08:00:00");
        s.server.state.addOpApp(APP_KEY, "成绩", "教务处", "http://127.0.0.1:8090/score", "2024-03-02 08:00:00");
        // The app under another key is the one that must not show, which leaves three tiles in two
        // departments.
        s.server.state.addOpApp("another-key", "门禁", "保卫处", "http://127.0.0.1:8090/door", "2024-03-02 08:00:00");
        openTab(s.me, true);
        final LinearLayout container = tab.findViewById(R.id.ll_app_container);
        // Loading is asynchronous, so the test polls until both department groups exist.
        waitUntil(() -> container.getChildCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_prompt_app).getVisibility());
        Map<String, GridView> grids = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            View group = container.getChildAt(i);
            // Grids are keyed by their department title because the order of the groups is not
            // asserted.
            grids.put(((TextView) group.findViewById(R.id.tv_category_name)).getText().toString(), (GridView) group.findViewById(R.id.gv_app));
        }
        assertEquals(1, grids.get("学工处").getAdapter().getCount());
        GridView gv = grids.get("教务处");
        assertEquals(2, gv.getAdapter().getCount());

        // getView builds tile 1 of the 教务处 grid outside the grid so its fields and layout can be
        // read.
        View tile = gv.getAdapter().getView(1, null, gv);
        assertEquals("成绩", ((TextView) tile.findViewById(R.id.tv_app_name)).getText().toString());
        // The tile's content is a quarter of the screen width tall; for example, 1080 pixels wide
        // gives 270.
        assertEquals(App.getScreenWidth() / 4, tile.findViewById(R.id.ll_content).getLayoutParams().height);
        tile.performClick();
        // The tile click starts WebActivity with the app's URL and name as extras.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/score", web.getStringExtra("url"));
        assertEquals("成绩", web.getStringExtra("title"));

        // The kept fragment's view built again loads the list again, without doubling the tiles.
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("APP");
        // Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
        // fragment itself.
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        LinearLayout again = f.getView().findViewById(R.id.ll_app_container);
        waitUntil(() -> again.getChildCount() == 2);
        int tiles = 0;
        for (int i = 0; i < 2; i++) {
            tiles += ((GridView) again.getChildAt(i).findViewById(R.id.gv_app)).getAdapter().getCount();
        }
        // Two groups holding 1 + 2 tiles; a reload that appended to the old list would give twice
        // as many.
        assertEquals(3, tiles);
    }

    @Test
    public void userThreeSkipsUndatedAppsAndSeesNone() throws Exception {
        // Adding 李四 first makes the next user get id 3, as the assertion checks.
        s.server.state.addUser("2024002", "李四", "pw");
        int third = s.server.state.addUser("2024003", "王五", "pw").get("id").getAsInt();
        assertEquals(3, third);
        // This app has an all-zero date, and the test expects it to be skipped so that the tab
        // shows the no-apps prompt.
        s.server.state.addOpApp(APP_KEY, "旧应用", "信息中心", "http://127.0.0.1:8090/old", "0000-00-00 00:00:00");
        openTab(third, true);
        waitUntil(() -> "暂无应用".equals(prompt()));
        assertEquals(0, ((ViewGroup) tab.findViewById(R.id.ll_app_container)).getChildCount());
    }

    @Test
    public void failedLoadSaysSo() throws Exception {
        // No open-platform token is saved, and the test expects the load to fail and the failure
        // prompt to show.
        openTab(s.me, false);
        waitUntil(() -> "应用列表加载失败！".equals(prompt()));
    }
}
