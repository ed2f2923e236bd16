// Stand-in for the RTMP client library's camera base (com.quanoria.uv.client.camera): hands the
// subclass's encoded video frames to the NetStream it is attached to.
package com.quanoria.uv.client.camera;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.NetStream;
import com.quanoria.uv.stream.support.MediaDataByteArray;

public abstract class AbstractCamera implements ICamera
{
    private volatile NetStream mNetStream;

    @Override
    public void setNetStream(NetStream stream)
    {
        mNetStream = stream;
    }

    protected void fireOnVideoData(MediaDataByteArray data)
    {
        NetStream stream = mNetStream;
        if (stream != null)
        {
            stream.sendVideo(data);
        }
    }
}
