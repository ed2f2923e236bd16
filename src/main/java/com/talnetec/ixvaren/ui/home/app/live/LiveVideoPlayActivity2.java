/*
 * Plays one live room's video stream with a scrolling comment overlay, a paged set of tabs below
 * it and an input bar for sending text, voice, image and video messages. onCreate builds the views
 * in a fixed order, opens the room's MQTT helper and fetches the stream list; getStreamList picks
 * the stream with the highest live status and start() plays it once that status reaches 3. Player
 * callbacks and a Handler holding connect and buffering timeouts drive the prompt view.
 * hasBeganWatchLive, set at the first rendered frame, gates pausing, resuming, the controller and
 * comment display. Event bus subscribers clear the input on publish and add arriving messages to
 * the overlay.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.StreamBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.LiveInteractionMsgArrivedEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishLiveInteractionMessageNgEvent;
import com.talnetec.ixvaren.jobs.event.OnPublishLiveInteractionMessageOkEvent;
import com.talnetec.ixvaren.jobs.event.WillReplayLiveMessageEvent;
import com.talnetec.ixvaren.model.LiveInteractionMessage;
import com.talnetec.ixvaren.model.LiveRoom;
import com.talnetec.ixvaren.model.LiveStream;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabCoursewareFragment;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabInteractiveClassroomFragment;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabStudentFragment;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabTeacherSayFragment;
import com.talnetec.ixvaren.ui.home.app.live.fragment.TabVideoFragment;
import com.talnetec.ixvaren.ui.home.app.live.util.LiveMqttHelper;
import com.talnetec.ixvaren.ui.home.app.live.util.LiveRommPublishInteractionMessageHelper;
import com.talnetec.ixvaren.util.DanmakuUtil;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.video.VideoInFolder;
import com.talnetec.ixvaren.widget.LiveRoomWatchInputView;
import com.talnetec.ixvaren.widget.video.LiveRoomPromptView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.videoview.AndroidMediaController;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.MediaController;

@SuppressWarnings("deprecation")
public class LiveVideoPlayActivity2 extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private static final String TAG = "收看直播";
    /**
     * Passed to the tabs adapter in initTabs, which keeps its tab fragments in this map.
     */
    private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    private static final int WHAT_BUFFERING_TIME_OUT = 1231;
    private LiveRommPublishInteractionMessageHelper publishHelper;
    private LinearLayout llTabsContainer, llIndicatorContainer;
    private LiveRoomWatchInputView inputView;
    private ViewPager viewPager;
    private LiveVideoTabsAdapter tabsAdapter;
    private ImageView ivExpandAndCollapse;
    /**
     * Set only in the first-frame info callback and never cleared; until then pause, resume,
     * controller toggling and comment display are skipped.
     */
    private boolean hasBeganWatchLive; //是否已开始收看直播
    private boolean occurError; //是否出现过不可恢复的异常，防止多次进行对话框
    private LiveRoom liveRoom;
    private RelativeLayout rlHeader;
    private TextView tvHeaderCenter;
    private LiveRoomPromptView promptView;
    private LiveMqttHelper helper;
    private RecordVoiceView recordAudioView;
    /**
     * Chosen in getStreamList as the stream with the highest live status, and used to build the
     * playback path and to decide whether messages appear as comments.
     */
    private LiveStream curLivingStream; //当前直播的stream

    private IjkVideoView videoView;
    private AndroidMediaController controller;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;

    /**
     * 连接与缓冲超时处理
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_BUFFERING_TIME_OUT:
                    promptError(R.string.live_may_pause_prompt);
                    break;
                case WHAT_CONNECT_TIME_OUT:
                    promptError(R.string.connect_server_out_time);
                    break;

            }
        }

        ;
    };
    private ObjectAnimator animCollapse, animExpand;
    private int tabsMarginTopPortraitCollapse, tabsMarginTopPortraitExpand;
    private int tabsMarginTopLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_play2);
        // The "live_room" extra must be present, since every init step below reads liveRoom
        // without a null check.
        liveRoom = (LiveRoom) getIntent().getSerializableExtra("live_room");
        if (liveRoom.getStreamList() != null) {
            int size = liveRoom.getStreamList().size();
        }
        // The order matters: init() applies layout params created in initLayoutParamAndAnim, sets
        // the comment view from initDanmaku and the tabs container from initTabs, and
        // initPublishHelper needs the inputView that init() finds.
        initTabs();
        initLayoutParamAndAnim();
        initDanmaku();
        init();
        setupVideoAbout();
        initPublishHelper();
        // The MQTT helper is connected here and disconnected only in stop(), which onDestroy
        // calls.
        helper = new LiveMqttHelper(this, liveRoom.getId());
        helper.connect();
        // true marks the first fetch, so a stream that has not started shows the begin button
        // instead of an error with retry.
        getStreamList(true);


    }

    private RelativeLayout.LayoutParams lpVideoViewPortrait, lpTabsPortraitCollapse, lpTabsPortraitExpand;
    private RelativeLayout.LayoutParams lpVideoViewLandscape, lpTabsLandscape;

    private void initLayoutParamAndAnim() {
        // Portrait video height is 9/16 of the screen width, e.g. 1080 × 9 / 16 = 607 with integer
        // division; the collapsed tabs use the same value as top margin so they sit right under
        // the video.
        tabsMarginTopPortraitCollapse = App.getScreenWidth() * 9 / 16;
        // In the expanded state the tabs move up to just below a bar of controller_height,
        // covering most of the video area.
        tabsMarginTopPortraitExpand = getResources().getDimensionPixelSize(R.dimen.controller_height);
        tabsMarginTopLandscape = App.getScreenWidth();

        // The video, prompt and comment views share this params object in portrait and
        // lpVideoViewLandscape in landscape, so they always cover the same area.
        lpVideoViewPortrait = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, tabsMarginTopPortraitCollapse);
        lpVideoViewLandscape = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lpTabsPortraitCollapse = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTabsPortraitCollapse.setMargins(0, tabsMarginTopPortraitCollapse, 0, 0);

        lpTabsPortraitExpand = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTabsPortraitExpand.setMargins(0, tabsMarginTopPortraitExpand, 0, 0);

        lpTabsLandscape = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTabsLandscape.setMargins(0, tabsMarginTopLandscape, 0, 0);

    }

    private void initDanmaku() {
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Overlap prevention is turned off for both scrolling and top-fixed comments.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);
        mContext = DanmakuContext.create();
        // The context is fully configured before prepare() at the end of this method receives it.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        mParser = DanmakuUtil.createParser();
        mDanmakuView.enableDanmakuDrawingCache(true);
        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasBeganWatchLive) {
                    if (controller.isShowing()) {
                        controller.hide();
                    } else {
                        // Shows the controller for 3000 ms.
                        controller.show(3000);
                    }
                }
            }
        });
        mDanmakuView.prepare(mParser, mContext);
    }

    private void init() {
        findViewById(R.id.tv_back).setOnClickListener(LiveVideoPlayActivity2.this);

        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(liveRoom.getName());

        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
        promptView.setBeginBtnText(R.string.watch_live);
        // Starts in the begin state; the first getStreamList call may start playback or keep this
        // state.
        promptView.showForBegin();
        promptView.setCallBack(promptViewCallback);

        videoView = (IjkVideoView) findViewById(R.id.videoview);
        videoView.requestFocus();
        // The initial layout follows the orientation the activity was created in; later changes go
        // through onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setLayoutParams(lpVideoViewPortrait);
            promptView.setLayoutParams(lpVideoViewPortrait);
            ((View) mDanmakuView).setLayoutParams(lpVideoViewPortrait);
            llTabsContainer.setLayoutParams(lpTabsPortraitCollapse);
        } else {
            videoView.setLayoutParams(lpVideoViewLandscape);
            promptView.setLayoutParams(lpVideoViewLandscape);
            ((View) mDanmakuView).setLayoutParams(lpVideoViewLandscape);
            llTabsContainer.setLayoutParams(lpTabsPortraitExpand);
        }

        inputView = (LiveRoomWatchInputView) findViewById(R.id.input_view);
        inputView.setCallback(inputCallback);

        recordAudioView = (RecordVoiceView) findViewById(R.id.record_audio_view);
        // Binds the input view's record button to the recorder view, which reports through
        // recordAudioCallback.
        recordAudioView.setup(inputView.getBtnRecord());
        recordAudioView.setCallback(recordAudioCallback);

        controller = new AndroidMediaController(this, true, true, true);
        controller.setCallback(controllerCallback);
        // The controller's callbacks handle the header, orientation and comment visibility below.
        videoView.setMediaController(controller);

    }

    private void initTabs() {
        ivExpandAndCollapse = (ImageView) findViewById(R.id.iv_arrow);
        ivExpandAndCollapse.setOnClickListener(this);

        llTabsContainer = (LinearLayout) findViewById(R.id.ll_tabs_container);
        llIndicatorContainer = (LinearLayout) findViewById(R.id.ll_indicator_container);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter draws its tab indicators into llIndicatorContainer and is told about the
        // pager before tabs are added.
        tabsAdapter = new LiveVideoTabsAdapter(this, llIndicatorContainer);
        tabsAdapter.setFragmentCache(fragmentCache);
        tabsAdapter.setViewPager(viewPager);

        Bundle bundle = new Bundle();
        // One Bundle object holding the room is shared by every tab.
        bundle.putSerializable("live_room", liveRoom);
        // Course rooms get five tabs, other rooms three; the first three tabs use the same
        // fragment classes in both cases with different titles.
        if (liveRoom.isCourse()) {
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.interactive_classroom), TabInteractiveClassroomFragment.class,
                    bundle));

            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.teacher_say), TabTeacherSayFragment.class,
                    bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video), TabVideoFragment.class,
                    bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.courseware), TabCoursewareFragment.class,
                    bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.student), TabStudentFragment.class,
                    bundle));
        } else {
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.chat_room), TabInteractiveClassroomFragment.class,
                    bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.emcee), TabTeacherSayFragment.class,
                    bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video), TabVideoFragment.class,
                    bundle));
        }

        viewPager.setAdapter(tabsAdapter);
        // The adapter also listens for page changes.
        viewPager.setOnPageChangeListener(tabsAdapter);
    }

    private void initPublishHelper() {
        publishHelper = new LiveRommPublishInteractionMessageHelper(this);
        // The helper shows progress on the activity's loading view and uses inputView for its
        // content.
        publishHelper.setSimpleLoadingView(getSimpleLoadingView());
        publishHelper.setInputView(inputView);

        publishHelper.setLiveRoomId(liveRoom.getId());
    }

    /**
     * IJKPlayer的设置
     */
    private void setupVideoAbout() {
        // Loads ijkplayer's native libraries once per process before any playback.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                App.Logger.e(TAG, "onPrepared");
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                App.Logger.e(TAG, "onCompletion");
                // After an error the error prompt is already showing, so the finish dialog is
                // skipped and only one message reaches the user.
                if (occurError) {
                    return;
                }
                // An OK dialog announces the end of the live and finishes the activity when
                // confirmed.
                new PromptOk(LiveVideoPlayActivity2.this) {
                    @Override
                    protected void onOk() {
                        LiveVideoPlayActivity2.this.finish();
                    }
                }.show(R.string.prompt, R.string.live_finished);
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Set before any prompt so a later completion callback does not open the finish
                // dialog over the error.
                occurError = true;
                // The error's own prompt stands; the connect timeout must not replace it.
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                App.Logger.e(TAG, "onError what = " + what + " extra = " + extra);
                switch (what) {
                    case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                        promptError(R.string.live_play_error);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        promptError(R.string.connect_server_failed);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_IO:
                        promptError(R.string.connect_server_failed);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                        promptError(R.string.live_play_error);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        promptError(R.string.live_play_error);
                        break;
                    // Shown as "live not started" rather than a playback error.
                    case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: //直播没有开始
                        promptError(R.string.live_not_start);
                        break;
                    case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        promptError(R.string.connect_server_out_time);
                        break;
                    case -10000:
                        // This code gets a network check: with no network an OK dialog finishes
                        // the activity, otherwise the generic playback error is shown.
                        if (!NetworkDetector.isNetworkAvailable(LiveVideoPlayActivity2.this)) {
                            new PromptOk(LiveVideoPlayActivity2.this) {
                                @Override
                                protected void onOk() {
                                    LiveVideoPlayActivity2.this.finish();
                                }
                            }.show(R.string.prompt, R.string.netwrok_interrupted);
                        } else {
                            promptError(R.string.live_play_error);
                        }
                        break;
                }
                // Returns false for every error code, including ones not listed here, which only
                // get logged.
                return false;
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                App.Logger.e(TAG, "onInfo what = " + what + " extra = " + extra);
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START: // 开始缓冲
                        promptView.showForBuffering();
                        //40秒
                        handler.sendEmptyMessageDelayed(WHAT_BUFFERING_TIME_OUT, 1000 * 60 * 10 / 15);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓冲结束
                        handler.removeMessages(WHAT_BUFFERING_TIME_OUT);
                        promptView.hide();
                        break;

                    // The first rendered frame marks watching as started, starts the comment
                    // overlay and cancels the connect timeout posted in start().
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        promptView.hide();
                        hasBeganWatchLive = true;
                        mDanmakuView.start();
                        handler.removeMessages(WHAT_CONNECT_TIME_OUT);
                        break;
                }
                return false;
            }
        });
    }

    private void start() {
        // The path is the stream's base URL and publish name joined by File.separator, e.g. "base"
        // and "name" give "base/name".
        videoView.setVideoPath(curLivingStream.getBaseUrl() + File.separator + curLivingStream.getPublishName());
        videoView.start();
        promptView.showForLoading();
        // 1000 * 60 * 30 / 60 = 30000 ms, i.e. 30 s. It is cancelled when the first frame renders
        // or on a playback error, so a stream that never shows a frame ends with the timeout prompt.
        handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT, 1000 * 60 * 30 / 60);
    }

    private void stop() {
        try {
            // Pending timeouts are removed so the handler cannot touch the prompt after the
            // activity is torn down.
            handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            handler.removeMessages(WHAT_BUFFERING_TIME_OUT);

            if (helper != null) {
                helper.disconnect();
            }

            if (mDanmakuView != null) {
                // dont forget release!
                mDanmakuView.release();
                // Nulled after release so onResume's null check skips resuming it.
                mDanmakuView = null;
            }

            videoView.stopPlayback();
        } catch (Exception e) {
            App.Logger.e(TAG, "", e);
        }
    }

    private void promptError(int errRes) {
        promptView.showForError(errRes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first frame there is nothing to resume; playback is started only by start().
        if (hasBeganWatchLive) {
            videoView.resume();
            videoView.start();
            if (mDanmakuView != null) {
                // The overlay is resumed only if it is still held, prepared and paused.
                if (mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (hasBeganWatchLive) {
            // The video is paused before super.onPause(); before the first frame nothing is
            // paused.
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_arrow:
                // Selected means the tabs are expanded; tapping collapses them under the video,
                // resumes playback and hides the header.
                if (ivExpandAndCollapse.isSelected()) {
                    llTabsContainer.setLayoutParams(lpTabsPortraitCollapse);
                    ivExpandAndCollapse.setSelected(false);
                    videoView.start();
                    rlHeader.setBackgroundColor(0x33000000);
                    rlHeader.setVisibility(View.GONE);
                } else {
                    // Expanding moves the tabs up over the video, pauses playback and shows the
                    // header with an opaque background.
                    llTabsContainer.setLayoutParams(lpTabsPortraitExpand);
                    ivExpandAndCollapse.setSelected(true);
                    videoView.pause();
                    rlHeader.setVisibility(View.VISIBLE);
                    rlHeader.setBackgroundColor(0xFFBD1200);
                }
                // The controller is hidden in both directions so it does not overlay the moved
                // tabs.
                controller.hide();
                break;

            case R.id.tv_back:
                finish();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        App.Logger.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        // The header gets its translucent background in both orientations before the layout is
        // switched.
        rlHeader.setBackgroundColor(0x33000000);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitParam();
        } else {
            setLandscapeParam();
        }
    }

    private void setPortraitParam() {
        videoView.setLayoutParams(lpVideoViewPortrait);
        promptView.setLayoutParams(lpVideoViewPortrait);
        ((View) mDanmakuView).setLayoutParams(lpVideoViewPortrait);
        setFullScreenEnable(false);
        llTabsContainer.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.VISIBLE);
        // Tabs return to the collapsed position on rotation to portrait, whatever their state
        // before.
        llTabsContainer.setLayoutParams(lpTabsPortraitCollapse);
    }

    private void setLandscapeParam() {
        videoView.setLayoutParams(lpVideoViewLandscape);
        promptView.setLayoutParams(lpVideoViewLandscape);
        ((View) mDanmakuView).setLayoutParams(lpVideoViewLandscape);

        setFullScreenEnable(true);
        // Landscape shows only the video, prompt and comment views, full screen, with tabs and
        // input hidden.
        llTabsContainer.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }

    private LiveRoomWatchInputView.LiveRoomWatchInputViewCallback inputCallback = new LiveRoomWatchInputView.LiveRoomWatchInputViewCallback() {
        @Override
        public void onClickSendBtn(String content) {
            // Text is handed to the publish helper; the result comes back as an ok or ng event
            // below.
            publishHelper.publish(content);
        }

        @Override
        public void onClickAddBtn() {
        }
    };

    private LiveRoomPromptView.LiveRoomPromptViewCallBack promptViewCallback = new LiveRoomPromptView.LiveRoomPromptViewCallBack() {
        @Override
        public void onClickRetry() {
            // Retry and begin both refetch with isFirstInit false, so a live that still has not
            // started now shows the error with a retry button.
            getStreamList(false);
        }

        @Override
        public void onClickBegin() {
            getStreamList(false);
        }

        @Override
        public void onClickBack() {
            finish();
        }
    };

    private RecordVoiceView.RecordVoiceViewCallback recordAudioCallback = new RecordVoiceView.RecordVoiceViewCallback() {

        @Override
        public void onRecordFinshed(int duration, File file) {
            // Wraps the recorded file as a ZYAudio whose URL is the file path with LoadImageUtil's
            // file prefix.
            ZYAudio audio = new ZYAudio();
            audio.setFileName(file.getName());
            audio.setDuration(duration);
            audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + file.getAbsolutePath());
            publishHelper.setAudioFile(audio);
            // The audio is attached to the helper first, then published with null content.
            publishHelper.publish(null);
        }

        @Override
        public void onPreRecord() {
            // While recording, the record button changes its text and background; onPostRecord
            // restores them.
            inputView.getBtnRecord().setText(R.string.up_finish_record);
            inputView.getBtnRecord().setBackgroundResource(R.drawable.btn_chat_send_pre);
            // Resets the shared ZYAudioPlayer before recording begins.
            ZYAudioPlayer.getInstance().resetPlayer();
        }

        @Override
        public void onPostRecord() {
            inputView.getBtnRecord().setBackgroundResource(R.drawable.btn_chat_send_nor);
            inputView.getBtnRecord().setText(R.string.down_start_record);
        }
    };

    /**
     * 播放控制器回调
     */
    private MediaController.MediaControllerCallback controllerCallback = new MediaController.MediaControllerCallback() {
        @Override
        public void onPlay() {

        }

        @Override
        public void onPause() {
            // Pausing from the controller has effect only after the first frame.
            if (hasBeganWatchLive) {
                videoView.pause();
            }
        }

        @Override
        public void onProgressChanged(long progress) {

        }

        @Override
        public void onStartTrackingTouch() {

        }

        @Override
        public void onStopTrackingTouch(long progress) {

        }

        @Override
        public void onShowen() {
            rlHeader.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHidden() {
            // The header stays visible while the tabs are expanded, since the expanded state shows
            // it on purpose.
            if (!ivExpandAndCollapse.isSelected()) {
                rlHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onExpandOrCollapse(boolean isExpand) {
            // Only requests the orientation; the layout switch happens in onConfigurationChanged
            // when the change is delivered there.
            if (isExpand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onShowOrHideDanmaku(boolean willShow) {
            mDanmakuView.setVisibility(willShow ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes from, or inserts into, the input view's text field when the emoji panel is used.
        EmojiconsFragment.backspace(inputView.getEdtContent());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputView.getEdtContent(), emojicon);
    }


    private void setFullScreenEnable(boolean willEnable) {
        if (willEnable) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Full screen is toggled by setting or clearing FLAG_FULLSCREEN in the window
            // attributes together with FLAG_LAYOUT_NO_LIMITS.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void getStreamList(final boolean isFirstInit) {
        new BizDataAsyncTask<List<LiveStream>>(getSimpleLoadingView()) {
            @Override
            protected List<LiveStream> doExecute() throws ZYException, BizFailure {
                // Fetches the room's streams through StreamBiz; the task shows the activity's
                // loading view.
                return StreamBiz.getStreamList(liveRoom.getId());
            }

            @Override
            protected void onExecuteSucceeded(List<LiveStream> data) {
                // The fetched list replaces the room's stream list.
                liveRoom.setStreamList(data);

                // max starts at 1, so only streams with status above 1 are picked, and a tie keeps
                // the earlier stream; e.g. statuses 2, 3, 3 pick the first 3 and set max to 3.
                int max = 1;
                for (LiveStream stream : data) {
                    if (max < stream.getLiveStatus()) {
                        curLivingStream = stream;
                        max = stream.getLiveStatus();
                    }
                }

                // With max below 3, e.g. an empty list (max stays 1) or statuses 1 and 2, nothing
                // plays; a stream is always picked whenever start() is reached, because max rises
                // above 1 only when curLivingStream is set.
                if (max < 3) {//状态值达到3才开始播放
                    if (isFirstInit) {
                        promptView.showForBegin();
                    } else {
                        promptView.showForErrorWithRetry(R.string.live_not_start);
                    }
                } else {
                    start();
                }
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 34 and 35 are handled the same way: a picked VideoInFolder is read from
        // the "video_in_folder" extra and uploaded with its thumbnail path.
        switch (requestCode) {
            case 34:
                // data is read only on RESULT_OK, where it must carry the extra.
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data
                            .getSerializableExtra("video_in_folder");
                    publishHelper.uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
            case 35:
                if (resultCode == RESULT_OK) {
                    VideoInFolder video = (VideoInFolder) data
                            .getSerializableExtra("video_in_folder");
                    publishHelper.uploadVideo(video.getThumbImagePathForDisplay(), new File(video.getPath()));
                }
                break;
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true enables the event bus subscribers below, all of which run on the main
        // thread.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent e) {
        // The input is cleared only on a successful publish.
        inputView.clearTextOnPublishOk();
        if (hasBeganWatchLive) {
            // The sent message joins the overlay only after the first frame and only when the
            // current stream's sampling source is not "screen".
            if (curLivingStream != null && !curLivingStream.getSamplingSource().equals("screen")) {
                DanmakuUtil.addDanmaku(mContext, mDanmakuView, e.getMessage().getContent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent e) {
        // A failed publish keeps the typed text, so it can be sent again.
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void willReplayLiveMessageEvent(WillReplayLiveMessageEvent e) {
        // Stores the message being replied to and limits the input to text.
        publishHelper.setReplayMsg(e.getMsg());
        inputView.setOnlyCanInputText(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent e) {
        LiveInteractionMessage msg = e.getMsg();
        // Arriving messages use the same rule as sent ones: shown as comments only after the first
        // frame and for streams whose source is not "screen".
        if (hasBeganWatchLive) {
            if (curLivingStream != null && !curLivingStream.getSamplingSource().equals("screen")) {
                DanmakuUtil.addDanmaku(mContext, mDanmakuView, msg.getContent());
            }
        }
    }

    public File curCameraImage;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent e) {
        // Only picks requested by this input view are handled; events carrying another requester
        // id are ignored.
        if (inputView.getRequesterId() == e.getRequesterId()) {
            // The helper's temporary image list is replaced, not appended to, before publishing
            // with null content.
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(e.getImageList());
            publishHelper.publish(null);
        }
    }

}
