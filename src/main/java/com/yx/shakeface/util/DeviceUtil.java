/*
 * Builds a device identifier through a chain of fallbacks, and separately reports whether a
 * network connection is active. getDeviceUniqueId tries getDeviceIdentifier first, then the
 * Android ID, then Build.SERIAL, and moves on whenever a step yields null or an empty string.
 * getDeviceIdentifier tries the IMEI (which itself falls back to the subscriber ID) and then the
 * Wi‑Fi MAC address with its colons removed. Each lookup catches its own exceptions and reports
 * failure as an empty string, so a missing service or permission only advances the chain.
 */
package com.yx.shakeface.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtil {

    /**
     * 获取手机唯一标识（imei或mac，为空时使用androidid，再为空时使用序列号）
     */
    public static String getDeviceUniqueId(Context context) {
        String uid = getDeviceIdentifier(context);
        // TextUtils.isEmpty treats null and "" alike, so a null from any step also triggers the
        // next fallback.
        if (TextUtils.isEmpty(uid)) {
            uid = getAndroidId(context);
        }
        if (TextUtils.isEmpty(uid)) {
            // Last resort; its value is returned without another emptiness check.
            uid = Build.SERIAL;
        }
        return uid;
    }

    /**
     * 获取设备唯一识别码 (imei，为空时使用mac)
     */
    public static String getDeviceIdentifier(Context context) {
        String identifier = getImei(context);
        // getImei already includes the subscriber-ID fallback, so the MAC is used only when both
        // the device ID and the subscriber ID are empty.
        if (TextUtils.isEmpty(identifier)) {
            identifier = getMacAddress(context);
        }
        return identifier;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            // Any exception, including a null TelephonyManager or a SecurityException, leaves imei
            // as "" and falls through to the subscriber ID.
            imei = getTelephonyManager(context).getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getSubscriberId(context);
        }
        // Normalises null to "", so callers get either a value or the empty string.
        return TextUtils.isEmpty(imei) ? "" : imei;
    }

    /**
     * Get the Android ID of the device.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            //设备首次启动时，系统会随机生成一个ID
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        // Can be null, which callers handle because TextUtils.isEmpty covers both null and empty.
        return androidId;
    }

    public static String getSubscriberId(Context context) {
        try {
            String subscriberId = getTelephonyManager(context).getSubscriberId();
            return TextUtils.isEmpty(subscriberId) ? "" : subscriberId;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiInfo wifiInfo = null;
        try {
            // A thrown exception leaves wifiInfo null, which yields an empty result below.
            wifiInfo = getWifiManager(context).getConnectionInfo();
        } catch (Exception e) {

        }

        StringBuilder macAddress = new StringBuilder();
        if(wifiInfo != null){
            String macAddStr = wifiInfo.getMacAddress();
            // Only colon-separated addresses are used; a non-empty address without ':' also gives
            // "".
            if(!TextUtils.isEmpty(macAddStr) &&
                    macAddStr.indexOf(":") > -1){
                // Example: "aa:bb:cc:11:22:33" is split into six parts and joined as
                // "aabbcc112233".
                String[] strs = macAddStr.split(":");
                for(String str:strs){
                    macAddress.append(str);
                }
            }
        }
        return macAddress.toString();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 判断设备是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Null when no network is active, which leaves the result false.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();  // 获取活动网络连接信息 
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) { 
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

}
