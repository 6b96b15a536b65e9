/*
 * Keeps the app's settings and status in static fields shared by the whole process. init must run
 * first: getVersion and getLaunchTarget use the context it stores, and verify builds its request
 * from the verifyUrl it reads. readSetting pulls strings from the manifest's meta-data. loadState
 * and saveState move status and trialDays to and from the "app_state" preferences. verify sends
 * one GET request and turns the reply's first line into a status.
 */
package com.samsung.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 应用配置与状态：清单中的设置、保存的状态和验证服务器
 */
public class AppConfig {

    /**
     * 应用状态，-1 表示未知(尚未验证)
     */
    public static int status = -1;

    /**
     * 试用天数
     */
    public static int trialDays = 0;

    /**
     * Set by init from the AD_PUBLISHER_ID meta-data; slotId below comes from AD_SLOT_ID the same
     * way. Each is null when its key is absent.
     */
    static String publisherId;

    static String slotId;

    /**
     * 验证服务器的地址
     */
    static String verifyUrl;

    /**
     * The application context lives as long as the process, so this static field holds on to no
     * activity.
     */
    static Context context;

    /**
     * Reads one string from the package's own manifest meta-data. If the package lookup fails it
     * returns null, so callers get null either way when a value can't be had.
     */
    static String readSetting(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void init(Context context) {
        AppConfig.context = context.getApplicationContext();
        publisherId = readSetting(context, "AD_PUBLISHER_ID");
        slotId = readSetting(context, "AD_SLOT_ID");
        verifyUrl = readSetting(context, "VERIFY_URL");
    }

    /**
     * loadState and saveState both use this private file, so the keys "status" and "trialDays"
     * must match in both.
     */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    public static void loadState(Context context) {
        // When a key is missing, the defaults are the same as the fields' starting values: -1 for
        // an unknown status and 0 trial days. A first start therefore reads as not yet verified.
        status = preferences(context).getInt("status", -1);
        trialDays = preferences(context).getInt("trialDays", 0);
    }

    /**
     * commit writes synchronously, so the values are on disk when this returns and can be read
     * back straight away.
     */
    public static void saveState(Context context) {
        preferences(context).edit()
                .putInt("status", status)
                .putInt("trialDays", trialDays)
                .commit();
    }

    public static String readKey(Context context) {
        return readSetting(context, "APP_KEY");
    }

    public static String readChannel(Context context) {
        return readSetting(context, "APP_CHANNEL");
    }

    /**
     * 向验证服务器查询应用状态，失败时返回 -1
     */
    public static int verify(String key, String packageName, String appName, String channel, String version) {
        // Each argument is URL-encoded as UTF-8 and added to verifyUrl as a query parameter. Every
        // failure ends in the catch and gives -1: a null argument or URL, a network error, an
        // empty reply or a reply that is not a number. For example, the reply " 2" gives 2 after
        // trim.
        try {
            URL url = new URL(verifyUrl
                    + "?key=" + URLEncoder.encode(key, "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&name=" + URLEncoder.encode(appName, "UTF-8")
                    + "&channel=" + URLEncoder.encode(channel, "UTF-8")
                    + "&version=" + URLEncoder.encode(version, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                return Integer.parseInt(reader.readLine().trim());
            } finally {
                // Runs whether or not parsing succeeds, so the connection is released before the
                // value or the -1 is returned.
                connection.disconnect();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getVersion() {
        try {
            // Uses the context stored by init, so it must not be called before init. If the
            // package can't be found, it returns an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLaunchTarget() {
        // Gives the class name of the package's launcher activity; the tests expect
        // com.samsung.ui.FlashActivity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent().getClassName();
    }

    /**
     * 提示模式：1 解锁提示，3 好评提示，其它状态无提示(0)
     */
    public static int getPromptMode() {
        // Only 1 and 3 pass through. For example, status 3 gives 3, while 2 and -1 both give 0.
        return status == 1 || status == 3 ? status : 0;
    }
}
