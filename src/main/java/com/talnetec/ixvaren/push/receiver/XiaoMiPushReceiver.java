/*
 * Receives Xiaomi push SDK callbacks. Message arrival, clicks and command results are only logged.
 * The registration result is turned into a PushRegisterEvent for the "xiaomi" brand and posted on
 * the default EventBus. Every branch of the registration handler posts exactly one event, success
 * or failure, so subscribers always learn the outcome.
 */
package com.talnetec.ixvaren.push.receiver;

import android.content.Context;

import cn.ixvaren.android.utils.LogUtil;

import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.utils.PushUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 小米推送消息接收器
 * 继承该类后可以监听到
 * 1、设备push_id获取的回调，onReceiveRegisterResult
 * 2、对消息点击处理的回调，onNotificationMessageClicked
 * 3、透传消息
 * 4、通知推送消息
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "Tekkaman_Push_Xiao_Mi";

    /**
     * 小米手机透传消息到达的回调
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(TAG, "小米透传消息到达 = " + miPushMessage.toString());
    }

    /**
     * 小米通知消息被点击的事件
     * 当小米手机收到通知消息时并且点击了那条通知时，就会回调该方法
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(TAG, "小米通知消息被点击 = " + miPushMessage.toString());
    }

    /**
     * 小米手机通知消息到达的回调
     * 当小米手机收到一条通知消息时，就会回调该方法
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(TAG, "小米通知消息到达 = " + miPushMessage.toString());
    }

    /**
     * 小米手机的onCommandResult方法，只记录日志
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtil.e(TAG, "小米onCommandResult方法被调用 = " + miPushCommandMessage.toString());
    }

    /**
     * 注册结果回调，结果码为0代表成功获取到设备push_id
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtil.e(TAG, "小米onReceiveRegisterResult方法被调用 = " + miPushCommandMessage.toString());

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument is taken as the registration id. With a null or empty
        // argument list cmdArg stays null, so a successful event would carry a null push id.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Putting the constant first keeps a null command from throwing and sends it to the
        // failure branch below.
        if ("register".equals(command)) {
            // Result code 0 means success. Any other value becomes a failure event whose error
            // text joins the code and the SDK reason; for example, code 1 gives "error_code = 1
            // reason = ..." and an empty push id.
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtil.e(TAG, "小米设备注册成功，RegId = " + cmdArg);

                PushRegisterEvent event = new PushRegisterEvent(PushUtils.Brand.XIAO_MI.getValue(),
                        true, "", cmdArg, "在服务的回调中获取的PUSH_ID");
                EventBus.getDefault().post(event);

            } else {
                PushRegisterEvent event = new PushRegisterEvent(PushUtils.Brand.XIAO_MI.getValue(),
                        false, "error_code = " + miPushCommandMessage.getResultCode() +
                        " reason = " + miPushCommandMessage.getReason(), "", "在服务的回调中获取的PUSH_ID失败");
                EventBus.getDefault().post(event);
            }
        } else {
            // A result for any other command is also reported as a registration failure, with the
            // SDK reason as the error text and an empty push id.
            LogUtil.e(TAG, "小米设备注册失败, 原因 = " + miPushCommandMessage.getReason());

            PushRegisterEvent event = new PushRegisterEvent(PushUtils.Brand.XIAO_MI.getValue(),
                    false, miPushCommandMessage.getReason(), "", "在服务的回调中获取的PUSH_ID失败");
            EventBus.getDefault().post(event);
        }
    }
}
