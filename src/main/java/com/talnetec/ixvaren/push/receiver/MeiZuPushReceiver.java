/*
 * Receives Meizu push SDK callbacks and turns the registration result into a PushRegisterEvent for
 * the "meizu" brand, posted on the default EventBus. Switch and alias status are only logged.
 * Notification arrival and clicks go to the superclass unchanged, and unregister and tag results
 * are ignored.
 */
package com.talnetec.ixvaren.push.receiver;

import android.content.Context;

import cn.ixvaren.android.utils.LogUtil;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.utils.PushUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 魅族推送消息接收器
 */
public class MeiZuPushReceiver extends MzPushMessageReceiver {

    /**
     * Log tag shared by every log call in this receiver.
     */
    private static final String TAG = "Tekkaman_Push_MEI_ZU";

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Records the raw code, message and push id before the event is built.
        LogUtil.e(TAG, "code = " + registerStatus.getCode() +
                " message = " + registerStatus.message + " 【push_id】 = " + registerStatus.getPushId());

        // The event is always flagged as successful with an empty error text and carries whatever
        // push id the status holds; the last argument is a fixed description of where the id came
        // from.
        PushRegisterEvent event = new PushRegisterEvent(PushUtils.Brand.MEI_ZU.getValue(),
                true, "", registerStatus.getPushId(), "在服务的回调中获取的PUSH_ID");
        // Posting on the default bus reaches any registered subscriber, such as a BaseActivity
        // subclass whose needRegisterEventBus returns true.
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        LogUtil.e(TAG, "检查开关状态 " +
                "通知开关：" + (pushSwitchStatus.isSwitchNotificationMessage() ? "开" : "关") +
                " 透传开关：" + (pushSwitchStatus.isSwitchThroughMessage() ? "开" : "关"));
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogUtil.e(TAG, "别名订阅回调" +
                " 别名：" + subAliasStatus.getAlias() +
                " pushID：" + subAliasStatus.getPushId() +
                " code：" + subAliasStatus.getCode());
    }

    /**
     * 通知栏消息被点击
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationClicked(context, mzPushMessage);
    }

    /**
     * 接收的通知栏消息
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationArrived(context, mzPushMessage);
    }
}
