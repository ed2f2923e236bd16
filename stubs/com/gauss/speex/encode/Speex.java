// Stand-in for the Speex codec's JNI wrapper (com.gauss.speex.encode.Speex), a native library that
// no registry serves. It does not compress like Speex: each output byte is the high byte of one
// sample, as many as fit in the output buffer.
package com.gauss.speex.encode;

public class Speex
{
    /** The stand-in has no quality settings to apply. */
    public void open(int compression)
    {
    }

    /**
     * @return the number of bytes written to encoded
     */
    public int encode(short[] lin, int offset, byte[] encoded, int size)
    {
        int count = Math.min(size, encoded.length);
        for (int i = 0; i < count; i++)
        {
            encoded[i] = (byte) (lin[offset + i] >> 8);
        }
        return count;
    }

    public void close()
    {
    }
}
