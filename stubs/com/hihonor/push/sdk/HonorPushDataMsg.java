// Stand-in for the Honor push SDK's HonorPushDataMsg: a data message's payload.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
