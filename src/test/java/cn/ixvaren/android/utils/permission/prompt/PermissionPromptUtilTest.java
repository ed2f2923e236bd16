/*
 * Robolectric tests of PermissionPromptUtil.prompt and the dialog it returns, which shows a title,
 * one list row per permission prompter, a close button and a button that opens this app's settings
 * page. Each test opens the dialog on a fresh activity and clicks its views. It then checks which
 * callback hooks ran, in the order recorded in calls, and whether an activity was started.
 */
package cn.ixvaren.android.utils.permission.prompt;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.permission.prompt.model.BasePermissionPrompter;
import cn.ixvaren.android.utils.permission.prompt.model.CameraPermissionPrompter;
import cn.ixvaren.android.utils.permission.prompt.model.MicPermissionPrompter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptUtilTest
{
    private Activity act;
    /**
     * Records "cancel" and "pre" in the order the dialog calls the hooks, so an empty list means
     * no hook ran.
     */
    private final List<String> calls = new ArrayList<>();
    private final PermissionPromptDialog.PermissionPromptDialogCallBack cb = new PermissionPromptDialog.PermissionPromptDialogCallBack()
    {
        @Override
        public void onCancel()
        {
            calls.add("cancel");
        }

        @Override
        public void onPreGotoAppInfo()
        {
            calls.add("pre");
        }
    };

    @Before
    public void setUp()
    {
        // A new activity that has been created, started and resumed for each test, so the dialog
        // can be shown on it.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the adapter's view for one row with no recycled view and reads the text of the child
     * with the given id, so the ListView need not be laid out.
     */
    private static String rowText(ListView lv, int position, int id)
    {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void dialogShowsTitleAndOneRowPerPrompter()
    {
        List<BasePermissionPrompter> prompters = Arrays.asList(new CameraPermissionPrompter(), new MicPermissionPrompter());
        PermissionPromptDialog d = PermissionPromptUtil.prompt(act, "需要权限", prompters, cb);
        assertTrue(d.isShowing());
        assertEquals("需要权限", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        ListView lv = d.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 must be the camera prompter; row 1 is only compared with the mic prompter's own
        // name.
        assertEquals("相机", rowText(lv, 0, R.id.tv_title));
        assertEquals("拍摄照片和录制视频", rowText(lv, 0, R.id.tv_message));
        assertEquals(prompters.get(1).getPermissionName(), rowText(lv, 1, R.id.tv_title));
        // Three quarters of the screen wide.
        int screenW = act.getResources().getDisplayMetrics().widthPixels;
        // For example, a 480-pixel-wide screen gives 480 * 3 / 4 = 360, and integer division drops
        // any remainder.
        assertEquals(screenW * 3 / 4, d.findViewById(R.id.ll_content).getLayoutParams().width);
    }

    @Test
    public void singlePrompterIsOneRowAndDialogIsNotCancelable()
    {
        PermissionPromptDialog d = PermissionPromptUtil.prompt(act, "t", new CameraPermissionPrompter(), cb);
        assertEquals(1, ((ListView) d.findViewById(R.id.lv)).getAdapter().getCount());
        // Idling the main looper lets any posted dismissal run before the checks, so a dialog that
        // is still showing proves that back is ignored.
        d.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(d.isShowing());
        // Back counts as neither cancel nor going to settings.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void closeButtonCancels()
    {
        PermissionPromptDialog d = PermissionPromptUtil.prompt(act, "t", new CameraPermissionPrompter(), cb);
        d.findViewById(R.id.tv_close).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("cancel"), calls);
        // Closing runs only onCancel and starts no activity.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void gotoAppInfoCallsBackThenOpensSettingsOfThisApp()
    {
        PermissionPromptDialog d = PermissionPromptUtil.prompt(act, "t", new CameraPermissionPrompter(), cb);
        d.findViewById(R.id.tv_goto_app_info).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("pre"), calls);
        // The intent is read from the application's shadow; its data must be a package: URI that
        // names this app's own package.
        Intent i = shadowOf(act.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + act.getPackageName(), i.getData().toString());
    }

    @Test
    public void nullCallbackIsAllowed()
    {
        // With a null callback the close button must still dismiss the dialog without throwing.
        PermissionPromptDialog d = PermissionPromptUtil.prompt(act, "t", new CameraPermissionPrompter(), null);
        d.findViewById(R.id.tv_close).performClick();
        assertFalse(d.isShowing());
    }
}
