/*
 * Detects the device's phone brand and registers with that vendor's push service, reporting
 * through EventBus events rather than return values. A process-wide singleton keeps the first
 * Context it is given. init does its work on a new thread: it first posts a BrandRecognizeEvent,
 * then posts a PushRegisterEvent either directly or from SDK callbacks. The Meizu, Honor and
 * Xiaomi branches post no registration event. isMainProcess lets callers check whether they run in
 * the app's main process.
 */
package com.talnetec.ixvaren.push.helper;

import android.app.ActivityManager;
import android.content.Context;

import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.talnetec.ixvaren.push.event.BrandRecognizeEvent;
import com.talnetec.ixvaren.push.event.PushRegisterEvent;
import com.talnetec.ixvaren.push.utils.PushUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.channel.commonutils.android.Region;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushHelper {

    /**
     * Log tag used when a registration attempt throws.
     */
    public static final String TAG = "Tekkaman_Push_";

    /**
     * Vendor credentials handed to each SDK's registration call.
     */
    private static final String XIAO_MI_APP_ID = "YOUR_XIAO_MI_APP_ID";
    private static final String XIAO_MI_APP_KEY = "YOUR_XIAO_MI_APP_KEY";

    private static final String HUAWEI_APP_ID = "YOUR_HUAWEI_APP_ID";
    private static final String MEI_ZU_APP_ID = "YOUR_MEI_ZU_APP_ID";
    private static final String MEI_ZU_APP_KEY = "YOUR_MEI_ZU_APP_KEY";

    /**
     * oppo 推送的 AppKey
     */
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";

    /**
     * oppo 推送的 AppSecret
     */
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    private Context context;

    private static PushHelper instance;

    /**
     * Creates the instance on the first call only; the context given on later calls is ignored, so
     * every SDK call receives the first caller's context.
     */
    public static PushHelper getInstance(Context context) {
        if (instance == null)
            instance = new PushHelper(context);
        return instance;
    }


    private PushHelper(Context context) {
        this.context = context;
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushUtils.Brand brand = PushUtils.getDeviceBrand(context);
                // Every brand, UNKNOWN included, first gets a BrandRecognizeEvent with push marked
                // supported and no device info.
                EventBus.getDefault().post(
                        new BrandRecognizeEvent(brand));

                // Any exception thrown by a vendor call inside the switch lands in the catch
                // below, which posts a failure event and logs it.
                try {
                    switch (brand) {
                        case UNKNOWN: {
                            // A second event for UNKNOWN, built with push unsupported and with
                            // device info from PushUtils; no registration is attempted.
                            EventBus.getDefault().post(new BrandRecognizeEvent(brand, false));
                            break;
                        }
                        case OPPO: {
                            // Registration is attempted only when the SDK reports support;
                            // otherwise a failure event is posted at once.
                            if (HeytapPushManager.isSupportPush(context)) {
                                HeytapPushManager.requestNotificationPermission();
                                //可选接口，调用后，开发者可在控制台调用消息推送网关测试工具实时查看消息推送链路
                                HeytapPushManager.init(context, true);
                                // The result arrives asynchronously through this callback; only
                                // onRegister and onError post events.
                                HeytapPushManager.register(context, OPPO_APP_KEY, OPPO_APP_SECRET, new ICallBackResultService() {
                                    //注册回调
                                    //调用register方法后会异步回调此函数，通知注册结果
                                    @Override
                                    public void onRegister(int responseCode, String pushId, String s1, String s2) {
                                        // responseCode is not inspected; each onRegister call
                                        // posts a success event with the given pushId.
                                        EventBus.getDefault().post(new
                                                PushRegisterEvent(brand.getValue(), true, "", pushId, "在HELPER中获取的PUSH_ID"));
                                    }

                                    @Override
                                    public void onUnRegister(int responseCode, String s, String extra2) {

                                    }

                                    @Override
                                    public void onGetPushStatus(int responseCode, int status) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg, String s1, String s2) {
                                        //调用register方法后或init出错后会异步回调此函数，通知SDK错误的原因及sdk内部的服务错误码
                                        EventBus.getDefault().post(new PushRegisterEvent(
                                                brand.getValue(), false, "SDK INIT ERROR! errorCode = " + errorCode + " errorMsg = " + errorMsg, "", "在HELPER中获取PUSH_ID失败"
                                        ));
                                    }

                                    @Override
                                    public void onGetNotificationStatus(int i, int i1) {

                                    }

                                    @Override
                                    public void onSetPushTime(int i, String s1) {

                                    }
                                });
                            } else {
                                EventBus.getDefault().post(new PushRegisterEvent(
                                        brand.getValue(), false, "设备不支持 oppo 推送",
                                        "", "PushHelper 中判断不支持"
                                ));
                            }
                            break;
                        }
                        case MEI_ZU: {
                            // Registers, switches push on for type values 0 and 1, checks status
                            // and subscribes an alias, with each later call reading the current id
                            // from getPushId; nothing is posted from here.
                            PushManager.register(context, MEI_ZU_APP_ID, MEI_ZU_APP_KEY);
                            PushManager.switchPush(context, MEI_ZU_APP_ID, MEI_ZU_APP_KEY, PushManager.getPushId(context), 0, true);
                            PushManager.switchPush(context, MEI_ZU_APP_ID, MEI_ZU_APP_KEY, PushManager.getPushId(context), 1, true);
                            PushManager.checkPush(context, MEI_ZU_APP_ID, MEI_ZU_APP_KEY, PushManager.getPushId(context));
                            PushManager.subScribeAlias(context, MEI_ZU_APP_ID, MEI_ZU_APP_KEY, PushManager.getPushId(context), "tekkaman");
                            break;
                        }
                        case HONOR: {
                            // Initializes the Honor client; no event is posted from this branch.
                            HonorPushClient.getInstance().init(context, true);
                            break;
                        }
                        case VIVO: {
                            // A failed initialize posts a failure event but does not end the
                            // branch; turnOnPush still runs, and anything it throws reaches the
                            // outer catch.
                            try {
                                PushConfig pushConfig = new PushConfig.Builder().agreePrivacyStatement(true).build();
                                PushClient.getInstance(context).initialize(pushConfig);
                            } catch (VivoPushException e) {
                                EventBus.getDefault().post(new PushRegisterEvent(
                                        brand.getValue(), false, "vivo sdk init error！"
                                        + "errorMSG = " + e.getMessage() +
                                        " error_code = " + e.getCode(), "", ""));

                                e.printStackTrace();
                            }
                            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                                         @Override
                                         public void onStateChanged(int state) {
                                             // Only state 0 leads to a regId query, whose success
                                             // or failure is then posted; other states post
                                             // nothing.
                                             if (state == 0) {
                                                 PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                                                     @Override
                                                     public void onSuccess(String regId) {
                                                         EventBus.getDefault().post(new PushRegisterEvent(
                                                                 brand.getValue(), true, "", regId, "在HELPER中获取的PUSH_ID"
                                                         ));
                                                     }

                                                     @Override
                                                     public void onFail(Integer errorCode) {
                                                         EventBus.getDefault().post(new PushRegisterEvent(
                                                                 brand.getValue(), false, "vivo sdk getRegId fail！code= " + errorCode, "", ""));
                                                     }
                                                 });
                                             }
                                         }
                                     }


                            );
                            break;
                        }
                        case HUA_WEI: {
                            String appId = HUAWEI_APP_ID;
                            // The token is fetched directly on this worker thread so its result
                            // can be checked inline; when StringUtil.isEmpty reports it empty, a
                            // failure event is posted with an empty errorMessage.
                            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                            if (!StringUtil.isEmpty(token)) {
                                EventBus.getDefault().post(new
                                        PushRegisterEvent(brand.getValue(), true, "", token, "在HELPER中获取的PUSH_ID"));
                            } else {
                                EventBus.getDefault().post(new
                                        PushRegisterEvent(brand.getValue(), false, "", "", "在HELPER中获取PUSH_ID失败。可能是token过期，文档说可以在服务的 onNewToken的回调方法中获取"));
                            }
                            break;
                        }
                        case XIAO_MI: {
                            // The region is set to Global before registering; no event is posted
                            // from this branch.
                            MiPushClient.setRegion(Region.Global);
                            MiPushClient.registerPush(context, XIAO_MI_APP_ID, XIAO_MI_APP_KEY);
                            break;
                        }
                    }


                } catch (Exception e) {
                    // The failure event carries the exception message and an empty pushId; the
                    // stack trace goes to the log under TAG.
                    EventBus.getDefault().post(new PushRegisterEvent(
                            brand.getValue(), false, "PUSH_INIT_EXCEPTION : " + e.getMessage(), "", ""));
                    LogUtil.e(TAG, "PUSH_INIT_EXCEPTION", e);
                }

            }
        }).

                start();
    }

    /**
     * Scans the running processes for one whose pid equals this process's pid and whose name
     * equals the package name. It returns false when no entry matches, for example in a process
     * named differently from the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
