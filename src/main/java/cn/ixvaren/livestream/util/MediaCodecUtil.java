/*
 * Picks the raw input color format for a MediaCodec encoder from the formats the codec lists for a
 * MIME type.
 */
package cn.ixvaren.livestream.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;

public class MediaCodecUtil {

    /**
     * @return the first YUV 4:2:0 input format the codec takes for mimeType: planar (I420) or
     * semi-planar (NV12), the two the encoders convert camera frames to
     */
    public static int determineColorFormat(MediaCodec codec, String mimeType) {
        int[] formats = codec.getCodecInfo().getCapabilitiesForType(mimeType).colorFormats;
        // The codec's own list order decides, and the first match wins: for {Planar, SemiPlanar},
        // Planar is returned.
        for (int format : formats) {
            if (isColorFormatSemiPlanar(format) || isColorFormatPlanar(format)) {
                return format;
            }
        }
        // Only the five constants below are accepted; a codec that lists none of them ends in this
        // exception.
        throw new IllegalStateException("No YUV420 input format in " + codec.getName() + " for " + mimeType);
    }

    /**
     * Three constants count as semi-planar here.
     */
    public static boolean isColorFormatSemiPlanar(int colorFormat) {
        return colorFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                || colorFormat == CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                || colorFormat == CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
    }

    private static boolean isColorFormatPlanar(int colorFormat) {
        return colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar
                || colorFormat == CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
    }
}
