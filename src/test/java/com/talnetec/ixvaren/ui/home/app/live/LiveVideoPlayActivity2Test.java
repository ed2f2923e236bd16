/*
 * Tests the live-room screen against an in-process ApiServer and an MQTT broker at
 * AppConfig.MQTT_HOST. setUp adds a teacher and the signed-in user, each with a token. open adds
 * or takes a room, makes me its only member, turns the room JSON into a LiveRoom and starts the
 * activity with it. Tests cover tab labels and pager sync, the watch button by stream live_status,
 * messaging through the server and broker, and the courseware tab.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Courseware;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabCoursewareFragment;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabTeacherSayFragment;
import com.talnetec.ixvaren.ui.home.app.live.util.LiveMqttHelper;

import androidx.fragment.app.Fragment;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ApiServer;
import replacement.ApiState;

import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoPlayActivity2Test {
    private ApiServer server;
    private ApiState s;
    private int teacher;
    private int me;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        s = server.state;
        // The teacher gets a token too, so teacherSays can publish as the teacher.
        teacher = s.addUser("T001", "王老师", "pw").get("id").getAsInt();
        JsonObject user = s.addUser("2024001", "张三", "pw");
        me = user.get("id").getAsInt();
        s.tokens.put("t-me", me);
        s.tokens.put("t-teacher", teacher);
        App.cacheAuthInfo(new Auth("t-me", new Gson().fromJson(user, User.class)), false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LiveVideoPlayActivity2 open(boolean course) {
        // The course flag decides the tab set, five tabs for a course room and three otherwise.
        return open(s.addLiveRoom(course ? "数据结构" : "迎新晚会", "计算机学院", course, teacher));
    }

    private LiveVideoPlayActivity2 open(JsonObject room) {
        // Membership is stored as a mutable list under the room id.
        s.liveRoomMembers.put(room.get("id").getAsInt(), new ArrayList<>(List.of(me)));
        LiveRoom liveRoom = new Gson().fromJson(roomJson(room), LiveRoom.class);
        return Robolectric.buildActivity(LiveVideoPlayActivity2.class,
                new Intent().putExtra("live_room", liveRoom)).setup().get();
    }

    private JsonObject roomJson(JsonObject room) {
        // The copy keeps the server's room intact while creator_id is swapped for the creator's
        // full user record under "creator".
        JsonObject copy = room.deepCopy();
        copy.add("creator", s.users.get(copy.remove("creator_id").getAsInt()));
        return copy;
    }

    private static List<String> labels(LiveVideoPlayActivity2 a) {
        LinearLayout row = a.findViewById(R.id.ll_indicator_container);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each indicator child holds its label in tab_label, read in row order.
            labels.add(((TextView) row.getChildAt(i).findViewById(R.id.tab_label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void courseRoomHasFiveTabsPlainRoomThreeInStepWithPager() {
        LiveVideoPlayActivity2 a = open(true);
        assertEquals(Arrays.asList("互动课堂", "老师说", "视频", "课件", "学生"), labels(a));
        LinearLayout row = a.findViewById(R.id.ll_indicator_container);
        ViewPager pager = a.findViewById(R.id.pager);
        // A click on an indicator moves the pager, and setCurrentItem on the pager moves the
        // selection, so both directions stay in step.
        row.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(row.getChildAt(3).isSelected());
        assertFalse(row.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        assertTrue(row.getChildAt(1).isSelected());
        assertFalse(row.getChildAt(3).isSelected());

        assertEquals(Arrays.asList("聊天室", "主持人", "视频"), labels(open(false)));
    }

    @Test
    public void watchLivePlaysAtStatusThreeElseSaysNotStarted() throws Exception {
        // The stream path is this base plus "/room" and the room id, and the registered media must
        // use the same path.
        s.rtmpBaseUrl = "rtmp://127.0.0.1:1936/live";
        JsonObject room = s.addLiveRoom("数据结构", "计算机学院", true, teacher);
        // The room's camera stream, made with the room, is what the watch room plays.
        JsonObject stream = s.liveStreams.get(room.get("id").getAsInt()).get(0);
        // Status 2 makes watching report that the live has not started.
        stream.addProperty("live_status", 2);
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(600000, 0);
        // Rendering starts 100 ms into playback, covered by the 200 ms idle later on.
        media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        DataSource path = DataSource.toDataSource("rtmp://127.0.0.1:1936/live/room" + room.get("id").getAsInt());
        ShadowMediaPlayer.addMediaInfo(path, media);
        LiveVideoPlayActivity2 a = open(room);
        TextView begin = a.findViewById(R.id.tv_begin);
        assertEquals("收看直播", begin.getText().toString());
        waitUntil(() -> a.getSimpleLoadingView().getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, begin.getVisibility());

        begin.performClick();
        TextView error = a.findViewById(R.id.tv_error_prompt);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("直播尚未开始", error.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_error_operate_button).getVisibility());

        // Only after the status turns 3 does the retry button start playback.
        stream.addProperty("live_status", 3);
        a.findViewById(R.id.tv_error_operate_button).performClick();
        View prompt = a.findViewById(R.id.prompt_view);
        waitUntil(() -> a.findViewById(R.id.rl_loading).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(((tv.danmaku.ijk.media.player.videoview.IjkVideoView) a.findViewById(R.id.videoview)).isPlaying());
        // Reflection reads the view's mediaPlayer field to confirm it opened the expected path.
        assertEquals(path, shadowOf((MediaPlayer) ReflectionHelpers.getField(a.findViewById(R.id.videoview), "mediaPlayer")).getDataSource());
    }

    /** The list of the tab shown by the fragment class (its page must have been shown). */
    private static ListView tabList(LiveVideoPlayActivity2 a, Class<? extends Fragment> tab, int listId) {
        // A page's fragment exists only after its page has been shown, so callers set the pager
        // first; otherwise an AssertionError is thrown.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(listId);
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    private static List<LiveInteractionMessage> messages(ListView lv) {
        List<LiveInteractionMessage> list = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Header rows are skipped, so only messages are returned, in list order.
            if (lv.getItemAtPosition(i) instanceof LiveInteractionMessage) {
                list.add((LiveInteractionMessage) lv.getItemAtPosition(i));
            }
        }
        return list;
    }

    private static List<String> contents(ListView lv) {
        List<String> list = new ArrayList<>();
        for (LiveInteractionMessage m : messages(lv)) {
            list.add(m.getContent());
        }
        return list;
    }

    /** The tab's empty view ("暂无内容"), its list's first header. */
    private static View empty(ListView lv) {
        // Assumes row 0 is a header ViewGroup whose first child is the empty view.
        return ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
    }

    /** Publishes through the API server as the teacher, as the teacher's own app would. */
    private void teacherSays(int roomId, String content, int transpondId) throws Exception {
        // The null and false arguments come first, then the API name pair and parameter name/value
        // pairs; transpondId is the id of the message being answered, and callers pass 0
        // otherwise.
        BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("TeachingApi", "publishMessage"), null,
                "access_token", "t-teacher", "room_id", roomId, "content", content, "transpond_id", transpondId);
    }

    @Test
    public void sentTextReachesServerAndBrokerTeacherSayKeepsCreatorsOwn() throws Exception {
        LiveVideoPlayActivity2 a = open(true);
        // The room opened above is the only one, so the first key is its id.
        int roomId = s.liveRooms.keySet().iterator().next();
        ListView classroom = a.findViewById(R.id.lv_home);
        ViewPager pager = a.findViewById(R.id.pager);
        // Showing page 1 creates the teacher-say fragment that tabList looks for.
        pager.setCurrentItem(1);
        ListView teacherSay = tabList(a, TabTeacherSayFragment.class, R.id.lv_home);
        waitUntil(() -> empty(classroom).getVisibility() == View.VISIBLE && empty(teacherSay).getVisibility() == View.VISIBLE);
        List<String> heard = new ArrayList<>();
        // A separate client with a unique id listens on the room topic; heard is synchronized
        // because callbacks run on the client's thread.
        MqttClient listener = new MqttClient(AppConfig.MQTT_HOST, "test-" + System.nanoTime(), new MemoryPersistence());
        listener.connect();
        listener.subscribe(LiveMqttHelper.TOPIC_PREFIX + roomId, (topic, m) -> {
            synchronized (heard) {
                heard.add(new String(m.getPayload(), StandardCharsets.UTF_8));
            }
        });

        // The teacher speaks until the room's helper is subscribed and the message arrives through the broker.
        for (int i = 0; i < 30 && !contents(teacherSay).contains("上课了"); i++) {
            // After the first try, one text repeats, 300 ms apart, at most 30 times.
            teacherSays(roomId, i == 0 ? "上课" : "上课了", 0);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
        }
        waitUntil(() -> contents(teacherSay).contains("上课了"));
        // The classroom tab lists newest first, so index 0 is the latest.
        assertEquals("上课了", contents(classroom).get(0));
        assertEquals(View.GONE, empty(classroom).getVisibility());
        assertEquals(View.GONE, empty(teacherSay).getVisibility());

        EditText edt = a.findViewById(R.id.edt_content);
        edt.setText("老师好");
        a.findViewById(R.id.tv_send).performClick();
        // The sent text shows at once with a negative local id, replaced by the server's positive
        // id while the box clears.
        assertEquals("老师好", contents(classroom).get(0));
        assertTrue(messages(classroom).get(0).getId() < 0);
        waitUntil(() -> messages(classroom).get(0).getId() > 0 && edt.getText().length() == 0);
        LiveInteractionMessage mine = messages(classroom).get(0);
        List<JsonObject> stored = s.liveRoomMessages.get(roomId);
        // The last stored message has the sent text and my uid.
        assertEquals("老师好", stored.get(stored.size() - 1).get("content").getAsString());
        assertEquals(me, stored.get(stored.size() - 1).get("uid").getAsInt());
        waitUntil(() -> {
            synchronized (heard) {
                return heard.stream().anyMatch(h -> h.contains("老师好"));
            }
        });

        // A student's message and the teacher's reply stay out of "teacher say"; both show in the classroom.
        teacherSays(roomId, "请看课件", mine.getId());
        // The reply goes to the top of the classroom list and carries my message as its transpond.
        waitUntil(() -> contents(classroom).get(0).equals("请看课件"));
        assertEquals("老师好", messages(classroom).get(0).getTranspond().getContent());
        assertFalse(contents(teacherSay).contains("老师好"));
        assertFalse(contents(teacherSay).contains("请看课件"));

        // A refused message leaves the list again and the typed text stays for another try.
        s.tokens.remove("t-me");
        edt.setText("再见");
        a.findViewById(R.id.tv_send).performClick();
        assertEquals("再见", contents(classroom).get(0));
        // The refused message is removed from the list while the typed text stays in the box.
        waitUntil(() -> !contents(classroom).contains("再见"));
        assertEquals("再见", edt.getText().toString());
        listener.disconnect();
        listener.close();
    }

    @Test
    public void listTabsShowTheServersItems() throws Exception {
        LiveVideoPlayActivity2 a = open(true);
        int roomId = s.liveRooms.keySet().iterator().next();
        // Coursewares are added after the room opens, so they arrive when the tab loads on being
        // shown.
        for (String name : new String[]{"第一章.ppt", "第二章.ppt"}) {
            JsonObject cw = new JsonObject();
            cw.addProperty("id", s.newId());
            cw.addProperty("name", name);
            s.liveRoomCoursewares.computeIfAbsent(roomId, k -> new ArrayList<>()).add(cw);
        }
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        ListView found = tabList(a, TabCoursewareFragment.class, R.id.lv);
        List<String> names = new ArrayList<>();
        // More than three rows are waited for because the list also holds non-Courseware rows,
        // which the loop skips.
        waitUntil(() -> found.getCount() > 3);
        for (int i = 0; i < found.getCount(); i++) {
            if (found.getItemAtPosition(i) instanceof Courseware) {
                names.add(((Courseware) found.getItemAtPosition(i)).getName());
            }
        }
        // The tab lists coursewares in reverse order of insertion.
        assertEquals(Arrays.asList("第二章.ppt", "第一章.ppt"), names);
    }
}
