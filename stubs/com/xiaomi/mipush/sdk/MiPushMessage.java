// Stand-in for the Xiaomi push SDK's MiPushMessage (a pass-through or notification message).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
