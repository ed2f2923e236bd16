/*
 * Plays a live stream inside a fragment, with the same steps as the activity version, but reads
 * LiveVideoInfo from the fragment arguments. onActivityCreated runs init, setup and start in that
 * order: views are bound, the native player and listeners are set up, then playback begins with a
 * 30 s connect timer. A handler turns delayed messages into connect and buffering timeouts that
 * the player callbacks cancel. The occurError flag, set on error, keeps the completion dialog from
 * showing. Dialogs here only show text; their OK handlers and the click handler take no action.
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
import com.talnetec.ixvaren.ui.fragment.BaseFragment;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

public class LiveVideoPlayFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "收看直播FRAGMENT";
    /**
     * Codes for the two timeout messages. They are posted and removed only by their what value, so
     * they must stay distinct.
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
     * The handler is bound to the looper of the thread that constructs the fragment. Each timeout
     * is a delayed message that is cancelled by its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT_TIME_OUT:
                    getWaitView().hide();
                    promptError(R.string.connect_server_out_time);
                    break;
                case WHAT_BUFFERING_TIME_OUT:
                    // Fires after 40 s of buffering with no buffering-end. Playback continues, and
                    // a later buffering-end does not hide this prompt.
                    promptError(R.string.live_may_pause_prompt);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be set and hold this key. Otherwise getArguments() or info is null
        // and this method throws.
        info = (LiveVideoInfo) getArguments().getSerializable("live_video_info");

        // The URL is the base URL, File.separator, then the publish name. For base B and name N,
        // the result is B/N, the same path setup gives the player.
        App.Logger.e(TAG, "URL=" + info.getBaseUrl() + File.separator + info.getPublishName());

        // The order matters: setup relies on views bound in init, and start needs the video path
        // set in setup.
        init();
        setup();
        start();
    }

    private void init() {
        findViewById(R.id.tv_back).setOnClickListener(this);

        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(info.getTitle());

        ivLiveIcon = (ImageView) findViewById(R.id.iv_live_icon);
        // Makes the thumbnail a centred square, one screen width on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(App.getScreenWidth(), App.getScreenWidth());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ivLiveIcon.setLayoutParams(params);
        LoadImageUtil.loadImage(getContext(), info.getThumbImageUrl(), R.drawable.icon_create_group,
                R.drawable.icon_create_group, ivLiveIcon, false, false);

        llPromptView = (LinearLayout) findViewById(R.id.ll_prompt_view);
        tvErrorPrompt = (TextView) findViewById(R.id.tv_error_prompt);
        findViewById(R.id.tv_error_operate_button).setOnClickListener(this);

        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();
    }

    private void setup() {

        // Loads the ijkplayer native libraries with the default loader before the view needs a
        // player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setVideoPath(info.getBaseUrl() + File.separator + info.getPublishName());
        // When prepared, the thumbnail, loading view and prompt are hidden, and the connect
        // timeout is cancelled.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                getWaitView().hide();
                ivLiveIcon.setVisibility(View.GONE);
                llPromptView.setVisibility(View.GONE);
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
                // A completion after any error is skipped, so the error prompt is left in place.
                if (occurError)
                    return;

                // The dialog's OK handler is empty, so dismissing it leaves the fragment as it is.
                new PromptOk(getActivity()) {
                    @Override
                    protected void onOk() {
                    }
                }.show(R.string.prompt, R.string.live_finished);

            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // occurError is never cleared, so it stays set for the fragment instance's
                // lifetime.
                occurError = true;
                // The error's own prompt stands; the connect timeout must not replace it.
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                getWaitView().hide();

                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                // A what value not listed here leaves the loading view hidden and shows no prompt.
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
                    // For what -10000, no network shows a dialog with an empty OK handler; with a
                    // network, the generic play-error prompt appears.
                    case -10000:
                        if (!NetworkDetector.isNetworkAvailable(getActivity())) {
                            new PromptOk(getActivity()) {
                                @Override
                                protected void onOk() {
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
                    // Every buffering start queues another 40 s message. The removeMessages call
                    // on buffering end drops them all.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        getWaitView().show();
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 40000);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        getWaitView().hide();
                        break;
                } // end switch what
                return false;
            }
        });
    }

    /**
     * Hides any earlier prompt while connecting. The timer gives the stream 30 s to reach the
     * prepared state.
     */
    private void start() {
        videoView.start();
        getWaitView().show();
        llPromptView.setVisibility(View.GONE);
        // Cleared in onPrepared, onError or stop(). Otherwise the connect-timeout prompt appears
        // after 30 s.
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 30000L);
    }

    /**
     * Cancels both timers before stopping playback. An exception from stopPlayback is only logged,
     * so onDestroy still calls super.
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
     * Both overloads hide the loading view, show the prompt panel and set its text. This one takes
     * a string, the other a resource id.
     */
    private void promptError(String msg) {
        getWaitView().hide();
        llPromptView.setVisibility(View.VISIBLE);
        tvErrorPrompt.setText(msg);
    }

    private void promptError(int messageResId) {
        getWaitView().hide();
        llPromptView.setVisibility(View.VISIBLE);
        tvErrorPrompt.setText(messageResId);
    }

    /**
     * Written by the error listener and read by the completion listener.
     */
    private boolean occurError;

    @Override
    public void onClick(View v) {
        // Both ids are matched, but neither branch does anything, so taps on these buttons have no
        // effect here.
        switch (v.getId()) {
            case R.id.tv_back:
                break;
            case R.id.tv_error_operate_button:
                break;
        }
    }

    @Override
    public void onResume() {
        // Also runs on the first resume, after start() has already begun playback.
        super.onResume();
        videoView.resume();
        videoView.start();
    }

    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Timers and playback stop before the superclass teardown.
        stop();
        super.onDestroy();
    }


    /**
     * 获取填充界面布局的文件
     */
    @Override
    protected int getContentViewID() {
        // The layout resource returned for this fragment.
        return R.layout.fragment_live_video_play;
    }
}
