/*
 * Builds a Robolectric activity and asks PermissionPromptUtil.prompt for a dialog that lists a
 * camera prompter and a file-system prompter. It then reads the dialog's title, list rows and two
 * button labels back out of the view tree and prints them.
 */
package cn.ixvaren.android.utils.permission.prompt;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.permission.prompt.model.CameraPermissionPrompter;
import cn.ixvaren.android.utils.permission.prompt.model.FileSystemPermissionPrompter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Example: an activity hands two prompters to PermissionPromptUtil.prompt and prints the dialog's rows. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPromptExample
{
    @Test
    public void run()
    {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The returned dialog is queried directly below, and d.isShowing() on the next line
        // reports whether prompt has already shown it.
        PermissionPromptDialog d = PermissionPromptUtil.prompt(act, "请开启以下权限", Arrays.asList(new CameraPermissionPrompter(), new FileSystemPermissionPrompter()), null);
        System.out.println("dialog: " + ((TextView) d.findViewById(R.id.tv_dialog_title)).getText() + " (showing " + d.isShowing() + ")");
        ListView lv = d.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
        {
            // Each row is requested from the adapter with a null convertView, so a fresh row is
            // inflated and printed even if the ListView never lays its rows out.
            View row = lv.getAdapter().getView(i, null, lv);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.tv_title)).getText() + " - " + ((TextView) row.findViewById(R.id.tv_message)).getText());
        }
        System.out.println("buttons: " + ((TextView) d.findViewById(R.id.tv_close)).getText() + " / " + ((TextView) d.findViewById(R.id.tv_goto_app_info)).getText());
    }
}
