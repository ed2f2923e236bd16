package com.talnetec.ixvaren.push.service;

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

/**
 * OPPO推送消息服务类2
 */
public class MyOppoMsgService2 extends CompatibleDataMessageCallbackService {
}
