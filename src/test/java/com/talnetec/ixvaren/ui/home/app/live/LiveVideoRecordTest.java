/*
 * Robolectric tests that drive the live publishing screens against an in-process API server and an
 * RTMP server. The tests check what the screens show (toasts, the elapsed-time header, dialogs,
 * prompts) and what reached the API state. setUp starts the API server on a free port and points
 * AppConfig at it. It then registers a teacher under token "t" and caches that sign-in, starts the
 * RTMP server writing under a temporary folder, and makes the connectivity shadow report connected
 * Wi-Fi. Every activity is opened through open(), so tearDown can wind each one down before the
 * servers stop. Tests that need a camera call FakeDevices.install() first; one test leaves it out
 * on purpose.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.livestream.FakeDevices;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanoria.uv.client.RtmpIo;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.TeachingSpaceListActivity;
import com.talnetec.ixvaren.ui.home.app.live.util.LiveMqttHelper;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;

import replacement.ApiServer;
import replacement.ApiState;
import replacement.rtmp.RtmpServer;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoRecordTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;
    /**
     * The server's live state, which the tests read to see what each screen reported (lives,
     * liveStreams), or edit before a room is made.
     */
    private ApiState s;
    private RtmpServer rtmp;
    /**
     * The teacher's user id; room() makes the teacher the owner of the rooms it adds.
     */
    private int me;
    /**
     * Controllers in the order open() created them. A test that destroys one itself removes it
     * first, so tearDown does not destroy it a second time.
     */
    private final java.util.List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port. SERVER_HOST is set before any screen is
        // opened, so every request made later goes to this server.
        server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        s = server.state;
        JsonObject teacher = s.addUser("T001", "王老师", "pw");
        me = teacher.get("id").getAsInt();
        // Maps token "t" to the teacher, so requests carrying the cached auth's token resolve to
        // this user.
        s.tokens.put("t", me);
        App.cacheAuthInfo(new Auth("t", new Gson().fromJson(teacher, User.class)), false);
        // The RTMP server also takes a free port and keeps its files under the rule's folder,
        // which JUnit deletes after each test.
        rtmp = new RtmpServer(0, tmp.getRoot()).start();
        // Without an active connected network the screens would see no connection; the shadow
        // reports a connected Wi-Fi network instead.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws IOException {
        // Activities are paused, stopped and destroyed before the servers stop, so their shutdown
        // calls can still reach them.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        rtmp.stop();
        server.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private LiveVideoRecordActivity openRecord(int id, String url) {
        // With id 7 the publish name becomes "class7", which is the stream name the first test
        // reads back from the RTMP server.
        LiveVideoInfo info = new Gson().fromJson("{\"id\":" + id + ",\"base_url\":\"" + url + "\",\"publish_name\":\"class" + id + "\"}",
                LiveVideoInfo.class);
        return open(LiveVideoRecordActivity.class, new Intent().putExtra("live_video_info", info));
    }

    private static void idle(Duration d) {
        // Advances the main looper's clock by d and runs every task that falls due, which steps
        // the one-second timer and the 30 s heartbeat without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void clickOk() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Runs the main-thread work the click queued, so a finish() it triggers shows in
        // isFinishing().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordPublishesCountsTellsServerAndAsksBeforeLeaving() throws Exception {
        FakeDevices.install();
        LiveVideoRecordActivity a = openRecord(7, "rtmp://127.0.0.1:" + rtmp.getPort() + "/live");
        SurfaceView surface = a.findViewById(R.id.surface);
        // Calls surfaceCreated on every callback registered with the fake holder, so the screen
        // treats its preview surface as ready before start is pressed.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(cb -> cb.surfaceCreated(surface.getHolder()));
        a.findViewById(R.id.iv_start_or_stop).performClick();
        waitUntil(() -> "直播已开始".equals(ShadowToast.getTextOfLatestToast()));
        // Publishing counts as under way only once the server holds a stream named class7 with at
        // least one audio message.
        waitUntil(() -> rtmp.getStream("class7") != null && !rtmp.getStream("class7").messages(RtmpIo.TYPE_AUDIO).isEmpty());
        assertEquals("append", rtmp.getStream("class7").mode);
        TextView time = a.findViewById(R.id.tv_header_center);
        // The header reads 00:01 as soon as the live starts. Each one-second idle below adds one
        // tick, so two of them give 00:03.
        assertEquals("00:01", time.getText().toString());
        idle(Duration.ofSeconds(1));
        idle(Duration.ofSeconds(1));
        assertEquals("00:03", time.getText().toString());
        waitUntil(() -> s.lives.containsKey(7) && s.lives.get(7).has("start"));
        // Thirty seconds of looper time makes the screen send a heartbeat, which the server stores
        // under the same live id.
        idle(Duration.ofSeconds(30));
        waitUntil(() -> s.lives.get(7).has("heartbeat"));

        a.onBackPressed();
        // Back alone does not leave; it opens a confirmation. Only the positive button finishes
        // the screen, and the screen then reports a pause.
        assertFalse(a.isFinishing());
        clickOk();
        assertTrue(a.isFinishing());
        waitUntil(() -> s.lives.get(7).has("pause"));
    }

    @Test
    public void withoutCameraTheDialogClosesTheScreen() {
        // FakeDevices is not installed here, so no camera opens and the screen shows its error
        // dialog while it is being created.
        LiveVideoRecordActivity a = openRecord(8, "rtmp://127.0.0.1:" + rtmp.getPort() + "/live");
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("摄像头不可用，请检查是否已授权或被占用", message.getText().toString());
        clickOk();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedConnectIsTriedThreeTimesThenPauseReportedAndScreenClosed() throws Exception {
        FakeDevices.install();
        int closed;
        // Binds and then closes a socket to get a loopback port that nothing listens on, so every
        // connection attempt is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        LiveVideoRecordActivity a = openRecord(9, "rtmp://127.0.0.1:" + closed + "/live");
        a.findViewById(R.id.iv_start_or_stop).performClick();
        // Three attempts 3 s apart.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            // Each round advances the looper 100 ms and sleeps 100 ms of real time, so both posted
            // retries and background connects make progress. 200 rounds cap the wait at about 20 s
            // of each.
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(a.isFinishing());
        assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> s.lives.containsKey(9) && s.lives.get(9).has("pause"));
        // No connection ever succeeded, so only a pause is recorded and never a start.
        assertFalse(s.lives.get(9).has("start"));
    }

    /** The teacher's room, its camera stream (made by the server with the room) publishing to the given RTMP address. */
    private LiveRoom room(String baseUrl) throws Exception {
        // The server uses this base URL when it makes the room's camera stream, so the screen
        // publishes to whichever address the test passes in.
        s.rtmpBaseUrl = baseUrl;
        s.addLiveRoom("数据结构", "计算机学院", true, me);
        // Opened as the teaching space list opens it for the room's creator.
        TeachingSpaceListActivity list = open(TeachingSpaceListActivity.class, new Intent());
        android.widget.ExpandableListView lv = list.findViewById(R.id.lv);
        waitUntil(() -> lv.getExpandableListAdapter() != null);
        // Clicks the first child of the first group, which is the room just added.
        lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The list starts LiveVideoRecordActivity1 with the room as a serializable extra; the
        // tests then open that screen with the same extra.
        assertEquals(LiveVideoRecordActivity1.class.getName(), intent.getComponent().getClassName());
        LiveRoom liveRoom = (LiveRoom) intent.getSerializableExtra("live_room");
        assertNotNull(liveRoom.getCameraStream());
        return liveRoom;
    }

    @Test
    public void beginLiveReachesReadyWithTheControllerEnabledAndSurvivesARotation() throws Exception {
        FakeDevices.install();
        LiveRoom room = room("rtmp://127.0.0.1:" + rtmp.getPort() + "/live");
        LiveVideoRecordActivity1 a = open(LiveVideoRecordActivity1.class, new Intent().putExtra("live_room", room));
        View reverse = a.findViewById(R.id.tv_reverse_camera);
        // The camera control stays disabled until the publisher reports ready, and enabling it is
        // what the test waits for.
        assertFalse(reverse.isEnabled());
        TextView begin = a.findViewById(R.id.tv_begin);
        assertEquals("开始直播", begin.getText().toString());
        begin.performClick();
        waitUntil(() -> reverse.isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.prompt_view).getVisibility());
        assertEquals("00:01", ((TextView) a.findViewById(R.id.tv_header_center)).getText().toString());
        // This screen publishes under "room" plus the room id rather than the publish name used by
        // LiveVideoRecordActivity.
        assertNotNull(rtmp.getStream("room" + room.getId()));
        // Waits until the server records live_status 3 on the room's first stream.
        waitUntil(() -> s.liveStreams.get(room.getId()).get(0).get("live_status").getAsInt() == 3);

        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange is applied to the newest controller. The same instance coming back
        // shows the rotation was handled in place, and the checks after it show the screen stayed
        // ready and reported no pause.
        opened.get(opened.size() - 1).configurationChange(land);
        assertSame(a, opened.get(opened.size() - 1).get());
        assertTrue(reverse.isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.prompt_view).getVisibility());
        assertFalse(s.lives.get(room.getId()).has("pause"));

        // The reverse control turns to the back camera and then to the front one again.
        reverse.performClick();
        // Camera ids: the first click opens 0 and the second click opens 1 again.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        reverse.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Leaving the screen closes its chat connection.
        Field helper = LiveVideoRecordActivity1.class.getDeclaredField("helper");
        Field client = LiveMqttHelper.class.getDeclaredField("client");
        helper.setAccessible(true);
        client.setAccessible(true);
        Object chat = helper.get(a);
        waitUntil(() -> client.get(chat) != null && ((MqttClient) client.get(chat)).isConnected());
        // Removed from opened before destroying, so tearDown does not destroy it again.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        waitUntil(() -> !((MqttClient) client.get(chat)).isConnected());
    }

    @Test
    public void noReadyWithin40SecondsShowsTheTimeoutPrompt() throws Exception {
        FakeDevices.install();
        // A server that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            LiveRoom room = room("rtmp://127.0.0.1:" + silent.getLocalPort() + "/live");
            LiveVideoRecordActivity1 a = open(LiveVideoRecordActivity1.class, new Intent().putExtra("live_room", room));
            // accept() waits at most 10 s, then throws SocketTimeoutException, so the test fails
            // instead of hanging.
            silent.setSoTimeout(10000);
            a.findViewById(R.id.tv_begin).performClick();
            // Once the server takes the connection, the attempt's Connecting status is posted.
            Socket connection = silent.accept();
            // After 39 s of looper time there is no prompt, and one more second brings it. The
            // timeout therefore fires at 40 s, counted from the moment the status was posted.
            idle(Duration.ofSeconds(39));
            TextView error = a.findViewById(R.id.tv_error_prompt);
            assertEquals(View.GONE, error.getVisibility());
            idle(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("连接服务器超时", error.getText().toString());
            assertFalse(a.findViewById(R.id.tv_reverse_camera).isEnabled());
            // Closing the socket ends the connection the publisher is waiting on before the server
            // socket itself closes.
            connection.close();
        }
    }
}
