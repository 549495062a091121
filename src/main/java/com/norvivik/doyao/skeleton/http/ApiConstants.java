/*
 * Holds the JSON media type and header names for HTTP calls, and a Helper that builds an
 * AsyncHttpClient with a timeout of 15000 and Accept, client version and User-Agent headers. The
 * User-Agent puts the app name from resources and the package versionName in front of the
 * platform's own agent string, or in front of one built from VM and device properties when that
 * string is empty.
 */
package com.norvivik.doyao.skeleton.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.norvivik.doyao.skeleton.R;
import com.norvivik.doyao.skeleton.util.AppContext;
import com.asyn.android.http.AsyncHttpClient;

public interface ApiConstants {
    String JSON = "application/json";

    String HEADER_CLIENT_VERSION = "NorvivikClientVersion";
    String HEADER_REFERER = "Referer";
    String HEADER_USER_AGENT = "User-Agent";
    String HEADER_ACCEPT = "Accept";
    String HEADER_VERSION = "NorvivikVersion";
    String HEADER_TOKEN = "NorvivikAccessToken";

    class Helper {
        /**
         * Reads versionName from the package info, which throws AssertionError rather than
         * returning null if the package cannot be found.
         */
        public static String buildClientVersion(Context context) {
            return AppContext.getPackageInfo(context).versionName;
        }

        public static String buildUserAgent(Context context) {
            String appName = context.getString(R.string.config_user_agent_app_name);
            String appVersion = AppContext.getPackageInfo(context).versionName;
            String userAgent;
            // The http.agent system property is the platform's default agent string; null or empty
            // takes the fallback branch.
            String systemUserAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(systemUserAgent)) {
                // With app name N, version 1.2 and agent A this yields "N/1.2 (App) A".
                userAgent = String.format("%s/%s (App) %s", appName, appVersion, systemUserAgent);
            } else {
                String vmName = System.getProperty("java.vm.name");
                String vmVersion = System.getProperty("java.vm.version");
                String releaseVersion = Build.VERSION.RELEASE;
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Example: N, 1.2, VM name V, VM version 2.1, release 9, maker M, model X gives
                // "N/1.2 (App) V/2.1 (Linux; U; Android 9; M; X)".
                userAgent = String.format("%s/%s (App) %s/%s (Linux; U; Android %s; %s; %s)",
                        appName, appVersion, vmName, vmVersion, releaseVersion, manufacturer, model);
            }
            return userAgent;
        }

        public static AsyncHttpClient createAsyncHttpClient(Context context) {
            // A new client per call; headers added here belong only to this instance.
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(15000);
            // Accept asks for application/json; the other two headers identify the app build and
            // device.
            httpClient.addHeader(HEADER_ACCEPT, JSON);
            httpClient.addHeader(HEADER_CLIENT_VERSION, buildClientVersion(context));
            httpClient.addHeader(HEADER_USER_AGENT, buildUserAgent(context));
            return httpClient;
        }
    }
}
