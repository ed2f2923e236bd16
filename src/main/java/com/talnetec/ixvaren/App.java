/*
 * Holds app-wide state in static fields that onCreate fills: the context, the screen size, and the
 * signed-in user and token reloaded from UserDao. Sign-in goes through cacheAuthInfo, which
 * replaces the user and token in memory and can also save them. Later screens read them through
 * the getters; BaseBiz, for one, sends the token. Logger wraps log and toast calls.
 */
package com.talnetec.ixvaren;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.StorageUtil;

import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.User;

/**
 * The application: its context, the signed-in user and token, and the screen size for layouts.
 */
public class App extends Application {
    private static App instance;
    private static User currentUser;
    private static String token;
    private static int screenWidth;
    private static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        instance = this;
        StorageUtil.init(this);
        // MainActivity sets the real window size later; until then the display's size serves.
        int[] wh = new int[2];
        DeviceUtil.getScreenSize(this, wh);
        screenWidth = wh[0];
        screenHeight = wh[1];
        // The user signed in before comes back with the app.
        currentUser = UserDao.getInstance().getLoginedUser();
        token = UserDao.getInstance().getToken();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static String getToken() {
        return token;
    }

    /**
     * The in-memory user and token always change. UserDao is written only when needPersistent is
     * true, and only a saved user comes back after a restart.
     */
    public static void cacheAuthInfo(Auth auth, boolean needPersistent) {
        token = auth.getToken();
        currentUser = auth.getUser();
        if (needPersistent) {
            UserDao.getInstance().saveUser(auth.getUser(), auth.getToken());
        }
    }

    public static void updateCacheUser(User user) {
        currentUser = user;
    }

    /**
     * Clears only the in-memory copies; UserDao is not touched here.
     */
    public static void clearCurrentUser() {
        currentUser = null;
        token = null;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static class Logger {
        /**
         * String.valueOf turns a null msg into "null" before it reaches Log.
         */
        public static void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public static void e(String tag, String msg, Throwable tr) {
            Log.e(tag, String.valueOf(msg), tr);
        }

        /**
         * Shows a short toast.
         */
        public static void t(Context context, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        public static void t(Context context, int resId) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
