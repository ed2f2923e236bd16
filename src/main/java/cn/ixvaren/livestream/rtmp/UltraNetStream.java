package cn.ixvaren.livestream.rtmp;

import com.quanoria.uv.client.NetStream;

/**
 * The library's RTMP stream, created over an UltraNetConnection.
 */
public class UltraNetStream extends NetStream {

    public UltraNetStream(UltraNetConnection connection) {
        super(connection);
    }
}
