/*
 * Runs a live broadcast screen that streams camera and microphone to the publish address held in
 * the intent's LiveVideoInfo. Once the device checks pass, a stream manager is built and its
 * listener forwards every status to a main-thread Handler as messages keyed by RtmpStatus codes.
 * On Ready, the Handler starts a one-second elapsed-time display, reports the start to the server
 * on a retrying thread, and begins a heartbeat chain every thirty seconds. A failed, timed-out or
 * interrupted stream stops capture, reports a pause and closes the screen. Capture follows
 * onResume and onPause, and onDestroy cancels the timers and shuts the manager down.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.livestream.LiveStreamEnv;
import cn.ixvaren.livestream.LiveStreamListener;
import cn.ixvaren.livestream.LiveStreamManagerCust;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpStatus;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.LiveBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.model.LiveVideoInfo;

public class LiveVideoRecordActivity extends BaseActivity {
  
  private static final String TAG = "视频直播";
  
  private LiveStreamManagerCust mLiveStreamManager;
  private LiveStreamEnv env;
  private SurfaceView surfaceView;
  /**
   * Set once the camera check passes; onResume starts capture only when this is true and the
   * manager exists.
   */
  private boolean isCameraOk;

  private RtmpConfig config;

  private LiveVideoInfo info;

  private TextView tvBack;
  private TextView tvHeaderCenter;
  private ImageView ivStartOrStop;

  /**
   * Elapsed live seconds shown in the header. It is not reset on reconnect, so the count resumes
   * from where it froze.
   */
  private int recordedTime;
  private boolean isConnecting;
  private boolean isLiving;

  /**
   * These codes share the Handler with RtmpStatus codes and are tested first in handleMessage, so
   * they must differ from every status code or they would take that status's message.
   */
  private final int WHAT_UPDATE_RECORD_TIME = 98120;
  private final int WHAT_HEARTBEAT = 98121;
  /**
   * Delay in milliseconds between a successful heartbeat and the next one.
   */
  public static final int HEARTBEAT_DELAY = 1000 * 30;
  /**
   * The no-argument Handler uses the looper of the thread that creates it, which is the UI thread
   * that builds the activity. Listener callbacks from any thread therefore reach the views only
   * through this queue.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      // A negative value means no toast. Only the three disconnect branches set a string resource,
      // which the resId > 0 check then shows.
      int resId = -111;
      
      String result = "Connection closed";

      if (msg.what == WHAT_HEARTBEAT) {
        heartbeat();
      } else if (msg.what == WHAT_UPDATE_RECORD_TIME) {
        // While reconnecting, the tick is dropped and not rescheduled, which stops the chain. The
        // next Ready message restarts it.
        if (isConnecting) {
          return;
        }

        // Pre-increment makes the first tick, sent at once on Ready, show 1 second: recordedTime 0
        // becomes 1 and displays "00:01".
        tvHeaderCenter.setText(genTimeString(++recordedTime));
        handler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD_TIME, 1000);

        return;
      } else if (msg.what == RtmpStatus.Connecting.code) {
        result = "Connecting for " + msg.arg1 + " times";
        isConnecting = true;
        LiveVideoRecordActivity.this.getSimpleLoadingView().show();
      } else if (msg.what == RtmpStatus.Connecting_Waiting.code) {
        result = "Connecting - Waiting for reconnect";
        isConnecting = true;
      } else if (msg.what == RtmpStatus.Publishing.code) {
        result = "Connecting - Publishing for " + msg.arg1 + " times";
        isConnecting=true;
      } else if (msg.what == RtmpStatus.Publishing_Waiting.code) {
        result = "Connecting - Waiting for republish";
        isConnecting = true;
      } else if (msg.what == RtmpStatus.Ready.code) {
        // This runs on every Ready, including after an automatic reconnect, so the server is told
        // of the start again each time.
        liveStart();
        App.Logger.t(LiveVideoRecordActivity.this, R.string.live_started);
        result = "Ready";
        isConnecting = false;
        isLiving = true;
        LiveVideoRecordActivity.this.getSimpleLoadingView().hide();
        handler.sendEmptyMessage(WHAT_UPDATE_RECORD_TIME);
        // A heartbeat still pending from before a reconnect is replaced, so one chain runs.
        handler.removeMessages(WHAT_HEARTBEAT);
        handler.sendEmptyMessageDelayed(WHAT_HEARTBEAT, HEARTBEAT_DELAY);
      } else if (msg.what == RtmpStatus.Disconnected_Failed.code) {
        resId = R.string.can_not_connect_server;
        result = "Connection failed";
      } else if (msg.what == RtmpStatus.Disconnected_Timeout.code) {
        resId = R.string.connect_server_out_time;
        result = "Connect timeout";
      } else if (msg.what == RtmpStatus.Disconnected_Interrupted
          .code) {
        resId = R.string.netwrok_interrupted;
        result = "Connection interrupted";
      } else if (msg.what == RtmpStatus.Disconnected_Closed
          .code) {
        result = "Connection closed";
      } else {
        result = "Connection closed";
      }

      App.Logger.e(TAG, result);

      if (resId > 0) {
        App.Logger.t(LiveVideoRecordActivity.this, resId);
      }

      // Only these three statuses end the screen. Closed and unknown codes are just logged.
      // Capture stops and the pause is reported before finish so the server sees the stream end.
      if (msg.what == RtmpStatus.Disconnected_Failed.code ||
          msg.what == RtmpStatus.Disconnected_Timeout.code ||
          msg.what == RtmpStatus.Disconnected_Interrupted.code) {
        mLiveStreamManager.getCapturerController().stopCapture();
        livePause();
        finish();
      }
    };
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live_video_record);
    
    // LiveVideoInfo is later dereferenced for the URL, publish name and id, so the extra must be
    // present.
    info = (LiveVideoInfo) getIntent().getSerializableExtra("live_video_info");
    init();

    // When a check fails, mLiveStreamManager stays null, which is why onResume, onPause and
    // onDestroy test it.
    if (checkDeviceStatus()) {
      initLiveStreamManager();
    }
  }
  
  private void init() {
    tvBack = (TextView) findViewById(R.id.tv_back);
    tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
    ivStartOrStop = (ImageView) findViewById(R.id.iv_start_or_stop);
    surfaceView = (SurfaceView) findViewById(R.id.surface);
    
    tvBack.setOnClickListener(this);
    ivStartOrStop.setOnClickListener(this);
    findViewById(R.id.tv_reverse).setOnClickListener(this);
  }

  private void initLiveStreamManager() {
    mLiveStreamManager = new LiveStreamManagerCust();
    mLiveStreamManager.setLiveStreamListener(new LiveStreamListener() {
      @Override
      public void onLiveStreamConnecting(RtmpStatus status, int times) {
        handler.sendMessage(
            Message.obtain(handler, status.code, times, 0));
      }

      @Override
      public void onLiveStreamStart() {
        handler.sendEmptyMessage(RtmpStatus.Ready.code);
      }

      @Override
      public void onLiveStreamStop(RtmpStatus error) {
        handler.sendEmptyMessage(error.code);
      }
    });
    
    // The front camera is preferred, and the back camera is used only when no front one is
    // available.
    int cameraId;
    if (env.isFrontCameraAvailable()) {
      cameraId = env.getFrontCameraId();
    } else {
      cameraId = env.getBackCameraId();
    }
    
    // The current display rotation is passed so the preview starts in the screen's orientation.
    mLiveStreamManager.init(surfaceView, cameraId, getWindowManager().getDefaultDisplay().getRotation());
    
    App.Logger.e(TAG, "address=" + info.getBaseUrl() + "/" + info.getPublishName());
    config = new RtmpConfig();
    config.setRtmpUrl(info.getBaseUrl());
    config.setPublishName(info.getPublishName());
    config.setStreamMode(RtmpConfig.StreamMode.Append);
    
    // Up to three connect attempts, three seconds apart, with automatic reconnection. During
    // these, the Connecting and Publishing statuses keep isConnecting true and the timer frozen.
    config.setMaxConnectTimes(3);
    config.setReconnectDelay(3000L);
    config.setAutoReconnect(true);
    
    config.setUseVirtualConnection(false);
    
    mLiveStreamManager.setConfig(config);
  }

  private boolean checkDeviceStatus() {
    // This assigns env, which initLiveStreamManager reads, so this check must run first. Network,
    // camera and microphone are tested in that order, and the first failure shows a dialog that
    // finishes the activity and returns false.
    env = LiveStreamEnv.checkEnvironment(this);
    
    if (!env.isNetworkAvailable()) {
      new PromptOk(this) {
        protected void onOk() {
          LiveVideoRecordActivity.this.finish();
        }
      }.show(R.string.prompt, R.string.network_not_available);
      
      return false;
    }
    
    if (!env.isCameraAvailable()) {
      new PromptOk(this) {
        protected void onOk() {
          LiveVideoRecordActivity.this.finish();
        }
      }.show(R.string.prompt, R.string.camera_not_available);

      return false;
    } else {
      // This is set before the microphone check, so it stays true even if that check then fails.
      isCameraOk = true;
    }
    
    if (!env.isMicAvailable()) {
      new PromptOk(this) {
        protected void onOk() {
          LiveVideoRecordActivity.this.finish();
        }
      }.show(R.string.prompt, R.string.mic_not_available);

      return false;
    }
    
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    
    if (!isCameraOk || mLiveStreamManager == null) return;
    
    // The camera is rotated before capture starts so the first frames match the current
    // orientation.
    mLiveStreamManager.getVideoController().rotateCamera(getWindowManager().getDefaultDisplay().getRotation());
    mLiveStreamManager.getCapturerController().startCapture();

    mLiveStreamManager.resume();
  }

  @Override
  protected void onPause() {
    if (mLiveStreamManager != null) {
      // Capture stops before the manager pauses, mirroring onResume's order in reverse.
      mLiveStreamManager.getCapturerController().stopCapture();
      mLiveStreamManager.pause();
    }
    
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Pending ticks and heartbeats are dropped so neither touches views or the server after the
    // screen is gone.
    handler.removeMessages(WHAT_UPDATE_RECORD_TIME);
    handler.removeMessages(WHAT_HEARTBEAT);
    
    if (mLiveStreamManager != null) {
      mLiveStreamManager.shutdown();
    }
    
    super.onDestroy();
  }
  
  private void doBack() {
    // Leaving while live asks for confirmation; OK reports the pause and then finishes. When not
    // live, the screen closes at once.
    if (isLiving) {
      new PromptOkCancel(this) {
        @Override
        protected void onOk() {
          livePause();
          LiveVideoRecordActivity.this.finish();
        }
      }.show(R.string.prompt, R.string.confirm_pause_record_live_video);
    } else {
      finish();
    }
  }

  public void onBackPressed() {
    doBack();
  };
  
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (mLiveStreamManager != null) {
      mLiveStreamManager.getVideoController().rotateCamera(getWindowManager().getDefaultDisplay().getRotation());
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    
    switch (v.getId()) {
      case R.id.tv_reverse :
        mLiveStreamManager.getVideoController().switchCamera(-1);
        break;

      case R.id.tv_back :
        doBack();
        
        break;
        
      case R.id.iv_start_or_stop :
        // The same button starts the stream when idle and acts as back while live.
        if (!isLiving) {
          start();
        } else {
          doBack();
        }
        
        break;
        
      default:
        break;
    }
  }
  
  private void start() {
    // The back label is hidden and the loading view shown; the Ready branch hides the loading view
    // once the stream is up.
    if (!isLiving) {
      mLiveStreamManager.start();
      ivStartOrStop.setSelected(true);
      tvBack.setVisibility(View.GONE);
      
      getSimpleLoadingView().show();
    }
  }
  
  /**
   * Formats seconds as [hh:]mm:ss, with the hour part only from one hour up. 3725 gives hour 1
   * "01:", minute (3725-3600)/60 = 2 "02:", second 3725%60 = 5, so "01:02:05". 75 gives "01:15".
   */
  private String genTimeString(long time) {
    String result = "";
    
    long hour = time / 3600;
    if (hour > 0) {
      if (hour < 10L) result = "0" + hour + ":";
      else result = hour + ":"; 
    }
    
    long minute = (time - (3600 * hour)) / 60;
    result += minute < 10L ? "0" + minute + ":" : minute + ":";
    
    long second = time % 60;
    result += second < 10L ? "0" + second : second;
    
    return result;
  }
  
  /**
   * The blocking server call runs on its own thread. The loop ends when a call succeeds or once
   * the activity is destroyed.
   */
  private void liveStart() {
    new Thread() {
      public void run() {
        // Retry every two seconds until the server accepts the start
        while (!LiveVideoRecordActivity.this.isDestroyed()) {
          try {
            // A successful call breaks out. Either failure type sleeps two seconds and retries,
            // and isDestroyed is checked only between attempts, so a call in progress still
            // completes.
            LiveBiz.start(info.getId());
            break;
          } catch (BizFailure e) {
            try {
              sleep(2000);
            } catch (InterruptedException e1) {
            }

            App.Logger.e(TAG, "start", e);
          } catch (ZYException e) {
            try {
              sleep(2000);
            } catch (InterruptedException e1) {
            }

            App.Logger.e(TAG, "start", e);
          }
        }
      };
    }.start();
  }
  
  private void liveFinish() {
    new BizDataAsyncTask<Void>(true) {
      @Override
      protected Void doExecute() throws ZYException, BizFailure {
        LiveBiz.finish(info.getId());
        
        return null;
      }
      
      @Override
      protected void onExecuteSucceeded(Void value) {
        
      }

      @Override
      protected void onPreExecute() {
        
      }
    }.execute();
  }
  
  /**
   * Reports the pause to the server in the background. It is called both on stream loss in the
   * Handler and on confirmed back.
   */
  private void livePause() {
    new BizDataAsyncTask<Void>(true) {
      @Override
      protected Void doExecute() throws ZYException, BizFailure {
        LiveBiz.pause(info.getId());
        
        return null;
      }
      
      @Override
      protected void onExecuteSucceeded(Void value) {
        
      }
    }.execute();
  }
  
  /**
   * Sends one heartbeat in the background for this broadcast id.
   */
  private void heartbeat() {
    new BizDataAsyncTask<Void>(true) {
      @Override
      protected Void doExecute() throws ZYException, BizFailure {
        LiveBiz.heartbeat(info.getId());
        
        return null;
      }
      
      @Override
      protected void onExecuteSucceeded(Void value) {
        // The next heartbeat is scheduled only after this one succeeds, so a failed call ends the
        // chain until the next Ready starts a new one.
        handler.sendEmptyMessageDelayed(WHAT_HEARTBEAT, HEARTBEAT_DELAY);
      }
    }.execute();
  }
  
}
