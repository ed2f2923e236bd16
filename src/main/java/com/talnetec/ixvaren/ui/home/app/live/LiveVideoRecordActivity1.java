/*
 * Runs the broadcaster's screen for a live room. It checks network, camera and microphone,
 * prepares an RTMP publisher on a SurfaceView, and starts pushing when the prompt's Begin button
 * is pressed. Publisher callbacks are turned into messages for one Handler created on the main
 * thread, which drives the prompt view, the running clock, danmaku and the server-side start call.
 * From the first Ready, background threads call LiveBiz to register the start and to send a
 * heartbeat every 30 s until destroy. Meanwhile a LiveMqttHelper connection, a publish helper fed
 * by the text, voice, image and video inputs, and event-bus handlers turn sent and received
 * messages into scrolling danmaku while live.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;
import cn.ixvaren.livestream.LiveStreamEnv;
import cn.ixvaren.livestream.LiveStreamListener;
import cn.ixvaren.livestream.LiveStreamManagerCust;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStatus;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.LiveBiz;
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
import com.talnetec.ixvaren.widget.video.LiveVideoControllerView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明: 视频直播
 */
public class LiveVideoRecordActivity1 extends BaseActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String TAG = "视频直播";
    /**
     * Delay in milliseconds (40 s) between starting the publisher and showing the timeout prompt;
     * the Ready branch cancels it.
     */
    private static final int CONNECT_TIME_OUT_TIME = 40 * 1000;
    /**
     * The handler's if-chain tests this code before any RtmpStatus code, so a status whose code
     * equalled it would be taken as the timeout.
     */
    private static final int WHAT_CONNECT_TIME_OUT = 1230;
    /**
     * Milliseconds slept before each heartbeat call, so the first heartbeat goes out 30 s after
     * the loop starts, not at once.
     */
    public static final int HEARTBEAT_DELAY = 30 * 1000;

    private ViewPager viewPager;
    private LiveVideoTabsAdapter tabsAdapter;
    private LinearLayout llIndicatorContainer;

    private SurfaceView surfaceView;
    private RtmpConfig config;
    private LiveRoom liveRoom;
    private LiveStream liveStream;
    /**
     * Only usable once isLiveStreamManagerInited is true; pause, destroy and the Ready path check
     * that flag or depend on init having run.
     */
    private LiveStreamManagerCust liveStreamManager;
    private boolean isLiveStreamManagerInited;
    private RelativeLayout rlSurfaceViewContainer;
    private LiveRoomWatchInputView inputView;
    private RelativeLayout.LayoutParams collapseLp, surfaceViewCollapseLp,
            expandLp;
    private LiveVideoControllerView liveVideoControllerView;
    private LiveRoomPromptView promptView;
    private LinearLayout llTabsContainer;
    /**
     * True while the publisher reports any Connecting or Publishing state; a clock tick that sees
     * it stops the clock until the next Ready.
     */
    private boolean isConnecting;
    /**
     * Set on the first Ready and never cleared here. It gates the heartbeat start, the
     * back-confirmation dialog, resume handling and danmaku display.
     */
    private boolean isLiving;
    private RecordVoiceView recordAudioView;
    /**
     * Result of the last device check; initLiveStreamManager reads camera ids from it, so
     * checkDeviceStatus must run first.
     */
    private LiveStreamEnv env;
    public File curCameraImage;
    /**
     * Set as soon as the camera check passes, even if the microphone check then fails. onResume
     * returns early without it.
     */
    private boolean isCameraOk;
    private TextView tvHeaderCenter;
    /**
     * Seconds shown in the header. It is never reset, so after a reconnect the clock continues
     * from its last value.
     */
    private int recordedTime;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    private boolean canDisplayDanmaku;

    private LiveMqttHelper helper;
    private LiveRommPublishInteractionMessageHelper publishHelper;

    /**
     * Message code for the one-second clock tick posted back to the same handler.
     */
    private final int WHAT_UPDATE_RECORD_TIME = 98120;

    /**
     * Shared with the tabs adapter through setFragmentCache, so both see the same map of tab
     * fragments.
     */
    private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

    /**
     * Created during activity construction on the main thread, so every branch below may touch
     * views. It serves three kinds of message: stream-status codes sent by the publisher listener,
     * the clock tick, and the connect timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String messageText = "Connection closed";
            // Negative sentinel: only branches that set a real string resource make the error
            // prompt appear. Closed and the Connecting states only log.
            int promptResId = -111;
            if (msg.what == WHAT_CONNECT_TIME_OUT) {
                promptView.showForError(R.string.connect_server_out_time);
            } else if (msg.what == WHAT_UPDATE_RECORD_TIME) {
                // Returning here without rescheduling stops the clock chain. A later Ready posts a
                // fresh tick to restart it.
                if (isConnecting)
                    return;
                // Worked example: at Ready the first tick runs at once, so the header shows 1 s.
                // Each later tick adds one about every 1000 ms, so after a minute it reads 61.
                recordedTime++;
                tvHeaderCenter.setText(StringUtil.genTimeString(recordedTime));
                handler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD_TIME, 1000);
                return;
            } else if (msg.what == RtmpStatus.Connecting.code) {
                // arg1 carries the connect attempt count passed by onLiveStreamConnecting.
                messageText = "Connecting for " + msg.arg1 + " times";
                isConnecting = true;
                promptView.showForBuffering();
            } else if (msg.what == RtmpStatus.Connecting_Waiting.code) {
                isConnecting = true;
                messageText = "Connecting - Waiting for reconnect";
            } else if (msg.what == RtmpStatus.Publishing.code) {
                messageText = "Connecting - Publishing for " + msg.arg1
                        + " times";
                isConnecting = true;
            } else if (msg.what == RtmpStatus.Publishing_Waiting.code) {
                isConnecting = true;
                messageText = "Connecting - Waiting for republish";
            } else if (msg.what == RtmpStatus.Ready.code) {
                // Registers the start with the server and, on the first Ready only, begins the 30 s
                // heartbeat loop, each on its own thread; the loop runs until destroy.
                liveStart();
                if (!isLiving)
                    heartbeat();
                App.Logger.t(LiveVideoRecordActivity1.this, R.string.live_started);
                isConnecting = false;
                isLiving = true;
                // The prompt is hidden and the danmaku view is started only here, so nothing
                // scrolls before the stream is up.
                promptView.hide();
                inputView.setOnlyCanInputText(true);
                mDanmakuView.start();
                liveVideoControllerView.setNeedControlCameraAndDanmaku(true);
                messageText = "Ready";
                handler.sendEmptyMessage(WHAT_UPDATE_RECORD_TIME);
                // 取消超时提示
                handler.removeMessages(WHAT_CONNECT_TIME_OUT);
            } else if (msg.what == RtmpStatus.Disconnected_Failed.code) {
                promptResId = R.string.can_not_connect_server;
                messageText = "Connection failed";
            } else if (msg.what == RtmpStatus.Disconnected_Timeout.code) {
                promptResId = R.string.connect_server_out_time;
                messageText = "Connect timeout";
            } else if (msg.what == RtmpStatus.Disconnected_Interrupted.code) {
                promptResId = R.string.netwrok_interrupted;
                messageText = "Connection interrupted";
            } else if (msg.what == RtmpStatus.Disconnected_Closed.code) {
                messageText = "Connection closed";
            }
            App.Logger.e(TAG, messageText);

            // Only the failed, timed-out and interrupted disconnects reach this with a positive
            // id.
            if (promptResId > 0) {
                promptView.showForError(promptResId);
            }
        }
    };

    /**
     * Volatile because onDestroy writes it on the main thread while the heartbeat thread reads it
     * in its loop condition.
     */
    private volatile boolean needHeartbeat = true;

    /**
     * The intent must carry a LiveRoom under "live_room", since it is dereferenced at once. The
     * init order matters: layout params before initLiveAbout, which applies collapseLp; inputView
     * before initPublishHelper; env and surfaceView before initLiveStreamManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_record_1);
        liveRoom = (LiveRoom) getIntent().getSerializableExtra("live_room");
        liveStream = liveRoom.getCameraStream();

        findViewById(R.id.tv_back).setOnClickListener(this);
        initDanmaku();
        initLayoutParams();
        initTabs();
        initLiveAbout();
        initPublishHelper();
        helper = new LiveMqttHelper(this, liveRoom.getId());
        helper.connect();
        // If any device check fails, the publisher is not created and a dialog finishes the
        // activity when OK is pressed.
        if (checkDeviceStatus())
            initLiveStreamManager();
    }

    private void initLiveAbout() {
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        rlSurfaceViewContainer = (RelativeLayout) findViewById(R.id.rl_surface_container);
        // The video area starts collapsed to the 16:9 strip computed in initLayoutParams.
        rlSurfaceViewContainer.setLayoutParams(collapseLp);

        liveVideoControllerView = (LiveVideoControllerView) findViewById(R.id.live_controller);
        liveVideoControllerView.setCallback(liveVideoControllerCallback);

        promptView = (LiveRoomPromptView) findViewById(R.id.prompt_view);
        promptView.setBeginBtnText(R.string.begin_live);
        // The prompt first offers a Begin button, whose callback calls start().
        promptView.showForBegin();
        promptView.setCallBack(promptViewCallback);
        // Tapping the video area toggles the controller bar between shown and hidden, using its
        // current visibility. The danmaku view installs the same toggle because it lies over the
        // video.
        promptView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveVideoControllerView.getVisibility() == View.GONE) {
                    liveVideoControllerView.show();
                } else {
                    liveVideoControllerView.hide();
                }
            }
        });
        inputView = (LiveRoomWatchInputView) findViewById(R.id.input_view);
        inputView.setCallback(inputCallback);
        recordAudioView = (RecordVoiceView) findViewById(R.id.record_audio_view);
        // The record overlay is tied to the input view's record button, and its callbacks send
        // finished recordings through publishHelper.
        recordAudioView.setup(inputView.getBtnRecord());
        recordAudioView.setCallback(recordAudioCallback);
    }

    private void initPublishHelper() {
        publishHelper = new LiveRommPublishInteractionMessageHelper(this);
        publishHelper.setSimpleLoadingView(getSimpleLoadingView());
        publishHelper.setInputView(inputView);
        // The helper publishes to this room id; its loading view and input view come from this
        // activity.
        publishHelper.setLiveRoomId(liveRoom.getId());
    }

    private void initDanmaku() {
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        // 创建弹幕样式和配置信息，并加载到弹幕视图中
        mContext = DanmakuContext.create();
        // Stroke style with a width of 3, no merging of repeated text, and scroll speed and text
        // size both scaled by 1.2.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        mParser = DanmakuUtil.createParser();
        mDanmakuView.enableDanmakuDrawingCache(true);
        ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveVideoControllerView.getVisibility() == View.GONE) {
                    liveVideoControllerView.show();
                } else {
                    liveVideoControllerView.hide();
                }
            }
        });
        // Prepares the view with the parser and context built above, so the context must be fully
        // set up first. Drawing starts only when the Ready branch calls start().
        mDanmakuView.prepare(mParser, mContext);
    }

    private void initTabs() {
        llTabsContainer = (LinearLayout) findViewById(R.id.ll_tabs_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin equals the collapsed video height (screen width × 9/16), so the tabs
        // begin right under the video strip.
        lp.setMargins(0, App.getScreenWidth() * 9 / 16, 0, 0);
        llTabsContainer.setLayoutParams(lp);
        llIndicatorContainer = (LinearLayout) findViewById(R.id.ll_indicator_container);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabsAdapter = new LiveVideoTabsAdapter(this, llIndicatorContainer);
        tabsAdapter.setFragmentCache(fragmentCache);
        tabsAdapter.setViewPager(viewPager);

        Bundle bundle = new Bundle();
        // Every tab fragment gets this same bundle, holding the whole LiveRoom under "live_room".
        bundle.putSerializable("live_room", liveRoom);

        // Course rooms get five tabs: interactive classroom, teacher say, video, courseware and
        // student. Other rooms get three, reusing the first three fragment classes with chat-room
        // and emcee titles.
        if (liveRoom.isCourse()) {
            tabsAdapter
                    .addIndicator(new LiveVideoTabsAdapter.TabInfo(
                            getString(R.string.interactive_classroom),
                            TabInteractiveClassroomFragment.class, bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(
                    getString(R.string.teacher_say),
                    TabTeacherSayFragment.class, bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video),
                    TabVideoFragment.class, bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(
                    getString(R.string.courseware),
                    TabCoursewareFragment.class, bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.student),
                    TabStudentFragment.class, bundle));
        } else {
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(
                    getString(R.string.chat_room),
                    TabInteractiveClassroomFragment.class, bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.emcee),
                    TabTeacherSayFragment.class, bundle));
            tabsAdapter.addIndicator(new LiveVideoTabsAdapter.TabInfo(getString(R.string.video),
                    TabVideoFragment.class, bundle));
        }

        viewPager.setAdapter(tabsAdapter);
        // The adapter is both the pager's adapter and its page-change listener.
        viewPager.setOnPageChangeListener(tabsAdapter);
    }

    private void initLiveStreamManager() {
        // Guards against a second setup when this is reached more than once.
        if (isLiveStreamManagerInited)
            return;
        liveStreamManager = new LiveStreamManagerCust();
        // Each callback only posts a message carrying the status code, so all UI reactions happen
        // in the handler on the main thread.
        liveStreamManager.setLiveStreamListener(new LiveStreamListener() {

            @Override
            public void onLiveStreamConnecting(RtmpStatus rtmpConnectStatus,
                                               int connectTime) {
                handler.sendMessage(Message.obtain(handler,
                        rtmpConnectStatus.code, connectTime, 0));
            }


            @Override
            public void onLiveStreamStart() {
                handler.sendEmptyMessage(RtmpStatus.Ready.code);
            }

            @Override
            public void onLiveStreamStop(RtmpStatus rtmpStatus) {
                handler.sendEmptyMessage(rtmpStatus.code);
            }
        });
        // Prefers the front camera when the environment reports one, and falls back to the back
        // camera otherwise.
        int cameraId = env.isFrontCameraAvailable() ? env.getFrontCameraId()
                : env.getBackCameraId();
        // The publisher gets the current display rotation so it can orient the preview on the
        // surface.
        liveStreamManager.init(surfaceView, cameraId, getWindowManager()
                .getDefaultDisplay().getRotation());
        // The joined URL is only logged; the config below takes the base URL and the publish name
        // separately.
        String url = liveStream.getBaseUrl() + '/'
                + liveStream.getPublishName();
        App.Logger.e(TAG, url);
        config = new RtmpConfig();
        config.setRtmpUrl(liveStream.getBaseUrl());
        config.setPublishName(liveStream.getPublishName());
        config.setStreamMode(RtmpConfig.StreamMode.Append);
        // Up to 3 connect attempts, 3000 ms apart, with automatic reconnection turned on.
        config.setMaxConnectTimes(3);
        config.setReconnectDelay(3000);
        config.setAutoReconnect(true);
        config.setUseVirtualConnection(false);
        liveStreamManager.setConfig(config);
        isLiveStreamManagerInited = true;
    }

    private boolean checkDeviceStatus() {

        // Each call replaces env with a fresh check. Network, camera and microphone are tested in
        // that order, and the first failure shows a dialog whose OK finishes the activity, then
        // returns false.
        env = LiveStreamEnv.checkEnvironment(this);
        if (!env.isNetworkAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    LiveVideoRecordActivity1.this.finish();
                }
            }.show(R.string.prompt, R.string.network_not_available);
            return false;
        }

        if (!env.isCameraAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    LiveVideoRecordActivity1.this.finish();
                }
            }.show(R.string.prompt, R.string.camera_not_available);
            return false;
        }
        isCameraOk = true;

        if (!env.isMicAvailable()) {
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    LiveVideoRecordActivity1.this.finish();
                }
            }.show(R.string.prompt, R.string.mic_not_available);
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first Ready nothing is resumed here; in that state, capture stopped by
        // onPause restarts only when start() runs again.
        if (!isCameraOk)
            return;

        if (!isLiving)
            return;

        // Re-applies the current display rotation before restarting capture, because the device
        // may have rotated while paused.
        liveStreamManager
                .getVideoController()
                .rotateCamera(
                        getWindowManager().getDefaultDisplay().getRotation());
        liveStreamManager.getCapturerController().startCapture();
        liveStreamManager.resume();
    }

    @Override
    protected void onPause() {
        // Capture stops and the publisher pauses whenever it exists, whether or not the stream is
        // live.
        if (isLiveStreamManagerInited) {
            liveStreamManager.getCapturerController().stopCapture();
            liveStreamManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the heartbeat loop and drops pending clock and timeout messages, so they cannot
        // touch views after destroy; the chat connection and the danmaku view are released.
        needHeartbeat = false;
        handler.removeMessages(WHAT_UPDATE_RECORD_TIME);
        handler.removeMessages(WHAT_CONNECT_TIME_OUT);
        helper.disconnect();
        mDanmakuView.release();
        // The publisher is shut down only if initLiveStreamManager ran, since the field is
        // otherwise null.
        if (isLiveStreamManagerInited)
            liveStreamManager.shutdown();
        super.onDestroy();
    }

    private void doBack() {
        // While live, leaving needs confirmation. OK fires livePause as an async task and finishes
        // right away without waiting for its result.
        if (isLiving) {
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    livePause();
                    LiveVideoRecordActivity1.this.finish();
                }
            }.show(R.string.prompt,
                    R.string.confirm_pause_record_live_video);
        } else {
            LiveVideoRecordActivity1.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; the back arrow then takes the same path as the
        // hardware back key.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_back:
                doBack();
                break;
        }
    }

    /**
     * Runs from the prompt's Begin button. It re-checks the device, shows buffering, expands the
     * video to full screen and starts capture.
     */
    private void start() {
        if (checkDeviceStatus()) {
            promptView.showForBuffering();
            expand();
            liveVideoControllerView.setWillExpand(true);
            liveStreamManager.getVideoController().rotateCamera(
                    getWindowManager().getDefaultDisplay().getRotation());
            liveStreamManager.getCapturerController().startCapture();
            // The publisher and the 40 s timeout are started only before the first Ready. A later
            // press while live only restarts capture.
            if (!isLiving) {
                liveStreamManager.start();
                // 发送一个超时提示消息
                handler.sendEmptyMessageDelayed(WHAT_CONNECT_TIME_OUT,
                        CONNECT_TIME_OUT_TIME);
            }
        }
    }

    private void liveStart() {
        // Called from the handler on every Ready, so a reconnect that reaches Ready again starts
        // another registration thread.
        new Thread() {
            public void run() {
                // Exits on a successful LiveBiz.start or once the activity is destroyed. Business or
                // ZY failures wait 2 s and retry, and an interrupted sleep is ignored.
                while (!LiveVideoRecordActivity1.this.isDestroyed()) {
                    try {
                        LiveBiz.start(liveRoom.getId());
                        return;
                    } catch (BizFailure e) {
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e1) {
                        }
                        App.Logger.e(TAG, "start", e);
                    } catch (ZYException e) {
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e1) {
                        }
                        App.Logger.e(TAG, "start", e);
                    }
                }
            }
        }.start();
    }

    private void livePause() {
        // The task calls LiveBiz.pause for this room, and nothing is done with a successful
        // result.
        new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                LiveBiz.pause(liveRoom.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void retValue) {

            }
        }.execute();
    }

    private void heartbeat() {
        // Started only on the first Ready. It waits 30 s before each call, so after needHeartbeat
        // is cleared, the call at the end of the current wait still goes out before the loop
        // checks again.
        new Thread() {
            public void run() {
                while (needHeartbeat) {
                    try {
                        Thread.sleep(HEARTBEAT_DELAY);
                        LiveBiz.heartbeat(liveRoom.getId());
                    } catch (BizFailure e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    } catch (ZYException e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    } catch (Exception e) {
                        App.Logger.e(TAG, "heartbeat", e);
                    }
                }
            }
        }.start();
    }

    private void initLayoutParams() {
        // 收起时的高度（16:9）
        int screenHeight = App.getScreenWidth() * 9 / 16;
        collapseLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
        collapseLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        expandLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Scales the full screen's aspect ratio down to the collapsed height. With a 1080 × 1920
        // screen, 1080 × 607 / 1920 = 341 px wide, centred in the strip.
        int surfaceViewWidth = App.getScreenWidth() * screenHeight
                / App.getScreenHeight();
        surfaceViewCollapseLp = new RelativeLayout.LayoutParams(
                surfaceViewWidth, screenHeight);
        surfaceViewCollapseLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    /**
     * Full screen: the container and the surface both fill the parent, and the tabs and input are
     * removed from layout.
     */
    private void expand() {
        rlSurfaceViewContainer.setLayoutParams(expandLp);
        surfaceView.setLayoutParams(expandLp);
        llTabsContainer.setVisibility(View.GONE);
        inputView.setVisibility(View.GONE);
    }

    /**
     * Back to the 16:9 strip, with the surface at its narrower centred size and the tabs and input
     * shown again.
     */
    private void collapse() {
        rlSurfaceViewContainer.setLayoutParams(collapseLp);
        surfaceView.setLayoutParams(surfaceViewCollapseLp);
        llTabsContainer.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 34 and 35 are handled alike. On RESULT_OK the chosen VideoInFolder is read
        // from "video_in_folder", and its display thumbnail and file are uploaded through
        // publishHelper.
        switch (requestCode) {
            case 34: {
                if (resultCode == RESULT_OK) {
                    VideoInFolder videoInFolder = (VideoInFolder) data
                            .getSerializableExtra("video_in_folder");
                    publishHelper.uploadVideo(
                            videoInFolder.getThumbImagePathForDisplay(),
                            new File(videoInFolder.getPath()));
                }
            }
            break;
            case 35: {
                if (resultCode == RESULT_OK) {
                    VideoInFolder videoInFolder = (VideoInFolder) data
                            .getSerializableExtra("video_in_folder");
                    publishHelper.uploadVideo(
                            videoInFolder.getThumbImagePathForDisplay(),
                            new File(videoInFolder.getPath()));

                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * 录音控件的回调
     */
    private RecordVoiceView.RecordVoiceViewCallback recordAudioCallback = new RecordVoiceView.RecordVoiceViewCallback() {

        @Override
        public void onRecordFinshed(int duration, File file) {
            ZYAudio audio = new ZYAudio();
            audio.setFileName(file.getName());
            audio.setDuration(duration);
            audio.setAudioUrl(LoadImageUtil.PREFIX_FILE + file.getAbsolutePath());
            publishHelper.setAudioFile(audio);
            publishHelper.publish(null);
        }

        @Override
        public void onPreRecord() {
            // While the button is held, its label and background change to the recording look. The
            // shared audio player is reset before recording begins.
            inputView.getBtnRecord().setText(R.string.up_finish_record);
            inputView.getBtnRecord().setBackgroundResource(
                    R.drawable.btn_chat_send_pre);
            ZYAudioPlayer.getInstance().resetPlayer();

        }

        @Override
        public void onPostRecord() {
            inputView.getBtnRecord().setBackgroundResource(
                    R.drawable.btn_chat_send_nor);
            inputView.getBtnRecord().setText(R.string.down_start_record);

        }

    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishOkEvent(OnPublishLiveInteractionMessageOkEvent event) {
        // A successful send clears the input. The sent text is shown as danmaku only while live.
        inputView.clearTextOnPublishOk();
        //滚动弹幕.
        if (isLiving) {
            DanmakuUtil.addDanmaku(mContext, mDanmakuView, event.getMessage().getContent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishNgEvent(OnPublishLiveInteractionMessageNgEvent event) {
        // A failed publish keeps the typed text, so it can be sent again.
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void willReplayLiveMessageEvent(WillReplayLiveMessageEvent event) {
        // Hands the message being replied to over to publishHelper, and limits the input view to
        // text.
        publishHelper.setReplayMsg(event.getMsg());
        inputView.setOnlyCanInputText(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLiveInteractionMsgArrivedEvent(LiveInteractionMsgArrivedEvent event) {
        LiveInteractionMessage msg = event.getMsg();
        //滚动弹幕.
        if (isLiving) {
            // Incoming messages from other participants also scroll as danmaku, but only once the
            // stream is live.
            DanmakuUtil.addDanmaku(mContext, mDanmakuView, msg.getContent());
        }
    }

    /**
     * 发布内容的图片选择回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Only selections made for this input view's requester id are used. The helper's temporary
        // image list is replaced with them and published with no text.
        if (inputView.getRequesterId() == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish(null);
        }
    }

    /**
     * 输入框的回调
     */
    private LiveRoomWatchInputView.LiveRoomWatchInputViewCallback inputCallback = new LiveRoomWatchInputView.LiveRoomWatchInputViewCallback() {

        @Override
        public void onClickSendBtn(String text) {
            // The typed text goes to publishHelper, which uses this room id and clears the input
            // through the publish-ok event.
            publishHelper.publish(text);
        }

        @Override
        public void onClickAddBtn() {
        }
    };

    /**
     * 头部提示框的回调
     */
    private LiveRoomPromptView.LiveRoomPromptViewCallBack promptViewCallback = new LiveRoomPromptView.LiveRoomPromptViewCallBack() {

        @Override
        public void onClickBegin() {
            start();
        }

        @Override
        public void onClickRetry() {
        }

        @Override
        public void onClickBack() {
            finish();
        }
    };


    private LiveVideoControllerView.LiveVideoControllerCallback liveVideoControllerCallback = new LiveVideoControllerView.LiveVideoControllerCallback() {

        @Override
        public void onClickReverseCameraController() {
            // Asks the video controller to switch cameras.
            liveStreamManager.getVideoController().switchCamera(-1);
        }

        @Override
        public void onClickExpandOrCollapseController(boolean isCollapsed) {
            // isCollapsed reports the current state, so a collapsed view is expanded and an
            // expanded one collapsed.
            if (isCollapsed) {
                expand();
            } else {
                collapse();
            }
        }

        @Override
        public void onClickDanmakuController(boolean isDanmakuOn) {
            canDisplayDanmaku = isDanmakuOn;
            // INVISIBLE rather than GONE, so the danmaku layer keeps its place in the layout while
            // hidden.
            mDanmakuView.setVisibility(isDanmakuOn ? View.VISIBLE : View.INVISIBLE);
        }
    };


    @Override
    protected boolean needRegisterEventBus() {
        // Returning true asks the base activity to register this activity on the event bus, which
        // the @Subscribe handlers above rely on.
        return true;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji panel actions edit the input view's text field directly: backspace here, insertion
        // in onEmojiconClicked.
        EmojiconsFragment.backspace(inputView.getEdtContent());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputView.getEdtContent(), emojicon);
    }
}
