// Stand-in for the RTMP client library's media frame (com.quanoria.uv.stream.support): the bytes
// of one audio or video message and its timestamp, in milliseconds since the previous frame of the
// same kind.
package com.quanoria.uv.stream.support;

import com.quanoria.io.ByteArray;

public class MediaDataByteArray
{
    private final int mTimestamp;
    private final ByteArray mData;

    public MediaDataByteArray(int timestamp, ByteArray data)
    {
        mTimestamp = timestamp;
        mData = data;
    }

    public int getTimestamp()
    {
        return mTimestamp;
    }

    public ByteArray getData()
    {
        return mData;
    }
}
