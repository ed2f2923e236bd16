// Stand-in for the Xiaomi push SDK's Region: the server region a registration goes to.
package com.xiaomi.channel.commonutils.android;

public enum Region {
    Global
}
