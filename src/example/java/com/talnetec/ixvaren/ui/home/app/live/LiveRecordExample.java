/*
 * Sets up fake devices, an active Wi-Fi network, a local ApiServer with a signed-in teacher and a
 * local RtmpServer. It then builds LiveVideoRecordActivity with a LiveVideoInfo that points at the
 * RTMP URL and publish name. After the start button is clicked it polls until both servers see the
 * broadcast and advances the main looper's clock 31 seconds. It prints the header clock, the
 * server's stream and the API server's entries for live 7, then tears everything down.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.ixvaren.livestream.FakeDevices;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanoria.uv.client.RtmpIo;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import replacement.ApiServer;
import replacement.rtmp.RtmpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher broadcasts with LiveVideoRecordActivity (the Robolectric camera and mic) to the
 * replacement RTMP server; prints the clock, what the RTMP server received and what the API server
 * heard (start, heartbeat).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRecordExample {
    @Test
    public void broadcast() throws Exception {
        FakeDevices.install();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, so any check of the active network finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ApiServer api = new ApiServer(0);
        AppConfig.SERVER_HOST = api.getHost();
        JsonObject teacher = api.state.addUser("T001", "王老师", "pw");
        api.state.tokens.put("t", teacher.get("id").getAsInt());
        App.cacheAuthInfo(new Auth("t", new Gson().fromJson(teacher, User.class)), false);
        RtmpServer rtmp = new RtmpServer(0, new File("target/example-records")).start();
        String url = "rtmp://127.0.0.1:" + rtmp.getPort() + "/live";
        // LiveVideoInfo is parsed from JSON with the server-side field names; id 7 is the key
        // later looked up in the API server's lives map.
        LiveVideoInfo info = new Gson().fromJson("{\"id\":7,\"base_url\":\"" + url + "\",\"publish_name\":\"class7\"}", LiveVideoInfo.class);
        System.out.println("publishing to " + url + "/class7");

        ActivityController<LiveVideoRecordActivity> c = Robolectric.buildActivity(LiveVideoRecordActivity.class,
                new Intent().putExtra("live_video_info", info)).setup();
        LiveVideoRecordActivity a = c.get();
        a.findViewById(R.id.iv_start_or_stop).performClick();
        // Polls at most 100 times, 50 ms apart (about 5 s), until the RTMP stream exists and the
        // API server has an entry for live 7; on timeout the loop just ends.
        for (int i = 0; i < 100 && (rtmp.getStream("class7") == null || !api.state.lives.containsKey(7)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Thirty-one one-second steps of the looper's clock let once-per-second work run 31 times
        // without real waiting.
        for (int s = 0; s < 31; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The real 500 ms sleep lets background threads finish, and the following idle runs
        // whatever they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("clock after 31 s: " + ((TextView) a.findViewById(R.id.tv_header_center)).getText());
        RtmpServer.Stream stream = rtmp.getStream("class7");
        System.out.println("RTMP server: stream " + stream.name + " (" + stream.mode + "), audio messages "
                + stream.messages(RtmpIo.TYPE_AUDIO).size());
        // keySet lists the calls recorded for live 7.
        System.out.println("API server heard for live 7: " + api.state.lives.get(7).keySet());
        // The activity goes through pause, stop and destroy in lifecycle order before the servers
        // stop.
        c.pause().stop().destroy();
        rtmp.stop();
        api.stop();
    }
}
