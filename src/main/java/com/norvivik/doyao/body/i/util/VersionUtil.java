/*
 * Posts the running app's versionCode to the version-check URL, saves the server's version name in
 * its own preferences file, and holds in static fields the state DownLoad writes after an update
 * download.
 */
package com.norvivik.doyao.body.i.util;

import android.content.Context;

import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.norvivik.doyao.skeleton.Skeleton;

/**
 * The app version check, the saved server version name and the state of a downloaded update.
 */
public class VersionUtil {

    private static final String PREF_NAME = "bodyguard_version";
    private static final String APK_VERSION_NUM = "apk_version_num";

    /**
     * Set true by DownLoad after a finished download and back to false when the install check
     * fails; held in memory only, so it resets when the process restarts.
     */
    public static boolean IS_DOWNLOADED;
    public static String APK_PATH;
    public static String APK_SHA1;

    public static void requestAppVersion(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("versionCode", String.valueOf(Skeleton.component().packageInfo().versionCode));
        Skeleton.component().asyncAndroidHttpClient().post(UrlCommand.getInstance().POST_VERSION_CHECK, params, handler);
    }

    /**
     * Written with apply() under key "apk_version_num" in the "bodyguard_version" file; the value
     * is overwritten on each save.
     */
    public static void saveApkVersionNum2SharedPre(String apkVersionNum) {
        Skeleton.app().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(APK_VERSION_NUM, apkVersionNum).apply();
    }
}
