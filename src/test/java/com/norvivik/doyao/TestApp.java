package com.norvivik.doyao;

import com.norvivik.doyao.body.app.AppMain;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The real AppMain, run after the process-wide state of the previous test is cleared: Robolectric
 * makes a new Application for every test in one JVM, where a real process starts afresh.
 */
public class TestApp extends AppMain {
    /** Process-wide fields ("class#field") that a new process starts without. */
    private static final String[] FIELDS = {
            "com.norvivik.doyao.body.i.util.UrlCommand#urlCommand",
            "com.norvivik.doyao.body.app.data.prefs.AppPrefs#instance",
            "com.norvivik.doyao.body.i.data.prefs.AlarmSettingPrefs#instance",
            "com.norvivik.doyao.body.i.data.prefs.LoginPrefs#instance",
            "com.norvivik.doyao.call.data.prefs.MediaPrefs#instance",
            "com.norvivik.doyao.call.utils.PermissionsManager#instance",
            "com.norvivik.doyao.call.http.NorvivikAsyncHttpClient#client",
            "com.norvivik.doyao.call.activity.PProtectActivity#instance",
            "com.norvivik.doyao.body.app.ui.MainActivity#isLogin",
            "com.norvivik.doyao.body.i.util.VersionUtil#IS_DOWNLOADED",
            "com.norvivik.doyao.body.i.util.VersionUtil#APK_PATH",
            "com.norvivik.doyao.body.i.util.VersionUtil#APK_SHA1",
            "com.norvivik.doyao.body.i.util.ItemClickUtils#lastClickTime",
            "net.majorkernelpanic.streaming.data.prefs.StreamPrefs#instance",
    };
    /** Singletons whose instance state a new process starts without. */
    private static final String[] HOLDERS = {
            "com.norvivik.doyao.body.i.util.AccountCache",
            "com.norvivik.doyao.body.i.util.PaymentConfigUtil",
    };

    @Override
    public void onCreate() {
        try {
            for (String name : FIELDS) {
                String[] parts = name.split("#");
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, defaultOf(field.getType()));
            }
            for (String name : HOLDERS) {
                Object holder = Class.forName(name).getMethod("getInstance").invoke(null);
                clear(holder.getClass(), holder);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    /** Sets the instance fields of the holder to their defaults. */
    private static void clear(Class<?> type, Object owner) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(owner, defaultOf(field.getType()));
            }
        }
    }

    private static Object defaultOf(Class<?> t) {
        return t == boolean.class ? (Object) false : t == long.class ? (Object) (Long.MIN_VALUE / 2)
                : t.isPrimitive() ? 0 : null;
    }
}
