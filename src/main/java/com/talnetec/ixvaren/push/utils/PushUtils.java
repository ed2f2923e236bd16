/*
 * Picks the push vendor for the running device by matching its brand and manufacturer strings
 * against the Brand values. Also builds a readable device summary from Build fields.
 */
package com.talnetec.ixvaren.push.utils;

import android.content.Context;
import android.os.Build;

import cn.ixvaren.android.utils.DeviceUtil;

import com.hihonor.push.sdk.HonorPushClient;

/**
 * 推送相关工具类
 */
public class PushUtils {

    public static Brand getDeviceBrand(Context context) {
        // Order matters. Honor is tested first and also wins when the Honor SDK reports support,
        // so a device with brand "honor" and manufacturer "huawei" resolves to HONOR, not HUA_WEI.
        // When nothing matches, UNKNOWN is returned.
        if (isMatchDevice(Brand.HONOR.getValue()) ||
                HonorPushClient.getInstance().checkSupportHonorPush(context)) {
            return Brand.HONOR;
        } else if (isMatchDevice(Brand.XIAO_MI.getValue())) {
            return Brand.XIAO_MI;
        } else if (isMatchDevice(Brand.HUA_WEI.getValue())) {
            return Brand.HUA_WEI;
        } else if (isMatchDevice(Brand.OPPO.getValue())) {
            return Brand.OPPO;
        } else if (isMatchDevice(Brand.VIVO.getValue())) {
            return Brand.VIVO;
        } else if (isMatchDevice(Brand.MEI_ZU.getValue())) {
            return Brand.MEI_ZU;
        } else {
            return Brand.UNKNOWN;
        }
    }

    /**
     * 判断是哪个手机厂商之类
     */
    private static boolean isMatchDevice(String brand) {
        // Both strings are lower-cased and checked with contains, so brand "Redmi" with
        // manufacturer "Xiaomi" matches "xiaomi" through the manufacturer.
        String deviceBrand = DeviceUtil.getDeviceBrand().toLowerCase();  //拿到手机品牌
        String deviceManufacturer = DeviceUtil.getDeviceManufacturer().toLowerCase();  //拿到生厂商
        return deviceBrand.contains(brand) || deviceManufacturer.contains(brand);
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        return "品牌名称：" + Build.BRAND +
                "\n 设备型号：" + Build.MODEL +
                "\n 系统版本号：" + Build.VERSION.SDK_INT +
                "\n 系统版本名称：" + Build.VERSION.RELEASE +
                "\n 处理器：" + Build.BOARD;
    }

    /**
     * 设备品牌枚举类
     */
    public enum  Brand {
        /**
         * Values are lower case so they can match the lower-cased device strings. getDeviceBrand
         * never tests UNKNOWN; it only returns it.
         */
        UNKNOWN ("unknown"),
        XIAO_MI ("xiaomi"),
        HUA_WEI ("huawei"),
        HONOR ("honor"),
        OPPO ("oppo"),
        VIVO ("vivo"),
        MEI_ZU ("meizu"),;

        private String value;

        Brand(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
