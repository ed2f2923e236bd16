// Stand-in for the RTMP client library's camera interface (com.quanoria.uv.client): a video source
// that a NetStream publishes once attached.
package com.quanoria.uv.client;

public interface ICamera
{
    void setNetStream(NetStream stream);
}
