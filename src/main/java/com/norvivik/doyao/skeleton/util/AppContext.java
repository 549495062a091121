/*
 * Static helpers querying Android about the running app: process name and importance, task lists,
 * main-thread checks, the debuggable flag, package info, whether the signing certificate is the
 * default debug one, and whether GPS is on. The process helpers go through getAppProcessByPid,
 * which scans running processes for the current pid, so they yield null or false when it is
 * absent. getPackageInfo treats a missing own package as impossible and throws AssertionError.
 */
package com.norvivik.doyao.skeleton.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

import static android.content.Context.ACTIVITY_SERVICE;

public class AppContext {

    /**
     * 是否是当前应用的主进程
     */
    public static boolean isMainProcess(Context context) {
        // The application's processName names the main process; a secondary process such as
        // "pkg:remote" differs, and a null name from an unfound process also compares unequal,
        // giving false.
        return TextUtils.equals(context.getApplicationInfo().processName, myProcessName(context));
    }

    /**
     * 获取当前进程名
     */
    public static String myProcessName(Context context) {
        RunningAppProcessInfo proc = myAppProcess(context);
        return proc != null ? proc.processName : null;
    }

    /**
     * 是否在前台进程中
     */
    public static boolean isForegroundProcess(Context context) {
        boolean result = false;
        RunningAppProcessInfo proc = myAppProcess(context);
        if (proc != null) {
            // Only IMPORTANCE_FOREGROUND counts; a visible or service importance gives false.
            result = proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return result;
    }

    /**
     * 是否在最前端Activity
     */
    public static boolean isTopActivity(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // The list is ordered most recent first, so the single entry requested is the front task.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Compares package names only, so any activity of this app at the front gives true.
            result = TextUtils.equals(context.getPackageName(), topActivity.getPackageName());
        }
        return result;
    }

    /**
     * 获取属于本应用的任务列表<br/>
     *
     * @return 任务列表
     */
    public static List<RunningTaskInfo> myTasks(Context context) {
        List<RunningTaskInfo> result = new ArrayList<RunningTaskInfo>();
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // At most 100 tasks are examined; any beyond that are not checked.
        List<RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks != null && !tasks.isEmpty()) {
            for (RunningTaskInfo task : tasks) {
                // Matching is on the task's base (root) activity, so a task rooted in another app
                // is excluded even if this app's activity sits on top.
                if (task.baseActivity.getPackageName().equals(context.getPackageName())) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * 获取当前进程的进程信息
     */
    public static RunningAppProcessInfo myAppProcess(Context context) {
        return getAppProcessByPid(context, android.os.Process.myPid());
    }

    /**
     * 获取指定pid的进程信息，未找到时返回null
     */
    public static RunningAppProcessInfo getAppProcessByPid(Context context, int pid) {
        RunningAppProcessInfo proc = null;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        // Linear scan that stops at the first matching pid; null is returned when none matches.
        for (RunningAppProcessInfo info : procs) {
            if (info.pid == pid) {
                proc = info;
                break;
            }
        }
        return proc;
    }

    /**
     * 判断是否是主线程
     */
    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, so such threads give false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 判断是否是主线程
     */
    public static boolean isMainThread(Thread thread) {
        boolean result = false;
        if (thread != null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                result = mainLooper.getThread() == thread;
            } else {
                // Fallback when no main looper exists: a thread named exactly "main" counts,
                // "Main" or "main-2" do not.
                result = "main".equals(thread.getName());
            }
        }

        return result;
    }

    /**
     * 是否是调试模式
     */
    public static boolean isDebuggable(Context context) {
        // Masks out the single FLAG_DEBUGGABLE bit from the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * 获取Package信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Flag 0 requests basic info only, without signatures or other optional data.
        return getPackageInfo(context, 0);
    }

    /**
     * 获取Package信息
     */
    public static PackageInfo getPackageInfo(Context context, int flag) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            return pm.getPackageInfo(pkg, flag);
        } catch (NameNotFoundException e) {
            // The app's own package should always resolve, so failure becomes an unchecked error
            // callers need not catch.
            throw new AssertionError(e);
        }
    }

    /**
     * Subject name used by the Android SDK's default debug keystore certificate.
     */
    private static final X500Principal DEBUG_CERTIFICATE_SUBJECT =
            new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * 使用调试证书
     */
    public static boolean isUsingDebugCertificate(Context context) {
        boolean result = false;
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // signatures is filled because GET_SIGNATURES was requested; the loop stops at the
            // first debug match.
            for (Signature signature : info.signatures) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                Certificate certificate = factory.generateCertificate(stream);
                // Check for debug certificate
                if (certificate instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    if (DEBUG_CERTIFICATE_SUBJECT.equals(x509Certificate.getSubjectX500Principal())) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (CertificateException e) {
            // A parse failure ends the loop; since a match breaks out before any later parse,
            // result is still false here.
            Timber.v(e, "Fail to get certificate of app");
        }

        return result;
    }

    /**
     * GPS设备是否开启
     */
    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean result;
        try {
            result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ignore) {
            // Missing location permission is reported as GPS disabled instead of propagating.
            result = false;
        }
        return result;
    }
}
