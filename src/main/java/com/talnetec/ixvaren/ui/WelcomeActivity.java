/*
 * Drives the launch flow. Unless a version check transaction starts, it shows the user agreement
 * when needed. After 1.5 seconds it either opens MainActivity for a stored logged-in user or
 * starts OP auth for a result. An OK auth result triggers single sign-on: the OP token is
 * exchanged for an access token and user info in a background task, the result is cached
 * persistently, cookies are cleared, the IM service is started and MainActivity opens. A failed
 * exchange restarts OP auth, and any non-OK auth result finishes the activity.
 */
package com.talnetec.ixvaren.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.FileSystemPermissionChecker;
import cn.ixvaren.android.utils.version.util.LatestVersionHelper;
import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.service.version.ForcibleCloseAppEvent;
import com.talnetec.ixvaren.ui.intercept.checker.DisclaimerChecker;
import com.talnetec.ixvaren.util.DisclaimerHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends BaseActivity {

    /**
     * OP授权页面
     */
    private static final int REQUEST_CODE_OP_AUTH = 1;
    /**
     * 用户相关信息
     */
    private User user;
    public static boolean isAlive = false;
    // 运行时权限检测
    private FileSystemPermissionChecker fileSystemPermissionChecker;
    /**
     * Set when onCreate starts a version check transaction. onCreate then returns before the
     * agreement and login steps.
     */
    private boolean isForcibleUpdateApp = false;
    private boolean isStartFromSortcut;
    private Intent startIntent;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // 获取意图
        try {
            startIntent = getIntent();
            if (startIntent != null && startIntent.hasExtra("start_from_short_cut")) {
                isStartFromSortcut = true;
            }
        } catch (Throwable ignored) {

        }


        // 是否有新版本
        if (LatestVersionHelper.startCheckVersionTransaction(this)) {
            isForcibleUpdateApp = true;
            return;
        }

        if (AppLocalCache.needDisclaimer()) {
            DisclaimerHelper.showDisclaimerDialog(WelcomeActivity.this,
                    getString(R.string.user_agreement_title), false,
                    AppConfig.USER_AGREEMENT_URL + "?" + System.currentTimeMillis(), new DisclaimerChecker.Callback() {
                @Override
                public void onUserAgree() {
                    next();
                }

                @Override
                public void onUserDisagree() {
                    // Disagreeing ends startup without any login attempt.
                    finish();
                }
            });
        } else {
            next();
        }
    }

    /**
     * 判断App需要的文件读写权限是否已经开启
     */
    private void checkPermission() {
        // 检查文件读写权限
        if (fileSystemPermissionChecker == null) {
            fileSystemPermissionChecker = new FileSystemPermissionChecker(this);
            fileSystemPermissionChecker.setCallback(new BasePermissionChecker.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    // 进入下一步
                    next();
                }

                @Override
                public void onPermissionDenied() {
                    // 进入下一步
                    next();
                }
            });
        }

        if (fileSystemPermissionChecker.check()) {
            next();
        }
    }

    /**
     * Waits 1500 ms on a Handler tied to the calling thread's looper. The finished check stops a
     * back press during the wait from launching OP auth or MainActivity.
     */
    private void next() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }

                if (needLogin()) {
                    //==================== 下面是集成OP认证服务的处理 ===========================
                    OPAuthService.auth(WelcomeActivity.this, REQUEST_CODE_OP_AUTH);
                    //==================== 上面是集成OP认证服务的处理 ===========================
                } else {
                    gotoMainView();
                }
            }
        }, 1500);
    }

    private void gotoMainView() {
        // Finishing here means back from MainActivity does not return to the welcome screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Reads the logged-in user from UserDao. When one exists it marks the login in the cache,
     * which MainActivity checks in onCreate, and returns false.
     */
    private boolean needLogin() {
        user = UserDao.getInstance().getLoginedUser();
        if (user == null) {
            // 无已登录用户，需要登录
            return true;
        }
        AppLocalCache.setLogin();
        return false;
    }

    /**
     * Set only by a back press and read by the delayed step in next.
     */
    boolean finished = false;

    @Override
    public void onBackPressed() {
        finished = true;
        finish();
    }

    /**
     * 单点登录
     */
    private void scLogin(final String opToken, final String opClientId) {
        // Any exception during the token exchange or user lookup is rethrown as a ZYException with
        // the login-failure text. onPostExecute then restarts OP auth, so a failed login returns
        // to authorization instead of leaving the screen idle.
        new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {
            @Override
            protected Auth doExecute() throws ZYException, BizFailure {
                try {
                    // 调用授权服务，获得accessToken
                    final Token token = UserBiz.accessToken(opToken, opClientId);
                    // 获得当前用户信息
                    user = UserBiz.getUserInfo(token.getAccessToken());
                    // 构建信息实体
                    Auth auth = new Auth(token.getAccessToken(), user);
                    // 缓存用户信息
                    cacheAuthInfo(auth, true);
                    // 按用户ID处理新消息不提醒设置
                    AppLocalCache.isNotifyNotPrompt("" + user.getId());

                    return auth;
                } catch (Exception e) {
                    throw new ZYException(getString(R.string.login_failure));
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (!success) {
                    OPAuthService.auth(WelcomeActivity.this, REQUEST_CODE_OP_AUTH);
                }
            }

            @Override
            protected void onExecuteSucceeded(Auth auth) {
                // The login flag must be set before gotoMainView, because MainActivity sends a
                // user with no login back to this screen.
                AppLocalCache.setLogin();
                //清除页面缓存
                clearWebViewCache();
                startService(new Intent(WelcomeActivity.this, IMService.class));
                gotoMainView();
            }
        }.execute();
    }

    /**
     * 缓存用户信息
     */
    private void cacheAuthInfo(Auth auth, boolean needPersistent) {
        // 根据需求是否需要持久化信息
        App.cacheAuthInfo(auth, needPersistent);

    }

    /**
     * 清除WebView的Cookie
     */
    public void clearWebViewCache() {
        // The cookie sync manager is created before removing cookies, which older platform
        // versions require before CookieManager is used.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
        if (isForcibleUpdateApp) {
        }
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        stopService(new Intent(this, IMService.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, whatever its request code, finishes the activity, so cancelling OP
        // auth closes the welcome screen. OK results with other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OP_AUTH) {
                OPAuthInfo authInfo = (OPAuthInfo) data.getSerializableExtra("auth_info");
                scLogin(authInfo.getAccessToken(), getString(R.string.op_client_id));
            }
        } else {
            finish();
        }
    }

    private void doCopy(String msg) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("label", msg));
        App.Logger.t(this, R.string.copy_success);

    }

    /**
     * 收到退出登录事件时，重新进行OP授权
     *
     * @param event 退出登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostLogoutEvent(final OnPostLogoutEvent event) {
        // Unlike MainActivity, this screen answers logout by starting OP authorization again.
        OPAuthService.auth(this, REQUEST_CODE_OP_AUTH);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded only once the checker exists.
        if (fileSystemPermissionChecker != null) {
            fileSystemPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
