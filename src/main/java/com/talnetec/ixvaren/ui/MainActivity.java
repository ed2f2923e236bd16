/*
 * Hosts the logged-in main screen. On creation it sends a user with no login back to the welcome
 * screen, stops if the signing check fails, and on a rooted device offers to exit. Only after
 * those gates does it build the tabs, start the IM and ad-config services, begin long polling and
 * set up push. A shake opens the pay code screen, going through the unlock screen when the stored
 * gesture time is unset or too old. Main-thread event handlers update tabs, show toasts,
 * force-close the app, perform logout cleanup and report push registration results to the server
 * and to local push logs.
 */
package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SignChecker;
import cn.ixvaren.android.utils.version.util.LatestVersionHelper;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.push.event.BrandRecognizeEvent;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.helper.PushHelper;
import com.talnetec.ixvaren.push.utils.PushUtils;
import com.talnetec.ixvaren.service.config.ADConfigService;
import com.talnetec.ixvaren.service.version.ForcibleCloseAppEvent;
import com.talnetec.ixvaren.ui.contacts.ContactFragment;
import com.talnetec.ixvaren.ui.contacts.WebContactFragment;
import com.talnetec.ixvaren.ui.home.event.ToastEvent;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.ixvaren.ui.main.manager.MainTabManager;
import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;
import com.talnetec.ixvaren.ui.my.wallet.PayCodeActivity;
import com.talnetec.ixvaren.ui.my.wallet.UnlockActivity;
import com.talnetec.ixvaren.util.ShakeHelper;
import com.talnetec.ixvaren.util.poll.ConfigPollHelper;
import com.talnetec.ixvaren.util.poll.PollHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Set true on every resume and false only in onDestroy, so it stays true while this activity
     * is paused or stopped.
     */
    public static boolean isAlive = false;
    private MainTabManager tabManager;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint, since the current time minus 0 is far above 2000.
     */
    long lastBackKeyDownTime = 0;
    // 摇一摇
    private ShakeHelper shakeHelper;
    /**
     * With gesture input on, a stored time of 0 or one more than 5*60*1000 = 300000 ms ago sends
     * the user to UnlockActivity with the pay-code next action. For example, a time stored 200000
     * ms ago goes straight to PayCodeActivity. With gesture input off, the pay code screen always
     * opens directly.
     */
    private ShakeHelper.OnShakeLinstener onShakeListener = new ShakeHelper.OnShakeLinstener() {
        @Override
        public void onShake() {
            if (AppLocalCache.isGestureInput()) {
                long pwdTimeOut = AppLocalCache.getGesturePasswordTimeOut();
                long currentTime = System.currentTimeMillis();
                Intent intent;
                // 超时，进入输入密码界面
                if (pwdTimeOut == 0 || currentTime - pwdTimeOut > 5 * 60 * 1000) {
                    intent = new Intent(MainActivity.this, UnlockActivity.class);
                    intent.putExtra("next_action", UnlockActivity.NEXT_ACTION_PAY_CODE);
                } else {
                    // 未超时进入Paycode界面
                    intent = new Intent(MainActivity.this, PayCodeActivity.class);
                }
                startActivity(intent);
            } else {
                // 进入Paycode界面
                startActivity(new Intent(MainActivity.this, PayCodeActivity.class));
            }
        }
    };

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Dropping the saved fragment state before super.onCreate stops the framework from
        // restoring old tab fragments, so MainTabManager always builds them fresh.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);

        // The return keeps the rest of setup from running on an activity that is already
        // finishing.
        if (!AppLocalCache.isLogin()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        // 验证签名
        SignChecker signChecker = new SignChecker(this, "63:1D:8A:68:85:52:8A:E2:72:9B:77:91:78:67:B5:12:2E:26:11:CA");
        // When the check fails, only the warning naming the app and the server host is shown, and
        // OK finishes the activity. onPreInit never runs on this path, so no layout, tabs or
        // services exist.
        if (!signChecker.check()) {
            new PromptOk(this, false) {
                @Override
                protected void onOk() {
                    finish();
                }
            }.show(R.string.warnning, getString(R.string.signature_error, getString(R.string.app_name), AppConfig.SERVER_HOST));
            return;
        }

        // 检查设备是否root
        if (AppLocalCache.needCheckDeviceRoot() && DeviceUtil.isRootDevice()) {
            new PromptOkCancel(this, false) {
                @Override
                protected void onOk() {
                    finish();
                }

                @Override
                protected void onCancel() {
                    // 继续使用APP
                    onPreInit();
                }
            }.show(R.string.warnning, R.string.device_root_prompt, R.string.exit, R.string.continue_use);
            return;
        }
        checkOPToken();
        onPreInit();
    }

    /**
     * All UI and service setup lives here because it is reached either straight from onCreate or
     * later from the root prompt's continue button. shakeHelper and tabManager stay null until it
     * runs, which is why onResume, onPause and the tab-update handler test them for null.
     */
    private void onPreInit() {
        // 摇一摇
        shakeHelper = new ShakeHelper(this);
        shakeHelper.setOnShakeListener(onShakeListener);

        // 检查新版本
        LatestVersionHelper.checkNewVersion(this, true);

        setContentView(R.layout.activity_main);


        tabManager = new MainTabManager(this);
        tabManager.setupTabs();

        // init switches tabs, so it must come after setupTabs.
        init();

        startService(new Intent(this, IMService.class));
        startService(new Intent(this, ADConfigService.class));

        // 开始长轮询
        PollHelper.getInstance().startPoll();

        // 主进程时，才初始化
        if (PushHelper.isMainProcess(this)) {
            // The push helper is set up only when running in the main process, so another process
            // of the app does not set it up a second time.
            PushHelper.getInstance(this).init();
        }
    }

    /**
     * Records the screen size, shows the message tab first, then lets the launching intent's
     * action override that tab.
     */
    private void init() {
        initScreenSize();

        // 首屏显示消息列表
        tabManager.switchTab(MainTabItemTag.MESSAGE);

        // 处理意图动作
        processIntentAction(getIntent());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        App.Logger.e("MainAct", "onNewIntent");
        // 处理意图动作
        processIntentAction(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 处理意图动作
     */
    private void processIntentAction(Intent intent) {
        // A null intent or a null action changes nothing. The message-notification action selects
        // MESSAGE, the system-notification action selects PROFILE, and any other action keeps the
        // current tab.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION)) {
            tabManager.switchTab(MainTabItemTag.MESSAGE);
        } else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION)) {
            tabManager.switchTab(MainTabItemTag.PROFILE);
        }
    }

    @Override
    protected void onResume() {
        isAlive = true;
        super.onResume();
        // Cleared each time the main screen comes back to the foreground.
        BaseBiz.CURRENT_APP_ID = null;
        // 摇一摇
        if (AppLocalCache.isGlobalShakeOpen() && shakeHelper != null) {
            shakeHelper.register();
        }
    }

    /**
     * Stores the default display size in App. API 13 (HONEYCOMB_MR2) and later use
     * Display.getSize, and older versions fall back to getWidth and getHeight.
     */
    private void initScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            App.setScreenWidth(point.x);
            App.setScreenHeight(point.y);
        } else {

            App.setScreenWidth(display.getWidth());
            App.setScreenHeight(display.getHeight());
        }
    }

    @Override
    public void onBackPressed() {
        // The contact and web contact tabs get first chance to consume back. doBack runs only when
        // their own doBack returns false, and runs directly for every other tab or when there is
        // no current fragment.
        BaseMainTabFragment fragment = tabManager.getCurrentFragment();
        if (fragment != null && fragment instanceof ContactFragment) {
            if (!((ContactFragment) fragment).doBack()) {
                doBack();
            }
        } else if (fragment != null && fragment instanceof WebContactFragment) {
            if (!((WebContactFragment) fragment).doBack()) {
                doBack();
            }
        } else {
            doBack();
        }
    }

    public void doBack() {
        // Double press to exit. For example, with a hint at t=10000, a press at 11500 gives 1500 ≤
        // 2000 and finishes. A press at 12500 gives 2500 and shows the hint again, resetting the
        // time.
        if (System.currentTimeMillis() - lastBackKeyDownTime > 2000) {
            App.Logger.t(this, R.string.click_again_to_exit);
            lastBackKeyDownTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 停止长轮询
        PollHelper.getInstance().stopPoll();
        ConfigPollHelper.getInstance().stopPoll();
        isAlive = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // 摇一摇
        if (AppLocalCache.isGlobalShakeOpen() && shakeHelper != null) {
            shakeHelper.unregister();
        }
        super.onPause();
    }

    private void checkOPToken() {
        // Runs the online token check on a new thread so onCreate does not wait for it. Any
        // exception it throws is caught there and not reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OPAuthService.checkTokenOnline();
                } catch (Exception e) {

                }

            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOneMainTabViewEvent(UpdateOneMainTabViewEvent event) {
        // An event can arrive before onPreInit creates tabManager, for example while the root
        // prompt is open. It is ignored in that case.
        if (tabManager == null) {
            return;
        }
        tabManager.updateOneTabView(event.getTag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        // The IM service is stopped before finishing so it does not keep running after a forced
        // close.
        stopService(new Intent(this, IMService.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        // A toast event carries either text or a string resource. A null message falls back to the
        // resource id.
        if (event.getMessage() == null) {
            App.Logger.t(this, event.getMessageRes());
        } else {
            App.Logger.t(this, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostLogoutEvent(final OnPostLogoutEvent event) {
        // doExecute does nothing, so the cleanup in onExecuteSucceeded runs on the main thread
        // behind the loading view. It clears the cached user, stops IM, clears the user table and
        // the stored auth info, shows an optional prompt, then opens the welcome screen.
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void v) {
                // 清除本地存储的tokenInfo
                App.clearCurrentUser();
                // 停止Service服务
                stopService(new Intent(MainActivity.this, IMService.class));
                // 清除数据库中的user表记录以及token信息
                UserDao.getInstance().clearUser();
                // 清除保存在文件中的授权信息
                OPAuthService.clearAuthInfo();
                if (event.getPromptMessage() != null) {
                    App.Logger.t(MainActivity.this, event.getPromptMessage());
                }
                // 跳转到登陆界面
                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // cannot return to logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrandRecognizeEvent(BrandRecognizeEvent event) {
        // For a brand without push support, the device info is saved locally and uploaded to the
        // server. For a supported brand, the brand is only logged locally.
        if (!event.isSupportedPush()) {
            AppLocalCache.savePushRecognizeBrandLog(event.getDeviceInfo());
            logBrandRecognize(event.getBrand().getValue(), event.getDeviceInfo());
        } else {
            AppLocalCache.savePushRecognizeBrandLog("识别品牌：" + event.getBrand());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushRegisterEvent(PushRegisterEvent event) {
        // On success the push id is sent to the server. On failure the error is uploaded along
        // with the current device info.
        if (event.isRegisterSuccess()) {
            registerDevice(event.getBrand(), event.getPushId());
        } else {
            logPushInitError(
                    event.getBrand(),
                    PushUtils.getDeviceInfo(),
                    event.getErrorMessage());
        }
    }

    /**
     * Sends the token, brand and push id to the server. The outcome is appended as a new line to
     * the existing push init log, so the log grows with every attempt. Failure is noted in
     * onPostExecute after super when success is false, and success is noted in onExecuteSucceeded.
     */
    private void registerDevice(final String brand, final String pushId) {
        new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.registerDevice(App.getToken(), brand, pushId, null);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success) {
                    AppLocalCache.savePushInitLog(AppLocalCache.getPushInitLog() + "\n注册推送ID接口调用失败");
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                AppLocalCache.savePushInitLog(AppLocalCache.getPushInitLog() + "\n注册推送ID接口调用成功");
            }
        }.execute();
    }

    /**
     * Uploads an unsupported brand and its device info, appending the upload outcome as a new line
     * to the brand recognition log.
     */
    private void logBrandRecognize(final String brand, final String deviceInfo) {
        new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.logAndroidPushUnsupportedBrand(brand, deviceInfo);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success) {
                    AppLocalCache.savePushRecognizeBrandLog(AppLocalCache.getPushRecognizeBradLog() + "\n上传不支持的厂商设备信息接口调用失败");
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                AppLocalCache.savePushRecognizeBrandLog(AppLocalCache.getPushRecognizeBradLog() + "\n上传不支持的厂商设备信息接口调用成功");
            }
        }.execute();
    }

    /**
     * Uploads a push init error, appending the upload outcome to the same push init log that
     * registerDevice writes to.
     */
    private void logPushInitError(final String brand, final String deviceInfo, final String errorMessage) {
        new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                UserBiz.logAndroidPushInitError(brand, deviceInfo, errorMessage);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success) {
                    AppLocalCache.savePushInitLog(AppLocalCache.getPushInitLog() + "\n上传推送ID初始化失败信息接口调用失败");
                }
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                AppLocalCache.savePushInitLog(AppLocalCache.getPushInitLog() + "\n上传推送ID初始化失败信息接口调用成功");
            }
        }.execute();
    }

}
