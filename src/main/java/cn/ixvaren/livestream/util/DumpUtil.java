package cn.ixvaren.livestream.util;

import android.util.Log;

public class DumpUtil {

    private static final int MAX_DUMP = 64;

    /**
     * Logs the length and the first bytes of data in hex, e.g. "sps(10): 67 42 00 1e ...".
     */
    public static void echoHex(String tag, String name, byte[] data) {
        if (data == null) {
            Log.v(tag, name + ": null");
            return;
        }
        StringBuilder sb = new StringBuilder(name).append('(').append(data.length).append("):");
        for (int i = 0; i < data.length && i < MAX_DUMP; i++) {
            sb.append(String.format(" %02x", data[i]));
        }
        if (data.length > MAX_DUMP) {
            sb.append(" ...");
        }
        Log.v(tag, sb.toString());
    }
}
