package com.norvivik.doyao.skeleton;

import android.app.Application;

/**
 * Told when the app starts (Skeleton.postInitialize) and when it is closed (Skeleton.shutdown).
 */
public interface AppLifecycleCallback {
    void initialize(Application application, boolean isMainProcess);

    void shutdown(Application application, boolean isMainProcess);
}
