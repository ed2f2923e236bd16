// Stand-in for the RTMP client library's microphone interface (com.quanoria.uv.client): an audio
// source that a NetStream publishes once attached.
package com.quanoria.uv.client;

public interface IMicrophone
{
    void setNetStream(NetStream stream);
}
