package cn.ixvaren.livestream.rtmp;

import com.quanoria.uv.client.NetConnection;

/**
 * The library's RTMP connection.
 */
public class UltraNetConnection extends NetConnection {
}
