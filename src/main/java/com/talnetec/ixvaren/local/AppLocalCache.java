package com.talnetec.ixvaren.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetec.ixvaren.App;

/**
 * The app's small local settings and states, kept in SharedPreferences. The login flag lives only
 * as long as the process, so every start of the app passes the welcome screen.
 */
public class AppLocalCache {
    private static boolean login = false;

    private static SharedPreferences sp() {
        return App.getAppContext().getSharedPreferences("app_local_cache", Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return login;
    }

    public static void setLogin() {
        login = true;
    }

    /**
     * True until the user has agreed to the user agreement.
     */
    public static boolean needDisclaimer() {
        return !sp().getBoolean("disclaimer_agreed", false);
    }

    public static void setDisclaimerAgreed() {
        sp().edit().putBoolean("disclaimer_agreed", true).apply();
    }

    /**
     * The "no new message notification" setting of the user with this id.
     */
    public static boolean isNotifyNotPrompt(String userId) {
        return sp().getBoolean("notify_not_prompt_" + userId, false);
    }

    /**
     * Sets it for the current user.
     */
    public static void setNotifyNotPrompt(boolean notPrompt) {
        sp().edit().putBoolean("notify_not_prompt_" + App.getCurrentUser().getId(), notPrompt).apply();
    }

    public static boolean needCheckDeviceRoot() {
        return sp().getBoolean("need_check_device_root", true);
    }

    /**
     * Whether a shake anywhere in the main screen opens the pay code.
     */
    public static boolean isGlobalShakeOpen() {
        return sp().getBoolean("global_shake_open", false);
    }

    public static void setGlobalShakeOpen(boolean open) {
        sp().edit().putBoolean("global_shake_open", open).apply();
    }

    /**
     * The pay code is guarded by a gesture password once one is set.
     */
    public static boolean isGestureInput() {
        return getGesturePassword() != null;
    }

    public static String getGesturePassword() {
        return sp().getString("gesture_password", null);
    }

    public static void setGesturePassword(String password) {
        sp().edit().putString("gesture_password", password).apply();
    }

    /**
     * When the gesture password was last entered (ms), 0 if never.
     */
    public static long getGesturePasswordTimeOut() {
        return sp().getLong("gesture_password_time", 0);
    }

    public static void setGesturePasswordTimeOut(long time) {
        sp().edit().putLong("gesture_password_time", time).apply();
    }

    public static String getPushInitLog() {
        return sp().getString("push_init_log", "");
    }

    public static void savePushInitLog(String log) {
        sp().edit().putString("push_init_log", log).apply();
    }

    public static String getPushRecognizeBradLog() {
        return sp().getString("push_recognize_brand_log", "");
    }

    public static void savePushRecognizeBrandLog(String log) {
        sp().edit().putString("push_recognize_brand_log", log).apply();
    }

    /**
     * The advertisement config as the server sent it (JSON).
     */
    public static void saveADConfig(String config) {
        sp().edit().putString("ad_config", config).apply();
    }

    /**
     * The token of the signed-in user, sent to the app's web pages.
     */
    public static String getToken() {
        return App.getToken();
    }

    /**
     * The notice center's title and logo (NoticeCenter.getInfoString), null until the server gave
     * them.
     */
    public static String getNoticeCenterInfo() {
        return sp().getString("notice_center_info", null);
    }

    public static void saveNoticeCenterInfo(String info) {
        sp().edit().putString("notice_center_info", info).apply();
    }
}
