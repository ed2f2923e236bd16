/*
 * Plays a live stream in an IjkVideoView, using the LiveVideoInfo carried by the launching intent.
 * onCreate runs init, setup and start in that order: init binds views and shows the thumbnail,
 * setup loads the native player and wires the listeners, and start begins playback and arms a 30 s
 * connect timer. The handler turns two delayed messages into timeouts, and the player callbacks
 * post or cancel them by their what code. The occurError flag, set by the error listener, keeps
 * the completion callback from showing its dialog. Errors appear in an inline prompt panel whose
 * button closes the activity.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

public class LiveVideoPlayActivity1 extends BaseActivity {

    private static final String TAG = "收看直播";
    /**
     * Codes for the two timeout messages. They are posted and removed only by their what value, so
     * they must stay distinct from each other.
     */
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    private static final int WHAT_BUFFERING_TIME_OUT = 1231;

    private IjkVideoView videoView;
    private TextView tvHeaderCenter;
    private ImageView ivLiveIcon;
    private LinearLayout llPromptView;
    private TextView tvErrorPrompt;

    private LiveVideoInfo info;

    /**
     * A Handler built without a looper uses the looper of the thread that constructs the activity,
     * so timeouts run on that thread and can touch views. Removing a message by its what cancels a
     * pending timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT_TIME_OUT:
                    getSimpleLoadingView().hide();
                    promptError(R.string.connect_server_out_time);
                    break;
                case WHAT_BUFFERING_TIME_OUT:
                    // Fires after 40 s of buffering with no buffering-end. Playback is not
                    // stopped, and a later buffering-end only removes the message, so the prompt
                    // stays up once shown.
                    promptError(R.string.live_may_pause_prompt);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_play1);

        // The intent must carry this extra. Without it info is null and the URL logging below
        // throws NullPointerException.
        info = (LiveVideoInfo) getIntent().getSerializableExtra("live_video_info");

        // The URL is the base URL, File.separator, then the publish name. For base B and name N,
        // the result is B/N. setup builds the same string for the player.
        App.Logger.e(TAG, "URL=" + info.getBaseUrl() + File.separator + info.getPublishName());

        // The order matters: setup uses the views bound in init, and start needs the path that
        // setup sets.
        init();
        setup();
        start();
    }

    private void init() {
        findViewById(R.id.tv_back).setOnClickListener(this);

        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(info.getTitle());

        ivLiveIcon = (ImageView) findViewById(R.id.iv_live_icon);
        // Gives the thumbnail a square of screen width by screen width, centred until the first
        // frame is ready.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(App.getScreenWidth(), App.getScreenWidth());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ivLiveIcon.setLayoutParams(params);
        // The same drawable serves as both the placeholder and the error image.
        LoadImageUtil.loadImage(this, info.getThumbImageUrl(), R.drawable.icon_create_group,
                R.drawable.icon_create_group, ivLiveIcon, false, false);

        llPromptView = (LinearLayout) findViewById(R.id.ll_prompt_view);
        tvErrorPrompt = (TextView) findViewById(R.id.tv_error_prompt);
        findViewById(R.id.tv_error_operate_button).setOnClickListener(this);

        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();
    }

    private void setup() {

        // Loads the ijkplayer native libraries with the default loader before the view creates a
        // player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setVideoPath(info.getBaseUrl() + File.separator + info.getPublishName());
        // Once prepared, the thumbnail, loading view and any prompt are hidden. The connect
        // timeout is cancelled so it cannot overwrite a playing stream.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                getSimpleLoadingView().hide();
                ivLiveIcon.setVisibility(View.GONE);
                llPromptView.setVisibility(View.GONE);
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
                // A completion that follows an error is ignored, so the error prompt is not
                // replaced by the finished dialog.
                if (occurError)
                    return;

                new PromptOk(LiveVideoPlayActivity1.this) {
                    @Override
                    protected void onOk() {
                        LiveVideoPlayActivity1.this.finish();
                    }
                }.show(R.string.prompt, R.string.live_finished);

            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // occurError is never reset, so no completion dialog is shown for the rest of this
                // activity's life once any error has occurred.
                occurError = true;
                // The error's own prompt stands; the connect timeout must not replace it.
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                getSimpleLoadingView().hide();

                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                // Maps player error codes to prompt texts. A what value outside these cases leaves
                // the loading view hidden and shows no prompt.
                switch (what) {
                    case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                        promptError(R.string.live_play_error);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        promptError(R.string.connect_server_failed);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        promptError(R.string.live_not_start);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_IO:
                        promptError(R.string.connect_server_failed);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        promptError(R.string.connect_server_out_time);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                        promptError(R.string.live_play_error);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        promptError(R.string.live_play_error);
                        break;
                    // For what -10000 the network is checked. With no network, a dialog is shown
                    // whose OK closes the activity; otherwise the generic play-error prompt
                    // appears.
                    case -10000:
                        if (!NetworkDetector.isNetworkAvailable(LiveVideoPlayActivity1.this)) {
                            new PromptOk(LiveVideoPlayActivity1.this) {
                                @Override
                                protected void onOk() {
                                    LiveVideoPlayActivity1.this.finish();
                                }
                            }.show(R.string.prompt, R.string.netwrok_interrupted);
                        } else {
                            promptError(R.string.live_play_error);
                        }
                        break;
                }
                return false;
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                switch (what) {
                    // Each buffering start posts another 40 s message. The removeMessages call on
                    // buffering end clears all pending ones at once.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        getSimpleLoadingView().show();
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 40000);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        getSimpleLoadingView().hide();
                        break;
                } // end switch what
                return false;
            }
        });
    }

    /**
     * The 30 s timer starts after the playback request. The prompt panel is hidden so an earlier
     * error text does not linger while connecting.
     */
    private void start() {
        videoView.start();
        getSimpleLoadingView().show();
        llPromptView.setVisibility(View.GONE);
        // 30000 ms is 30 s to reach the prepared state. The message is cleared in onPrepared, in
        // onError and in stop().
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000L);
    }

    /**
     * Both timers are removed so neither fires after destruction. Any exception from stopPlayback
     * is logged and swallowed, so onDestroy still reaches super.onDestroy.
     */
    private void stop() {
        try {
            handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
            videoView.stopPlayback();
        } catch (Exception e) {
            App.Logger.e(TAG, "", e);
        }
    }

    /**
     * Both overloads hide the loading view, reveal the prompt panel and set its text. This one
     * takes literal text, the other a string resource.
     */
    private void promptError(String msg) {
        getSimpleLoadingView().hide();
        llPromptView.setVisibility(View.VISIBLE);
        tvErrorPrompt.setText(msg);
    }

    private void promptError(int messageResId) {
        getSimpleLoadingView().hide();
        llPromptView.setVisibility(View.VISIBLE);
        tvErrorPrompt.setText(messageResId);
    }

    /**
     * Set only by the error listener and read only by the completion listener.
     */
    private boolean occurError;

    @Override
    public void onClick(View v) {
        // Both the back button and the prompt's button close the activity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_error_operate_button:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, where start() has
        // already called start.
        videoView.resume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        // Pauses the player before the superclass handles the pause.
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Timers and playback are stopped before the superclass tears down the activity.
        stop();
        super.onDestroy();
    }
}
