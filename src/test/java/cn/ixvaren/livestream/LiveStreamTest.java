/*
 * End-to-end Robolectric tests of the live-stream stack. FakeDevices supplies the cameras, the mic
 * and the H.264 encoder, and an RtmpServer on a free local port writes recordings into a temporary
 * folder. Several tests drive LiveStreamManager or LiveStreamManagerCust against that server,
 * record listener events as strings through FakeDevices.Events and inspect the RTMP messages the
 * server stored for each stream name. Others test the encoders, the capturers, the stream monitor,
 * the environment check and the failure paths directly. Delivery is asynchronous, so checks on the
 * server or on events go through FakeDevices.await, which polls for up to ten seconds.
 */
package cn.ixvaren.livestream;

import static cn.ixvaren.livestream.FakeDevices.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.SurfaceView;

import cn.ixvaren.livestream.capture.impl.AudioCapturer;
import cn.ixvaren.livestream.capture.impl.VideoCapturer;
import cn.ixvaren.livestream.encode.FrameEncodeProcess;
import cn.ixvaren.livestream.encode.impl.AudioFrameAacEncoder;
import cn.ixvaren.livestream.encode.impl.FrameCustomOutput;
import cn.ixvaren.livestream.encode.impl.VideoFrameAvcRtmpEncoder;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStreamMonitor;

