/*
 * Runs a full publish cycle of LiveStreamManagerCust against a local RtmpServer. Devices are
 * faked, the manager is wired to a SurfaceView and an RtmpConfig in Record mode, and it is
 * started. Once the first audio message reaches the server, about one second of synthetic preview
 * frames is pushed into the camera capturer by hand. An RtmpStreamMonitor then queries the stream
 * for the same config, the manager is shut down, and the server-side messages and the FLV
 * recording are printed. Two CountDownLatches block the test thread until the listener and monitor
 * callbacks have fired, so the steps must keep this order.
 */
package cn.ixvaren.livestream;

import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;
import android.view.SurfaceView;

import cn.ixvaren.livestream.capture.impl.VideoCapturer;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStatus;
import cn.ixvaren.livestream.remote.RtmpStreamMonitor;

import com.quanoria.uv.client.RtmpIo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import replacement.rtmp.RtmpServer;

/**
 * Example: LiveStreamManagerCust publishes the front camera and the mic to the replacement RTMP
 * server for about a second, recording to an FLV file; prints the statuses and what the server got.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamExample
{
    @Test
    public void run() throws Exception
    {
        // Called before the manager or the view exists, so everything built afterwards runs
        // against the installed fake devices.
        FakeDevices.install();
        File records = new File("target/example-records");
        // Port 0 lets the server pick a free port, which getPort then reports for the URL;
        // recordings are written under target/example-records.
        RtmpServer server = new RtmpServer(0, records).start();
        String url = "rtmp://127.0.0.1:" + server.getPort() + "/live";
        System.out.println("server: " + url);

        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        LiveStreamManagerCust manager = new LiveStreamManagerCust();
        // Counted down only in onLiveStreamStop, so the await after shutdown blocks until the
        // manager reports that it has stopped.
        final CountDownLatch stopped = new CountDownLatch(1);
        manager.setLiveStreamListener(new LiveStreamListener()
        {
            @Override
            public void onLiveStreamConnecting(RtmpStatus status, int attempt)
            {
                System.out.println("status: " + status + ", attempt " + attempt);
            }

            @Override
            public void onLiveStreamStart()
            {
                System.out.println("status: Ready, streaming");
            }

            @Override
            public void onLiveStreamStop(RtmpStatus status)
            {
                System.out.println("status: stopped, " + status);
                stopped.countDown();
            }
        });
        manager.init(view, 1, Surface.ROTATION_0);
        RtmpConfig config = new RtmpConfig();
        config.setRtmpUrl(url);
        config.setPublishName("example");
        config.setStreamMode(RtmpConfig.StreamMode.Record);
        config.setRecordName("example-record");
        manager.setConfig(config);
        manager.getCapturerController().startCapture();
        // Each callback registered on the shadow's fake surface holder is sent surfaceCreated by
        // hand, after startCapture and before start.
        shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(view.getHolder()));
        manager.start();
        // encoding runs once the first mic frame reaches the server
        FakeDevices.await(() -> server.getStream("example") != null && !server.getStream("example").messages(RtmpIo.TYPE_AUDIO).isEmpty());
        // The cast expects getVideoCapturer to return a VideoCapturer; frames go straight to its
        // onPreviewFrame with a null Camera, as a preview callback would deliver them.
        VideoCapturer camera = (VideoCapturer) manager.getVideoCapturer();
        // FRAME_RATE frames spaced 1000 / FRAME_RATE + 5 ms apart make a little over a second of
        // video; if FRAME_RATE were 25, each gap would be 40 + 5 = 45 ms.
        for (int i = 0; i < LiveStreamManagerCust.FRAME_RATE; i++)
        {
            camera.onPreviewFrame(FakeDevices.frame(640, 480, i), null);
            Thread.sleep(1000 / LiveStreamManagerCust.FRAME_RATE + 5);
        }

        RtmpStreamMonitor monitor = new RtmpStreamMonitor();
        monitor.setConfig(config);
        // Both callbacks count down, so the await returns after success and after failure alike.
        final CountDownLatch answered = new CountDownLatch(1);
        monitor.getStream(new RtmpStreamMonitor.RtmpStreamGetCallback()
        {
            @Override
            public void onStreamGetResult(Map<String, Object> map)
            {
                System.out.println("streamMonitor.getStream: " + map);
                answered.countDown();
            }

            @Override
            public void onRemoteCallFailed(String code, String description)
            {
                System.out.println("streamMonitor.getStream failed: " + code);
                answered.countDown();
            }
        });
        answered.await();

        // Shutdown is followed by waiting on stopped and then polling until the server's stream is
        // no longer publishing, so the counts read below are final.
        manager.shutdown();
        stopped.await();
        RtmpServer.Stream stream = server.getStream("example");
        FakeDevices.await(() -> !stream.publishing);
        System.out.println("server received " + stream.messages(RtmpIo.TYPE_VIDEO).size() + " video and " + stream.messages(RtmpIo.TYPE_AUDIO).size()
                + " audio messages");
        // subList(0, 4) needs at least four video messages; with fewer it throws
        // IndexOutOfBoundsException.
        for (RtmpIo.Message m : stream.messages(RtmpIo.TYPE_VIDEO).subList(0, 4))
        {
            System.out.println("  video at " + m.timestamp + " ms: " + hex(m.body));
        }
        // get(0) relies on the audio list being non-empty, which the earlier await already
        // ensured.
        RtmpIo.Message audio = stream.messages(RtmpIo.TYPE_AUDIO).get(0);
        System.out.println("  audio at " + audio.timestamp + " ms: " + hex(audio.body));
        File flv = new File(records, "example-record.flv");
        System.out.println("recording: " + flv + ", " + flv.length() + " bytes");
        server.stop();
    }

    /**
     * Formats at most the first 16 bytes as two-digit hex with spaces between them, and adds the
     * full length for longer bodies. For example, {1, 2, 3} prints "01 02 03" with the trailing
     * space trimmed, while a 20-byte body prints 16 pairs then "... (20 bytes)".
     */
    private static String hex(byte[] body)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < body.length && i < 16; i++)
        {
            // A Byte argument to %x is formatted as its unsigned 8-bit value, so -1 prints as
            // "ff", not as a long run of f's.
            sb.append(String.format("%02x ", body[i]));
        }
        return sb.append(body.length > 16 ? "... (" + body.length + " bytes)" : "").toString().trim();
    }
}
