/*
 * Huawei push service that publishes each new token as a successful PushRegisterEvent for the
 * "huawei" brand on the default EventBus.
 */
package com.talnetec.ixvaren.push.service;

import android.os.Bundle;

import com.huawei.hms.push.HmsMessageService;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.utils.PushUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 华为推送消息服务
 */
public class MyHuaWeiMsgService extends HmsMessageService {

    @Override
    public void onNewToken(String token, Bundle bundle) {
        // The Bundle argument is not read; only the token is passed on.
        PushRegisterEvent event = new PushRegisterEvent(PushUtils.Brand.HUA_WEI.getValue(),
                true, "", token, "在服务的回调中获取的PUSH_ID");
        EventBus.getDefault().post(event);
    }

    private void refreshedTokenToServer(String token) {

    }
}
