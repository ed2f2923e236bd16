package cn.ixvaren.livestream.util;

/**
 * Conversions of NV21 camera frames (Y plane, then interleaved V/U at half resolution) for the
 * encoders.
 */
public class VideoYUVUtil {

    /**
     * Turns an NV21 frame of width x height clockwise by rotate degrees into output; 90 and 270
     * give a height x width frame. temp is not needed: each pixel is copied once.
     *
     * @return false, leaving output untouched, unless rotate is 90, 180 or 270
     */
    public static boolean rotateYUV420(byte[] input, byte[] output, byte[] temp, int width, int height, int rotate) {
        if (rotate != 90 && rotate != 180 && rotate != 270) {
            return false;
        }
        rotatePlane(input, output, 0, width, height, rotate, 1);
        rotatePlane(input, output, width * height, width / 2, height / 2, rotate, 2);
        return true;
    }

    /**
     * Rotates a plane of w x h pixels of size bytes each, starting at offset in both arrays.
     */
    private static void rotatePlane(byte[] src, byte[] dst, int offset, int w, int h, int rotate, int size) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int d;
                if (rotate == 90) {
                    d = x * h + (h - 1 - y);
                } else if (rotate == 180) {
                    d = (h - 1 - y) * w + (w - 1 - x);
                } else {
                    d = (w - 1 - x) * h + y;
                }
                System.arraycopy(src, offset + (y * w + x) * size, dst, offset + d * size, size);
            }
        }
    }

    /**
     * NV21 to NV12: the same Y plane, then U/V pairs instead of V/U.
     */
    public static void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        int ySize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, ySize);
        for (int i = ySize; i + 1 < ySize * 3 / 2; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }

    /**
     * NV21 to I420: the same Y plane, then the whole U plane, then the whole V plane.
     */
    public static void NV21ToI420(byte[] nv21, byte[] i420, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(nv21, 0, i420, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            i420[ySize + i] = nv21[ySize + 2 * i + 1];
            i420[ySize + quarter + i] = nv21[ySize + 2 * i];
        }
    }
}
