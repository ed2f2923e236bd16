/*
 * Tests the single-stream player activity and its fragment with Robolectric's ShadowMediaPlayer,
 * registering media info or an exception for the stream path. MediaInfo takes a duration and a
 * preparation delay in milliseconds. Time moves only as the main looper is idled, so each idleFor
 * sets when preparation, completion, buffering or a timeout fires. The tests check the loading
 * view and thumbnail, the error prompt texts, the finished dialog, and the buttons that close the
 * screen.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoPlayActivity1Test {
    /**
     * Equals base_url plus "/" plus publish_name from info(); media registered under another path
     * would not reach the player.
     */
    private static final String PATH = "rtmp://127.0.0.1/live/room1";

    private static LiveVideoInfo info() {
        // A fresh LiveVideoInfo each call, passed as the "live_video_info" extra or argument.
        return new Gson().fromJson("{\"id\":1,\"title\":\"开学典礼\",\"base_url\":\"rtmp://127.0.0.1/live\","
                + "\"publish_name\":\"room1\",\"thumb_image_url\":\"http://127.0.0.1/thumb.png\"}", LiveVideoInfo.class);
    }

    private static LiveVideoPlayActivity1 play(ShadowMediaPlayer.MediaInfo media) {
        // Registered before the activity is built so the info is in place when the player opens
        // the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), media);
        return Robolectric.buildActivity(LiveVideoPlayActivity1.class,
                new Intent().putExtra("live_video_info", info())).setup().get();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String prompt(View root) {
        // Returns null when the prompt container is not visible, so null means no error is shown.
        return root.findViewById(R.id.ll_prompt_view).getVisibility() == View.VISIBLE
                ? ((TextView) root.findViewById(R.id.tv_error_prompt)).getText().toString() : null;
    }

    @Test
    public void preparedStreamHidesThumbnailAndLoading() {
        // A 600000 ms stream whose preparation completes 500 ms after it starts.
        LiveVideoPlayActivity1 a = play(new ShadowMediaPlayer.MediaInfo(600000, 500));
        assertEquals("开学典礼", ((TextView) a.findViewById(R.id.tv_header_center)).getText().toString());
        assertEquals(View.VISIBLE, a.getSimpleLoadingView().getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_live_icon).getVisibility());
        // 600 ms passes the 500 ms preparation, after which loading and thumbnail hide.
        idleFor(600);
        assertEquals(View.GONE, a.getSimpleLoadingView().getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_live_icon).getVisibility());
        // Idles past 30 s to show that no timeout prompt fires once the stream has prepared.
        idleFor(31000);
        assertNull(prompt(a.getWindow().getDecorView()));
    }

    @Test
    public void ioErrorPromptsConnectFailureAndNoFinishedDialog() {
        // Registering an exception makes opening this path throw the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(PATH), new IOException("refused"));
        LiveVideoPlayActivity1 a = Robolectric.buildActivity(LiveVideoPlayActivity1.class,
                new Intent().putExtra("live_video_info", info())).setup().get();
        idleFor(100);
        assertEquals("连接服务器失败", prompt(a.getWindow().getDecorView()));
        assertEquals(View.GONE, a.getSimpleLoadingView().getVisibility());
        // A connect failure must not also raise the finished dialog; its operate button closes the
        // screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.findViewById(R.id.tv_error_operate_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void completionShowsFinishedDialog() {
        // A 2000 ms stream with no preparation delay has played to the end within 2500 ms, which
        // raises the dialog.
        LiveVideoPlayActivity1 a = play(new ShadowMediaPlayer.MediaInfo(2000, 0));
        idleFor(2500);
        AlertDialog finished = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("直播已结束", shadowOf(finished).getMessage().toString());
        finished.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog button.
        idleFor(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void connectAndBufferingTimeoutsPrompt() {
        // A 60000 ms preparation delay outlasts the connect timeout: no prompt at 29 s, the
        // timeout prompt at 30 s.
        LiveVideoPlayActivity1 a = play(new ShadowMediaPlayer.MediaInfo(600000, 60000));
        idleFor(29000);
        assertNull(prompt(a.getWindow().getDecorView()));
        idleFor(1000);
        assertEquals("连接服务器超时", prompt(a.getWindow().getDecorView()));
        assertEquals(View.GONE, a.getSimpleLoadingView().getVisibility());

        ShadowMediaPlayer.MediaInfo stalls = new ShadowMediaPlayer.MediaInfo(600000, 0);
        // Buffering starts 1000 ms into playback, so at 1100 ms the loading view is back.
        stalls.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        a = play(stalls);
        idleFor(1100);
        assertEquals(View.VISIBLE, a.getSimpleLoadingView().getVisibility());
        // Staying in buffering for 40 s more brings up the paused-stream prompt.
        idleFor(40000);
        assertEquals("直播可能已暂停，请稍后再看", prompt(a.getWindow().getDecorView()));
    }

    @Test
    public void fragmentShowsTheSameFromItsArguments() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(600000, 500));
        // A bare BaseActivity hosts the fragment and supplies the loading view the fragment uses.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.setContentView(R.layout.item_profile);
        LiveVideoPlayFragment f = new LiveVideoPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("live_video_info", info());
        f.setArguments(args);
        // commitNow attaches the fragment at once, so getView is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.base_content_container, f).commitNow();
        View root = f.getView();
        assertEquals("开学典礼", ((TextView) root.findViewById(R.id.tv_header_center)).getText().toString());
        assertEquals(View.VISIBLE, host.getSimpleLoadingView().getVisibility());
        idleFor(600);
        assertEquals(View.GONE, host.getSimpleLoadingView().getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_live_icon).getVisibility());
    }
}
