/*
 * Builds a PermissionPromptDialog, shows it right away and returns it, so the caller can dismiss
 * it later or keep a reference to it. One overload wraps a single prompter in a new list, and the
 * other passes the caller's list through as it is.
 */
package cn.ixvaren.android.utils.permission.prompt;

import android.app.Activity;

import cn.ixvaren.android.utils.permission.prompt.model.BasePermissionPrompter;

import java.util.ArrayList;
import java.util.List;

public class PermissionPromptUtil
{
    public static PermissionPromptDialog prompt(final Activity act,
            final String title,
            final BasePermissionPrompter prompter,
            final PermissionPromptDialog.PermissionPromptDialogCallBack cb)
    {
        // A fresh one-element list is made here, so the dialog never holds a list owned by the
        // caller.
        List<BasePermissionPrompter> prompters = new ArrayList<>();
        prompters.add(prompter);
        PermissionPromptDialog ppd = new PermissionPromptDialog(act, title, prompters, cb);
        ppd.show();
        return ppd;
    }

    /**
     * The dialog keeps this list reference, so any change to the list can affect the rows it
     * shows.
     */
    public static PermissionPromptDialog prompt(final Activity act,
            final String title,
            final List<BasePermissionPrompter> prompters,
            final PermissionPromptDialog.PermissionPromptDialogCallBack cb)
    {
        PermissionPromptDialog ppd = new PermissionPromptDialog(act, title, prompters, cb);
        ppd.show();
        return ppd;
    }
}
