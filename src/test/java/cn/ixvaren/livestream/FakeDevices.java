package cn.ixvaren.livestream;

import android.hardware.Camera.CameraInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import cn.ixvaren.livestream.remote.RtmpStatus;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone as Robolectric plays it for the tests and the example: a back camera (id 0) and a
 * front one (id 1) with 640x480 previews, a mic that hears a steady sample 0x1234 in 20 ms reads,
 * and an H.264 encoder whose first output is SPS+PPS, then an IDR slice and P slices, each slice
 * carrying the first 4 bytes of its input frame.
 */
public class FakeDevices
{
    public static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0xab, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    /** The FLV body VideoFrameAvcRtmpEncoder makes of SPS_PPS: an AVC sequence header. */
    public static final byte[] SEQUENCE_HEADER = {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1e, (byte) 0xff, (byte) 0xe1, 0, 5, 0x67, 0x42, 0, 0x1e, (byte) 0xab,
            1, 0, 4, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    public static void install()
    {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 1024, new ShadowMediaCodec.CodecConfig.Codec()
        {
            int mCount;

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags)
            {
                mCount = 0;
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out)
            {
                if (mCount++ == 0)
                {
                    out.put(SPS_PPS);
                    return;
                }
                out.put(new byte[] {0, 0, 0, 1, (byte) (mCount == 2 ? 0x65 : 0x41)});
                byte[] head = new byte[4];
                in.get(head);
                out.put(head);
            }
        }));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
            {
                sleep(20);
                int n = Math.min(size, 640);
                for (int i = 0; i + 1 < n; i += 2)
                {
                    data[offset + i] = 0x34;
                    data[offset + i + 1] = 0x12;
                }
                return n;
            }
        });
    }

    private static void addCamera(int id, int facing, int orientation)
    {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** An NV21 frame with every luma byte y and grey chroma. */
    public static byte[] frame(int width, int height, int y)
    {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) y);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        return frame;
    }

    public static void await(BooleanSupplier condition)
    {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); sleep(10))
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
    }

    static void sleep(long millis)
    {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }

    /** Keeps what a LiveStreamListener hears as "Connecting 1", "Start", "Stop Disconnected_Closed", ... */
    public static class Events implements LiveStreamListener
    {
        public final List<String> list = new CopyOnWriteArrayList<>();

        public void onLiveStreamConnecting(RtmpStatus status, int attempt) { list.add(status + " " + attempt); }

        public void onLiveStreamStart() { list.add("Start"); }

        public void onLiveStreamStop(RtmpStatus status) { list.add("Stop " + status); }

        public boolean stopped() { return list.stream().anyMatch(e -> e.startsWith("Stop")); }
    }
}
