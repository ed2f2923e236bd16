package com.talnetec.ixvaren.ui.home.app.live;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacement.ApiServer;
import replacement.ApiState;

import static org.robolectric.Shadows.shadowOf;

/**
 * A student in a course's live room: the tabs, a message sent from the input bar, the teacher's
 * messages arriving through the MQTT broker (mosquitto at AppConfig.MQTT_HOST must be running).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomExample {
    @Test
    public void room() throws Exception {
        ApiServer server = new ApiServer(0);
        AppConfig.SERVER_HOST = server.getHost();
        ApiState s = server.state;
        int teacher = s.addUser("T001", "王老师", "pw").get("id").getAsInt();
        JsonObject student = s.addUser("2024001", "张三", "pw");
        s.tokens.put("student", student.get("id").getAsInt());
        s.tokens.put("teacher", teacher);
        App.cacheAuthInfo(new Auth("student", new Gson().fromJson(student, User.class)), false);
        JsonObject room = s.addLiveRoom("数据结构", "计算机学院", true, teacher);
        int roomId = room.get("id").getAsInt();
        room = room.deepCopy();
        room.add("creator", s.users.get(room.remove("creator_id").getAsInt()));
        LiveVideoPlayActivity2 a = Robolectric.buildActivity(LiveVideoPlayActivity2.class,
                new Intent().putExtra("live_room", new Gson().fromJson(room, LiveRoom.class))).setup().get();

        LinearLayout tabs = a.findViewById(R.id.ll_indicator_container);
        StringBuilder labels = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.append(' ').append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_label)).getText());
        }
        System.out.println(labels);

        ((EditText) a.findViewById(R.id.edt_content)).setText("老师好");
        a.findViewById(R.id.tv_send).performClick();
        ListView classroom = a.findViewById(R.id.lv_home);
        // The teacher speaks (now and then, until the room's MQTT helper has subscribed).
        for (int i = 0; i < 30 && !shown(classroom).contains("王老师"); i++) {
            if (i % 5 == 4) {
                BaseBiz.doRequest(null, false, BaseBiz.buildRequestUrl("TeachingApi", "publishMessage"), null,
                        "access_token", "teacher", "room_id", roomId, "content", "同学们好");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        List<JsonObject> stored = s.liveRoomMessages.get(roomId);
        System.out.println("server stored: " + stored.size() + " messages, first: " + stored.get(0).get("content"));
        System.out.println("interactive classroom:" + shown(classroom) + " (the teacher's arrived through the broker)");
        a.finish();
        server.stop();
    }

    private static String shown(ListView lv) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof LiveInteractionMessage) {
                LiveInteractionMessage m = (LiveInteractionMessage) lv.getItemAtPosition(i);
                shown.append(" [").append(m.getUserName()).append("：").append(m.getContent()).append(']');
            }
        }
        return shown.toString();
    }
}
