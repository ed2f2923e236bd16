// Stand-in for the RTMP client library's byte buffer (com.quanoria.io.ByteArray): holds the bytes
// of one media frame.
package com.quanoria.io;

public class ByteArray
{
    private final byte[] mBytes;

    public ByteArray(byte[] bytes)
    {
        mBytes = bytes;
    }

    public byte[] getBytes()
    {
        return mBytes;
    }
}
