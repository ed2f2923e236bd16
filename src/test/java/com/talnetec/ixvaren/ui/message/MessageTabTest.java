/*
 * Tests for the message tab on the main screen. MainScreenSupport signs in, opens MainActivity and
 * gives access to the replacement server and its state. Most tests seed the local DAOs before
 * opening the main screen, so its cache load finds the groups, and then read the tab's list
 * through groups() and titles(). Other changes arrive through EventBus events, direct calls to
 * PollHelper's private poll, IMService's MQTT client, or MessageApi.publish. The notice center is
 * reset in setUp because its state outlasts each test.
 */
package com.talnetec.ixvaren.ui.message;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceView;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnetec.ixvaren.App;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.ClassroomDao;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.ServingDao;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.Classroom;
import com.talnetec.ixvaren.model.NoticeCenter;
import com.talnetec.ixvaren.model.NoticeCenterMessage;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.MainScreenSupport;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateClassroomAndClassroomMessageEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.util.poll.PollHelper;
import com.talnetec.ixvaren.util.ui.WebActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import replacement.MessageApi;

import static com.talnetec.ixvaren.ui.MainScreenSupport.badge;
import static com.talnetec.ixvaren.ui.MainScreenSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message tab through the main screen; the live updates come from the replacement server
 * through the MQTT broker (mosquitto on 127.0.0.1:1883) and IMService.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    /**
     * Signed-in session support. It owns the server, the current user id and tokens, and it is
     * closed after each test.
     */
    private MainScreenSupport s;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        s.signIn();
        // The notice center lives as long as the app; earlier tests' title and notices are reset.
        NoticeCenter.getInstance().setTitle("通知中心");
        NoticeCenter.getInstance().resetNewMessageCount();
        // Replaces the latest notice with an id 0, zero-time, zero-count message, so no content
        // from an earlier test shows.
        NoticeCenter.getInstance().setLatestMessage(group(NoticeCenterMessage.class, 0, "", "", 0, 0));
    }

    @After
    public void tearDown() {
        s.close();
    }

    private static <T> T group(Class<T> type, int id, String title, String content, long ctime, int count) {
        // Builds any model from lenient JSON with the keys id, title, content, ctime and
        // new_count. Title and content are placed unescaped inside single quotes, so they must not
        // contain a single quote.
        return new Gson().fromJson("{id:" + id + ",title:'" + title + "',content:'" + content + "',ctime:" + ctime + ",new_count:" + count + "}", type);
    }

    private List<MessageGroup> groups() {
        // Reads the fragment tagged MESSAGE. The loop starts at getHeadersCount(), so only real
        // groups are returned and header rows are skipped.
        ListView lv = main.getSupportFragmentManager().findFragmentByTag("MESSAGE").getView().findViewById(R.id.lv_msg_group);
        List<MessageGroup> groups = new ArrayList<>();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        for (int i = adapter.getHeadersCount(); i < adapter.getCount(); i++) {
            groups.add((MessageGroup) adapter.getItem(i));
        }
        return groups;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MessageGroup g : groups()) {
            titles.add(g.getGroupTitle());
        }
        return titles;
    }

    @Test
    public void cachedGroupsSortedWithBadge() throws Exception {
        PLMsgGroupDao.getInstance().insertOrUpdate(group(PLMessage.class, 1, "王五", "收到", 1000, 2));
        ServingDao.getInstance().insertOrUpdate(group(Serving.class, 2, "教务处", "选课通知", 3000, 1));
        MeetingDao.getInstance().insertOrUpdate(group(Meeting.class, 3, "例会", "改到周五", 2000, 4));
        main = s.main();
        // Three cached groups plus the notice center and classroom groups make five. The cached
        // ones come in newest-first order of ctime (3000, 2000, 1000). The meeting group shows its
        // own title, with title：content as its latest text, and the badge 7 is the sum 2 + 1 + 4
        // of the new counts.
        waitUntil(() -> titles().size() == 5);
        assertEquals(Arrays.asList("教务处", "会议", "王五", "通知中心", "课堂"), titles());
        assertEquals("例会：改到周五", groups().get(1).getLatestContent());
        assertEquals("7", badge(main, 0));
    }

    @Test
    public void meetingAndClassroomBeforeTheCacheLoadAreLeftToIt() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);    // holds the cache load back
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time. This blocking task keeps the main
        // screen's cache load queued behind it, so both events are posted before the cache is
        // read.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            main = s.main();
            Meeting meeting = group(Meeting.class, 3, "例会", "改到周五", 2000, 1);
            MeetingDao.getInstance().insertOrUpdate(meeting);
            EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null));
            Classroom room = group(Classroom.class, 4, "数据结构", "签到", 3000, 1);
            ClassroomDao.getInstance().insertOrUpdate(room);
            EventBus.getDefault().post(new InsertOrUpdateClassroomAndClassroomMessageEvent(room, null, false));
        } finally {
            // Released in finally, so the executor is freed even if a step above throws.
            hold.countDown();
        }
        // Three groups: the meeting, the classroom and the notice center, each appearing once even
        // though it came both from an event and from the cache.
        waitUntil(() -> titles().size() == 3);
        assertEquals("数据结构：签到", groups().get(titles().indexOf("课堂")).getLatestContent());
        assertEquals("例会：改到周五", groups().get(titles().indexOf("会议")).getLatestContent());
        // EventBus logs "Could not dispatch" when a subscriber throws, so no such log means both
        // early events were handled without error.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.msg.startsWith("Could not dispatch")));
    }

    @Test
    public void noticeCenterFollowsTheServerAcrossPolls() throws Exception {
        main = s.main();
        // The polls run here, one after another, rather than every 30 s.
        PollHelper.getInstance().stopPoll();
        Method poll = PollHelper.class.getDeclaredMethod("poll");
        poll.setAccessible(true);
        String logo = s.server.state.noticeCenter.get("logo").getAsString();
        waitUntil(() -> poll.invoke(PollHelper.getInstance()) == null && logo.equals(NoticeCenter.getInstance().getGroupIcon()));
        // The next poll has to carry the new title and logo over to NoticeCenter, the group list
        // and AppLocalCache.
        s.server.state.noticeCenter.addProperty("title", "校园通知");
        s.server.state.noticeCenter.addProperty("logo", logo + "?v=2");
        waitUntil(() -> poll.invoke(PollHelper.getInstance()) == null && titles().contains("校园通知"));
        assertEquals(logo + "?v=2", NoticeCenter.getInstance().getGroupIcon());
        assertTrue(AppLocalCache.getNoticeCenterInfo().contains("校园通知"));
    }

    @Test
    public void messagesArriveThroughIMService() throws Exception {
        PLMsgGroupDao.getInstance().insertOrUpdate(group(PLMessage.class, 1, "王五", "收到", 1000, 2));
        ServingDao.getInstance().insertOrUpdate(group(Serving.class, 2, "教务处", "选课通知", 3000, 1));
        int other = s.server.state.addUser("2024002", "李四", "pw").get("id").getAsInt();
        main = s.main();
        waitUntil(() -> titles().size() == 5);
        // startCommand(0, 1) passes flags 0 and start id 1, which starts the service's MQTT
        // connection.
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        Field client = IMService.class.getDeclaredField("client");
        client.setAccessible(true);
        waitUntil(() -> client.get(service.get()) != null && ((MqttClient) client.get(service.get())).isConnected());
        // Entering and leaving the block at once only makes the test wait until connect() releases
        // the lock.
        synchronized (service.get()) {    // connect() holds it until subscribed
        }

        String token = s.token(other);
        for (String content : new String[]{"晚上开会", "七点"}) {
            // Sends as the other user, with that user's token, to the signed-in user, through the
            // same ImApi request path the app uses.
            BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("ImApi", "send"), null, "access_token", token, "to_user_id", s.me, "content", content);
            waitUntil(() -> content.equals(groups().get(0).getLatestContent()));
        }
        // The sender's new letter group goes to the top with both messages counted. The badge 5 is
        // 2 (new) + 2 + 1 (cached), and the DAO stores the same count.
        assertEquals(Arrays.asList("李四", "教务处", "王五", "通知中心"), titles().subList(0, 4));
        assertEquals(2, groups().get(0).getNewMessageCount());
        assertEquals("5", badge(main, 0));
        assertEquals(2, PLMsgGroupDao.getInstance().get(groups().get(0).getId()).getNewMessageCount());

        // Leaving a letter group and unsubscribing a serving take them off; a notice counts only
        // while the notice center is closed.
        MessageApi.publish(s.me, message("pl", "exit", "{id:1}"));
        MessageApi.publish(s.me, message("serving", null, "{id:2,subscribed:false}"));
        MessageApi.publish(s.me, message("notice", null, "{id:7,content:'停电通知',ctime:9000}"));
        waitUntil(() -> "停电通知".equals(NoticeCenter.getInstance().getLatestContent()) && !titles().contains("王五") && !titles().contains("教务处"));
        // Setup reset the notice count to zero, so this single notice gives 1.
        assertEquals(1, NoticeCenter.getInstance().getNewMessageCount());
        assertEquals(null, ServingDao.getInstance().get(2));
        // While the notice center is marked open, a new notice updates the latest content but not
        // the count, which stays at 1.
        IMRelatedActivityStatusManager.getInstance().getNoticeCenterStatus().setOpen(true);
        MessageApi.publish(s.me, message("notice", null, "{id:8,content:'恢复供电',ctime:9500}"));
        waitUntil(() -> "恢复供电".equals(NoticeCenter.getInstance().getLatestContent()));
        IMRelatedActivityStatusManager.getInstance().getNoticeCenterStatus().setOpen(false);
        assertEquals(1, NoticeCenter.getInstance().getNewMessageCount());
        service.destroy();
    }

    private static JsonObject message(String type, String action, String data) {
        // Each published message is a JSON object with type, an optional action (left out when
        // null) and data parsed leniently from the given text.
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        if (action != null) {
            message.addProperty("action", action);
        }
        message.add("data", new Gson().fromJson(data, JsonObject.class));
        return message;
    }

    @Test
    public void relationSyncDropsWhatTheServerNoLongerHas() throws Exception {
        int li = s.server.state.addUser("2024002", "李四", "pw").get("id").getAsInt();
        int zhao = s.server.state.addUser("2024003", "赵六", "pw").get("id").getAsInt();
        // The server relates the signed-in user to 李四 only. The relation sync on opening must
        // therefore remove the cached 赵六 entry and keep 李四 with its count of 1.
        s.server.state.relations.put(s.me, Arrays.asList(li));
        OneStepRelationDao.getInstance().insertOrUpdate(group(OneStepRelation.class, li, "李四", "在吗", 5000, 1));
        OneStepRelationDao.getInstance().insertOrUpdate(group(OneStepRelation.class, zhao, "赵六", "好的", 4000, 0));
        main = s.main();
        waitUntil(() -> titles().contains("李四") && !titles().contains("赵六"));
        assertEquals("在吗", groups().get(titles().indexOf("李四")).getLatestContent());
        List<OneStepRelation> stored = OneStepRelationDao.getInstance().getAllRelations();
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getNewMessageCount());
    }

    @Test
    public void payCodeOpensTheServersPage() throws Exception {
        main = s.main();
        main.findViewById(R.id.ll_pay_code).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page URL is built from the server host and the signed-in user, and the screen itself
        // stays open.
        assertEquals(s.server.getHost() + "/ykt/2024001/pay_code", web.getStringExtra("url"));
        assertEquals("付款码", web.getStringExtra("title"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void quickActionScanDecodesAFrameAndOpensItsPage() throws Exception {
        main = s.main();
        main.findViewById(R.id.tv_sign_or_ctr).performClick();
        // The quick actions appear as a popup whose content is a grid; its first child is the scan
        // action.
        GridLayout actions = (GridLayout) shadowOf((android.app.Application) App.getAppContext()).getLatestPopupWindow().getContentView();
        assertEquals("扫一扫", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        // Camera permission is granted before the scan screen starts, so it can open the camera in
        // surfaceCreated.
        shadowOf((android.app.Application) App.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        ZXingScanActivity scan = s.start(ZXingScanActivity.class, shadowOf(main).getNextStartedActivity());
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.surface)).getHolder());
        Field field = ZXingScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The camera is private, so it is read by reflection to learn the preview size and to feed
        // frames.
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // One luminance byte per pixel plus half as much chroma gives a 4:2:0 frame; for 640×480
        // that is 460,800 bytes. Only the luminance plane is drawn below, as full white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);    // 没有二维码：继续扫
        assertFalse(scan.isFinishing());
        // The code is a square of the preview height, so it fits in the frame as long as width ≥
        // height. Each module is written into the luminance plane using a row stride of
        // size.width: 0 where the module is dark and 255 where it is light.
        BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1:8090/sign_in?id=42", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Once decoded, the scan screen finishes and starts the page for the decoded text.
        assertTrue(scan.isFinishing());
        assertEquals("http://127.0.0.1:8090/sign_in?id=42", shadowOf(scan).getNextStartedActivity().getStringExtra("url"));
    }
}
