package com.talnetec.ixvaren.push.service;

import com.heytap.msp.push.service.DataMessageCallbackService;

/**
 * OPPO推送消息服务类1
 * 消息以DataMessage形式下发
 */
public class MyOppoMsgService1 extends DataMessageCallbackService {
}
