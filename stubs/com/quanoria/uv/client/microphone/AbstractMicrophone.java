// Stand-in for the RTMP client library's microphone base (com.quanoria.uv.client.microphone):
// hands the subclass's encoded audio frames to the NetStream it is attached to.
package com.quanoria.uv.client.microphone;

import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.client.NetStream;
import com.quanoria.uv.stream.support.MediaDataByteArray;

public abstract class AbstractMicrophone implements IMicrophone
{
    private volatile NetStream mNetStream;

    @Override
    public void setNetStream(NetStream stream)
    {
        mNetStream = stream;
    }

    protected void fireOnAudioData(MediaDataByteArray data)
    {
        NetStream stream = mNetStream;
        if (stream != null)
        {
            stream.sendAudio(data);
        }
    }
}
