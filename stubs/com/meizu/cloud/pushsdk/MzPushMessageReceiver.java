// Stand-in for the Meizu push SDK's MzPushMessageReceiver: the app's receiver gets the SDK's status
// broadcasts here, each handed to the callback of its kind.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    static final String KEY_STATUS = "status";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object status = intent.getSerializableExtra(KEY_STATUS);
        // Only register, switch and alias statuses are dispatched in this stub; the Meizu SDK's
        // receiver also calls onUnRegisterStatus, onSubTagsStatus and the notification callbacks.
        if (status instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) status);
        } else if (status instanceof PushSwitchStatus) {
            onPushStatus(context, (PushSwitchStatus) status);
        } else if (status instanceof SubAliasStatus) {
            onSubAliasStatus(context, (SubAliasStatus) status);
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }
}
