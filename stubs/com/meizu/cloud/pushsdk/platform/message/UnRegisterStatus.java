// Stand-in for the Meizu push SDK's UnRegisterStatus (unregister answer; nothing here unregisters).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
}
