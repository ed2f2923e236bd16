// Stand-in for the Meizu push SDK's SubAliasStatus: the answer to PushManager.subScribeAlias.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {

    private final String pushId;
    private final String alias;

    public SubAliasStatus(String pushId, String alias) {
        this.pushId = pushId;
        this.alias = alias;
    }

    public String getPushId() {
        return pushId;
    }

    public String getAlias() {
        return alias;
    }
}
