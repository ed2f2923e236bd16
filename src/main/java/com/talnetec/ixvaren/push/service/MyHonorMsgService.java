/*
 * Honor push service that forwards each new token as a successful PushRegisterEvent for the
 * "honor" brand on the default EventBus, and only logs the data of received messages.
 */
package com.talnetec.ixvaren.push.service;

import cn.ixvaren.android.utils.LogUtil;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.utils.PushUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 荣耀推送消息服务类
 */
public class MyHonorMsgService extends HonorMessageService {

    private static final String TAG = "Tekkaman_Push_Honor";

    /**
     * token送达回调，获取到的push_id会送达该回调中
     */
    @Override
    public void onNewToken(String newToken) {
        // The token is passed unchanged as the push id; no null or empty check is made here.
        PushRegisterEvent event = new PushRegisterEvent(PushUtils.Brand.HONOR.getValue(),
                true, "", newToken, "在服务的回调中获取的PUSH_ID");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        LogUtil.e(TAG, "HONOR_PUSH_MESSAGE_ARRIVED = " + msg.getData());
    }
}
