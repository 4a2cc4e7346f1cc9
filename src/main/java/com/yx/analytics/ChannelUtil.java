/*
 * Works out the app's distribution channel string and hands it to MobclickAgent at startup. The
 * lookup tries the memory field, then default shared preferences, then a marker entry in the
 * installed APK's META-INF folder. A value found in the APK is saved to preferences, and a fixed
 * default is returned when nothing is found. initChannel wipes the first two layers before
 * looking, so each start reads the APK again.
 */
package com.yx.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道信息获取
 */
public class ChannelUtil {
    private static final String TAG = "MultiChannelUtil";
    private static final String KEY_CHANNEL = "uxin_channel";
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";

    /**
     * Cache shared by all methods, where empty means not yet known. It stays empty when only the
     * default is returned, so later calls repeat the preference and APK reads.
     */
    private static String channel;

    /**
     * 初始化
     */
    public static void initChannel(Context context) {
        // Clearing first stops an earlier saved value from masking the one in the current APK.
        clearChannel(context);
        channel = getChannel(context);
        LogUtil.log(TAG, "init mChannel-->" + channel);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, UMENG_APPKEY, channel));
    }

    /**
     * 清除Chennel信息
     */
    private static void clearChannel(Context context) {
        channel = "";
        saveChannelToPrefs(context, channel);
        LogUtil.log(TAG, "clear mChannel-->" + channel);
    }

    /**
     * 获取渠道
     * @return 渠道值, 未找到时为默认值
     */
    public static String getChannel(Context context) {
        return resolveChannel(context, "5");
    }

    /**
     * 读取渠道
     */
    private static String resolveChannel(Context context, String defaultValue) {
        // TextUtils.isEmpty treats null and "" alike, so either one sends the lookup on to the
        // next source.
        if (!TextUtils.isEmpty(channel)) {
            LogUtil.log(TAG, "return memory's channel value.");
            return channel;
        }
        channel = readChannelFromPrefs(context);
        if (!TextUtils.isEmpty(channel)) {
            LogUtil.log(TAG, "return sp's channel value.");
            return channel;
        }
        channel = readChannelFromApk(context, KEY_CHANNEL);
        if (!TextUtils.isEmpty(channel)) {
            saveChannelToPrefs(context, channel);
            LogUtil.log(TAG, "return meta-inf's channel value.");
            return channel;
        }
        return defaultValue;
    }

    /**
     * 从APK中读取渠道值
     */
    private static String readChannelFromApk(Context context, String key) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        String prefixKey = "META-INF/" + key;
        String channelEntryName = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry whose name starts with the prefix wins; with key uxin_channel,
                // an entry named META-INF/uxin_channel_abc matches.
                if (entryName.startsWith(prefixKey)) {
                    channelEntryName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // A failed open or read leaves the entry name empty, which gives an empty result
            // below.
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Takes the text after the last underscore: META-INF/uxin_channel_abc splits into
        // META-INF/uxin, channel and abc, giving abc. With no match the name is "" and so is the
        // result.
        String[] split = channelEntryName.split("_");
        if (split != null) {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * 从preferences读取渠道值
     */
    private static String readChannelFromPrefs(Context context) {
        String defChannel = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_CHANNEL, defChannel);
    }

    /**
     * 保存渠道值
     */
    private static void saveChannelToPrefs(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CHANNEL, value);
        // commit writes synchronously and blocks the caller until the write finishes.
        editor.commit();
    }

}
