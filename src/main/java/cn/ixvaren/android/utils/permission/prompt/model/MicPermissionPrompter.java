/*
 * Describes the microphone permission group: it defaults to a Chinese name and reason and pairs
 * the microphone icon with the single RECORD_AUDIO permission.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import android.Manifest;

import cn.ixvaren.R;

public class MicPermissionPrompter extends BasePermissionPrompter
{
    public MicPermissionPrompter()
    {
        this("录音", "进行通话或本地录音");
    }

    public MicPermissionPrompter(final String permissionName,
            final String requestPermissionReason)
    {
        // Uses the single-permission base constructor, which wraps RECORD_AUDIO in a new list.
        super(permissionName, requestPermissionReason, R.drawable.permission_icon_mike, Manifest.permission.RECORD_AUDIO);
    }
}