import com.quanoria.uv.client.RtmpIo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import replacement.rtmp.RtmpServer;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RtmpServer server;

    @Before
    public void setUp() throws Exception
    {
        // The fakes must be registered before any manager opens a camera, codec or mic; port 0
        // lets the system pick a free port, which config reads back through getPort.
        FakeDevices.install();
        server = new RtmpServer(0, tmp.getRoot()).start();
    }

    @After
    public void tearDown() throws Exception
    {
        // Stops the server after each test so every test starts with a fresh server.
        server.stop();
    }

    private RtmpConfig config(String name)
    {
        RtmpConfig config = new RtmpConfig();
        // Every publish URL points at the local server's "live" application; the stream name is
        // set separately.
        config.setRtmpUrl("rtmp://127.0.0.1:" + server.getPort() + "/live");
        config.setPublishName(name);
        return config;
    }

    private FakeDevices.Events start(LiveStreamManager manager, RtmpConfig config)
    {
        FakeDevices.Events events = new FakeDevices.Events();
        // The listener is set before start so the first Connecting event is recorded.
        manager.setLiveStreamListener(events);
        manager.start(config);
        return events;
    }

    /** The app's composition, capturing from the front camera (its surface created) and the mic. */
    private static LiveStreamManagerCust capturingManager()
    {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        LiveStreamManagerCust manager = new LiveStreamManagerCust();
        // Camera id 1 is the fake front camera.
        manager.init(view, 1, Surface.ROTATION_0);
        manager.getCapturerController().startCapture();
        // Robolectric's fake holder does not create a surface itself, so surfaceCreated is fired
        // by hand on each registered callback, as a real view would do once shown.
        shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(view.getHolder()));
        return manager;
    }

    @Test
    public void publishesCameraAndMicAndRecordsUntilShutdown() throws Exception
    {
        LiveStreamManagerCust manager = capturingManager();
        RtmpConfig config = config("class1");
        // Record mode with a record name makes the server also write class1-rec.flv into tmp,
        // which the end of the test reads.
        config.setStreamMode(RtmpConfig.StreamMode.Record);
        config.setRecordName("class1-rec");
        FakeDevices.Events events = start(manager, config);
        // The mic produces data by itself while video needs frames fed in, so the first audio
        // message shows that publishing has begun.
        await(() -> server.getStream("class1") != null && !server.getStream("class1").messages(RtmpIo.TYPE_AUDIO).isEmpty());
        RtmpServer.Stream stream = server.getStream("class1");
        VideoCapturer camera = (VideoCapturer) manager.getVideoCapturer();
        for (int y = 1; y <= 3; y++)
        {
            // Frames with luma 1, 2 and 3 are fed by hand, each spaced 10 ms more than one frame
            // interval at FRAME_RATE so that the capturer takes every one.
            camera.onPreviewFrame(FakeDevices.frame(640, 480, y), null);
            Thread.sleep(1000 / LiveStreamManagerCust.FRAME_RATE + 10);
        }
        // The fake encoder answers frame 1 with SPS+PPS, frame 2 with an IDR slice and frame 3
        // with a P slice, so three frames give three video messages.
        await(() -> stream.messages(RtmpIo.TYPE_VIDEO).size() == 3);
        List<RtmpIo.Message> video = stream.messages(RtmpIo.TYPE_VIDEO);
        assertArrayEquals(FakeDevices.SEQUENCE_HEADER, video.get(0).body);
        // An FLV AVC body: 0x17 marks a keyframe with codec 7, 1 is a NALU packet, three bytes of
        // composition time follow, then the start code is replaced by a 4-byte length of 5 for
        // 0x65 and frame 2's luma bytes 2, 2, 2, 2.
        assertArrayEquals(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 5, 0x65, 2, 2, 2, 2}, video.get(1).body);
        byte[] audio = stream.messages(RtmpIo.TYPE_AUDIO).get(0).body;
        assertEquals((byte) 0xb2, audio[0]);
        assertEquals(0x12, audio[1]);

        // Each camera switch reopens the encoder, whose new sequence header is followed by frames.
        byte[] frame = FakeDevices.frame(640, 480, 9);
        // With no capture interval, every frame scheduled below gets through, so a reopened
        // encoder gets frames right after each switch.
        camera.setCaptureInterval(0);
        ScheduledExecutorService frames = Executors.newSingleThreadScheduledExecutor();
        // Sends a frame every 5 ms to keep the encoder fed during the switches.
        frames.scheduleAtFixedRate(() -> camera.onPreviewFrame(frame, null), 0, 5, TimeUnit.MILLISECONDS);
        for (int i = 2; i <= 4; i++)
        {
            // After the i-th loop step there must be i sequence headers: one from the start plus
            // one per switch, for example 4 after the third switch.
            int headers = i;
            // Each switchCamera(-1) call must return true.
            assertTrue(manager.getVideoController().switchCamera(-1));
            await(() -> {
                List<RtmpIo.Message> sent = stream.messages(RtmpIo.TYPE_VIDEO);
                // The last message's byte 1 must be 1, a NALU packet rather than a sequence header
                // (0), which shows that frames followed the newest header.
                return sent.stream().filter(m -> Arrays.equals(FakeDevices.SEQUENCE_HEADER, m.body)).count() == headers && sent.get(sent.size() - 1).body[1] == 1;
            });
        }
        frames.shutdownNow();
        int cameraId = camera.getCameraId();
        // Switching to the camera already in use still returns true and keeps the same id.
        assertTrue(manager.getVideoController().switchCamera(cameraId));
        assertEquals(cameraId, camera.getCameraId());

        manager.shutdown();
        await(events::stopped);
        // The whole run gives exactly one connect attempt, publishing, start, and a Closed stop
        // after shutdown, in that order.
        assertEquals(asList("Connecting 1", "Publishing 0", "Start", "Stop Disconnected_Closed"), events.list);
        // The recording is read only after the server no longer marks the stream as publishing.
        await(() -> !stream.publishing);
        byte[] flv = Files.readAllBytes(new File(tmp.getRoot(), "class1-rec.flv").toPath());
        // ISO-8859-1 maps each byte to one char, so a search for bytes becomes a substring search.
        String text = new String(flv, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("FLV") && text.contains(new String(FakeDevices.SEQUENCE_HEADER, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void failedConnectIsRetriedThenReportedFailedUnlessStopped() throws Exception
    {
        RtmpConfig config = config("class2");
        // Nothing listens on closedPort, so every connect attempt fails.
        config.setRtmpUrl("rtmp://127.0.0.1:" + closedPort() + "/live");
        // Two attempts with a 50 ms wait give attempt 1, a wait reported with number 0, attempt 2,
        // and then Disconnected_Failed.
        config.setMaxConnectTimes(2);
        config.setReconnectDelay(50);
        FakeDevices.Events events = start(new LiveStreamManager(), config);
        await(events::stopped);
        assertEquals(asList("Connecting 1", "Connecting_Waiting 0", "Connecting 2", "Stop Disconnected_Failed"), events.list);

        // A stop while waiting to connect again: no further attempt.
        config.setReconnectDelay(1000);
        LiveStreamManager manager = new LiveStreamManager();
        FakeDevices.Events waiting = start(manager, config);
        await(() -> waiting.list.contains("Connecting_Waiting 0"));
        // Stopping during the 1000 ms wait must end with Closed and make no second attempt.
        manager.stop();
        await(waiting::stopped);
        assertEquals(asList("Connecting 1", "Connecting_Waiting 0", "Stop Disconnected_Closed"), waiting.list);
    }

    @Test
    public void stopWhileTheServerHasNotAnsweredClosesTheConnection() throws Exception
    {
        // This socket accepts the connection but never answers, so the client stays waiting for
        // the server.
        try (ServerSocket silent = new ServerSocket(0))
        {
            RtmpConfig config = config("class6");
            config.setRtmpUrl("rtmp://127.0.0.1:" + silent.getLocalPort() + "/live");
            LiveStreamManager manager = new LiveStreamManager();
            start(manager, config);
            Socket accepted = silent.accept();
            accepted.setSoTimeout(5000);
            // The read loop ends only when the client closes the connection; if stop left it open,
            // the 5 s read timeout would throw and fail the test.
            manager.stop();
            while (accepted.getInputStream().read(new byte[4096]) >= 0);
        }
    }

    @Test
    public void captureAndEncodingStoppedRightAfterStartEnd() throws Exception
    {
        // Starts and at once stops the mic and an encode process; neither may leave work running.
        AudioCapturer mic = new AudioCapturer().setSampleRate(8000);
        List<byte[]> heard = new CopyOnWriteArrayList<>();
        mic.setFrameCaptureListener(heard::add);
        mic.startCapture();
        mic.stopCapture();

        CountDownLatch closed = new CountDownLatch(1);
        VideoFrameAvcRtmpEncoder video = new VideoFrameAvcRtmpEncoder()
        {
            @Override
            public void close() { super.close(); closed.countDown(); }
        };
        video.setVideoSize(4, 2).setFrameRate(15).setBitRate(1000);
        FrameEncodeProcess process = new FrameEncodeProcess();
        process.setVideoEncoder(video);
        process.startProcess();
        process.stopProcess();
        // The encoder's close must run within 5 s of stopProcess, and the mic must have delivered
        // no frame.
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aacEncoderTakesSeveralFramesAtOnceAndOpensAgain()
    {
        // This fake AAC codec answers each input with 1000 zero bytes.
        ShadowMediaCodec.addEncoder(AudioFrameAacEncoder.MIME_TYPE, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(new byte[1000])));
        AudioFrameAacEncoder aac = new AudioFrameAacEncoder().setSampleRate(8000).setBitRate(16000);
        for (int i = 0; i < 2; i++)
        {
            aac.open();
            aac.encode(new byte[3000]); // the codec's first output is its format
            // The result of the second 3000-byte encode must be 6000 bytes long; the loop runs
            // open, encode, close twice to show that the encoder can be opened again after close.
            assertEquals(6000, aac.encode(new byte[3000]).length);
            aac.close();
        }
    }

    @Test
    public void stoppedStreamStartsAgain() throws Exception
    {
        LiveStreamManagerCust manager = capturingManager();
        FakeDevices.Events events = start(manager, config("class5"));
        // Waits for Start and for audio on class5 before stopping, so the first run is fully
        // publishing.
        await(() -> events.list.contains("Start") && !server.getStream("class5").messages(RtmpIo.TYPE_AUDIO).isEmpty());
        RtmpServer.Stream first = server.getStream("class5");
        manager.stop();
        await(events::stopped);
        manager.start(config("class5"));
        // A Start after the first one shows the restart; events keeps the records of both runs.
        await(() -> events.list.lastIndexOf("Start") > events.list.indexOf("Start"));
        RtmpServer.Stream stream = server.getStream("class5");
        // The restart must give the server a new Stream object for the same name.
        assertNotSame(first, stream);
        VideoCapturer camera = (VideoCapturer) manager.getVideoCapturer();
        // One frame is fed on each poll until the new stream has more than one video message and
        // some audio.
        await(() -> {
            camera.onPreviewFrame(FakeDevices.frame(640, 480, 9), null);
            return stream.messages(RtmpIo.TYPE_VIDEO).size() > 1 && !stream.messages(RtmpIo.TYPE_AUDIO).isEmpty();
        });
        manager.shutdown();
    }

    @Test
    public void secondPublisherOfANameIsRefused() throws Exception
    {
        LiveStreamManager first = new LiveStreamManager();
        FakeDevices.Events firstEvents = start(first, config("class3"));
        await(() -> firstEvents.list.contains("Start"));
        RtmpServer.Stream stream = server.getStream("class3");

        // A second publisher of class3 gets Publishing 0 and is then interrupted, while the server
        // keeps the first stream publishing.
        FakeDevices.Events events = start(new LiveStreamManager(), config("class3"));
        await(events::stopped);
        assertEquals(asList("Connecting 1", "Publishing 0", "Stop Disconnected_Interrupted"), events.list);
        assertSame(stream, server.getStream("class3"));
        assertTrue(stream.publishing);
        first.stop();
    }

    @Test
    public void monitorAnswersFromThePublishedStreams() throws Exception
    {
        FakeDevices.Events events = start(new LiveStreamManager(), config("class4"));
        await(() -> events.list.contains("Start"));
        // The monitor answers through callbacks; Answers queues them so next() reads them in the
        // order they arrive.
        RtmpStreamMonitor monitor = new RtmpStreamMonitor();
        monitor.setConfig(config("class4"));
        Answers answers = new Answers();

        monitor.listStreams(answers);
        List<?> streams = (List<?>) answers.next();
        assertEquals(1, streams.size());
        assertEquals("class4", ((Map<?, ?>) streams.get(0)).get("name"));
        monitor.getStream(answers);
        assertEquals("live", ((Map<?, ?>) answers.next()).get("mode"));
        monitor.checkStreamAvailable(answers);
        assertEquals(true, answers.next());
        // Closing the stream through the monitor interrupts the publisher, and a later
        // availability check returns false.
        monitor.closeStream(answers);
        assertEquals(true, answers.next());
        await(events::stopped);
        assertEquals("Stop Disconnected_Interrupted", events.list.get(events.list.size() - 1));
        monitor.checkStreamAvailable(answers);
        assertEquals(false, answers.next());

        RtmpConfig unreachable = config("class4");
        unreachable.setRtmpUrl("rtmp://127.0.0.1:" + closedPort() + "/live");
        monitor.setConfig(unreachable);
        monitor.checkStreamAvailable(answers);
        // Against a closed port the check fails, and only the failure code reaches the queue.
        assertEquals("NetConnection.Connect.Failed", answers.next());
    }

    @Test
    public void checkEnvironmentReportsNetworkCamerasAndMic()
    {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active Wi-Fi network that is connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        LiveStreamEnv env = LiveStreamEnv.checkEnvironment(app);
        assertEquals(LiveStreamEnv.NetworkType.Wifi, env.getNetworkType());
        assertEquals(0, env.getBackCameraId());
        assertEquals(1, env.getFrontCameraId());
        // Matches the 640x480 previews that FakeDevices gives both cameras.
        assertArrayEquals(new int[] {640, 480}, env.getFrontPreviewSize());
        assertTrue(env.isMicAvailable());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network and no camera info, both availability checks must report false.
        ShadowCamera.clearCameraInfo();
        env = LiveStreamEnv.checkEnvironment(app);
        assertFalse(env.isNetworkAvailable());
        assertFalse(env.isCameraAvailable());
    }

    @Test
    public void rtmpEncoderMakesFlvBodiesAndDumpsRawH264() throws Exception
    {
        // The raw file must receive the encoder's H.264 output exactly as produced, start codes
        // included.
        File raw = tmp.newFile("raw.h264");
        VideoFrameAvcRtmpEncoder encoder = new VideoFrameAvcRtmpEncoder();
        encoder.setVideoSize(4, 2).setFrameRate(15).setBitRate(1000);
        encoder.setRawH264Output(FrameCustomOutput.create(raw));
        List<byte[]> bodies = new ArrayList<>();
        encoder.setEncodeCallback((data, keyFrame, type) -> bodies.add(data));
        encoder.open();
        // Frames with luma 1, 2 and 3 give a sequence header, an IDR body and a P body.
        for (int y = 1; y <= 3; y++) encoder.encode(FakeDevices.frame(4, 2, y), 0);
        encoder.close();
        assertArrayEquals(FakeDevices.SEQUENCE_HEADER, bodies.get(0));
        assertArrayEquals(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 5, 0x65, 2, 2, 2, 2}, bodies.get(1));
        // 0x27 marks an inter frame with codec 7, carrying 0x41 and frame 3's luma bytes.
        assertArrayEquals(new byte[] {0x27, 1, 0, 0, 0, 0, 0, 0, 5, 0x41, 3, 3, 3, 3}, bodies.get(2));
        byte[] slices = {0, 0, 0, 1, 0x65, 2, 2, 2, 2, 0, 0, 0, 1, 0x41, 3, 3, 3, 3};
        // 35 bytes = 17 of SPS_PPS + 18 of slices, so the raw file holds the config and both
        // slices in order.
        assertArrayEquals(ByteBuffer.allocate(35).put(FakeDevices.SPS_PPS).put(slices).array(), Files.readAllBytes(raw.toPath()));

        // A PPS after a three-byte start code, and an SPS alone.
        byte[] threeByteStart = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0xab, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        bodies.clear();
        // An anonymous subclass calls onConfigEncoded from an instance initialiser, so no codec is
        // needed.
        new VideoFrameAvcRtmpEncoder()
        {{
            setEncodeCallback((data, keyFrame, type) -> bodies.add(data));
            // All 16 bytes: the SPS after a four-byte start code and the PPS after a three-byte
            // one must give the same header as SPS_PPS.
            onConfigEncoded(threeByteStart, threeByteStart.length);
            // Only the first 9 bytes, the SPS alone, which must give a 21-byte body.
            onConfigEncoded(threeByteStart, 9);
        }};
        assertArrayEquals(FakeDevices.SEQUENCE_HEADER, bodies.get(0));
        assertEquals(21, bodies.get(1).length);
    }

    private static int closedPort() throws Exception
    {
        // Binds a port the system picks and closes it at once, so nothing listens on the returned
        // port.
        try (ServerSocket socket = new ServerSocket(0)) { return socket.getLocalPort(); }
    }

    /** Takes each monitor answer, or the code of a failed call, in the order they come. */
    private static class Answers implements RtmpStreamMonitor.RtmpStreamListCallback, RtmpStreamMonitor.RtmpStreamGetCallback,
            RtmpStreamMonitor.RtmpStreamCheckAvailableCallback, RtmpStreamMonitor.RtmpStreamCloseCallback
    {
        private final BlockingQueue<Object> mQueue = new LinkedBlockingQueue<>();

        /**
         * Returns null if nothing arrives within 10 seconds, which makes the assertion that
         * follows fail.
         */
        Object next() throws InterruptedException { return mQueue.poll(10, TimeUnit.SECONDS); }

        public void onStreamListResult(List<Map<String, Object>> list) { mQueue.add(list); }

        public void onStreamGetResult(Map<String, Object> map) { mQueue.add(map); }

        public void onStreamCheckAvailableResult(boolean result) { mQueue.add(result); }

        public void onStreamCloseResult(boolean result) { mQueue.add(result); }

        /**
         * A failed call queues only its code, for example NetConnection.Connect.Failed.
         */
        public void onRemoteCallFailed(String code, String description) { mQueue.add(code); }
    }
}
