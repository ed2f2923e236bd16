// Stand-in for the Meizu push SDK's SubTagsStatus (tag subscription answer; nothing here subscribes tags).
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
}
