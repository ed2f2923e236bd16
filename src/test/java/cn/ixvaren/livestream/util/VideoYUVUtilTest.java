/*
 * Checks VideoYUVUtil's NV21 rotation and format conversions on one 4x2 frame whose bytes are all
 * distinct, so each output position shows where each input byte went.
 */
package cn.ixvaren.livestream.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VideoYUVUtilTest
{
    /** A 4x2 NV21 frame: luma rows 1 2 3 4 / 5 6 7 8, then V/U pairs (10, 11) and (12, 13). */
    private static final byte[] NV21 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13};

    private static byte[] rotate(int degrees)
    {
        byte[] out = new byte[NV21.length];
        // The third array is scratch space the size of the frame; true means the rotation was
        // done.
        assertTrue(VideoYUVUtil.rotateYUV420(NV21, out, new byte[NV21.length], 4, 2, degrees));
        return out;
    }

    @Test
    public void rotatesLumaAndChromaPairsClockwise()
    {
        // At 90 degrees each output row reads a column from bottom to top (5 1, 6 2, ...); the two
        // chroma pairs keep their order at 90 degrees and swap at 180 and 270, each pair staying V
        // then U.
        assertArrayEquals(new byte[] {5, 1, 6, 2, 7, 3, 8, 4, 10, 11, 12, 13}, rotate(90));
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1, 12, 13, 10, 11}, rotate(180));
        assertArrayEquals(new byte[] {4, 8, 3, 7, 2, 6, 1, 5, 12, 13, 10, 11}, rotate(270));
        byte[] untouched = new byte[NV21.length];
        // Zero degrees returns false, leaves the output untouched and accepts a null scratch
        // buffer.
        assertFalse(VideoYUVUtil.rotateYUV420(NV21, untouched, null, 4, 2, 0));
        assertArrayEquals(new byte[NV21.length], untouched);
    }

    @Test
    public void convertsNV21ToNV12AndI420()
    {
        byte[] out = new byte[NV21.length];
        VideoYUVUtil.NV21ToNV12(NV21, out, 4, 2);
        // NV12 swaps each V/U pair to U/V, while I420 puts both U bytes (11, 13) before both V
        // bytes (10, 12).
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 11, 10, 13, 12}, out);
        VideoYUVUtil.NV21ToI420(NV21, out, 4, 2);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 11, 13, 10, 12}, out);
    }
}
