package com.talnetec.ixvaren.push.receiver;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo推送消息回调监听
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {
}
