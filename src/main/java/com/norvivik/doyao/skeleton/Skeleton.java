/*
 * Keeps the app-wide component in a static field and runs startup and shutdown across every
 * contributed AppLifecycleCallback. initialize(component) must come first, because app(),
 * postInitialize and shutdown all read the component and throw NullPointerException before it is
 * set. postInitialize registers an activity tracker, then calls each callback's initialize with
 * the main-process flag. shutdown calls each callback's shutdown, finishes the tracked activities
 * and kills the process. Skeleton.Module both provides the Application and PackageInfo and acts as
 * one of the lifecycle callbacks, planting a debug log tree at startup.
 */
package com.norvivik.doyao.skeleton;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.asyn.android.http.AsyncHttpClient;
import com.norvivik.doyao.skeleton.account.AccountObserver;
import com.norvivik.doyao.skeleton.account.UserCenterNavigator;
import com.norvivik.doyao.skeleton.analytics.AnalyticsFacade;
import com.norvivik.doyao.skeleton.app.AppNavigator;
import com.norvivik.doyao.skeleton.http.HttpModule;
import com.norvivik.doyao.skeleton.location.LocationFacade;
import com.norvivik.doyao.skeleton.location.LocationObserver;
import com.norvivik.doyao.skeleton.pay.PayFacade;
import com.norvivik.doyao.skeleton.pay.WxPayFacade;
import com.norvivik.doyao.skeleton.share.ShareFacade;
import com.norvivik.doyao.skeleton.util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dagger.Provides;
import timber.log.Timber;

/**
 * Holds the app's object graph, starts and shuts down its lifecycle callbacks.
 */
public class Skeleton {

    private static Component component;
    /**
     * Holds activities that have been created and not yet destroyed, kept up to date by the
     * callbacks that postInitialize registers; shutdown finishes whatever is left in it.
     */
    private static List<Activity> openActivities = new ArrayList<>();

    public static void initialize(Component graph) {
        component = graph;
    }

    public static Component component() {
        return component;
    }

    public static Application app() {
        return component.app();
    }

    /**
     * Runs every lifecycle callback's initialize and starts tracking the open activities.
     */
    public static void postInitialize(Application app) {
        // Starts a fresh list, so any activity recorded before this call is no longer tracked or
        // finished by shutdown.
        openActivities = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                openActivities.add(activity);
            }

            @Override public void onActivityDestroyed(Activity activity) {
                openActivities.remove(activity);
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityResumed(Activity activity) {
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // The main-process flag is computed once, and the same value is passed to every callback.
        boolean isMainProcess = AppContext.isMainProcess(app);
        for (AppLifecycleCallback callback : component.appLifecycleCallbacks()) {
            callback.initialize(app, isMainProcess);
        }
    }

    /**
     * Closes the app: runs every lifecycle callback's shutdown, finishes the open activities and
     * ends the process.
     */
    public static void shutdown() {
        Application app = app();
        boolean isMainProcess = AppContext.isMainProcess(app);
        // Callbacks are shut down before any activity is finished, so they still run while the
        // screens exist.
        for (AppLifecycleCallback callback : component.appLifecycleCallbacks()) {
            callback.shutdown(app, isMainProcess);
        }
        // Iterates over a copy so that a removal from openActivities during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(openActivities)) {
            activity.finish();
        }
        // Kills the process only after every callback's shutdown and every finish call have
        // returned; nothing after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The app's services. It extends Receiver so that Skeleton.component() reaches the observer
     * sets too.
     */
    public interface Component extends Receiver {
        Application app();

        PackageInfo packageInfo();

        ShareFacade share();

        LocationFacade location();

        AsyncHttpClient asyncAndroidHttpClient();

        AppNavigator appNavigator();

        PayFacade payComponent();

        AnalyticsFacade analytics();

        WxPayFacade wxPayComponent();

        UserCenterNavigator userCenterNavigator();
    }

    /**
     * The sets of callbacks and observers that the modules contribute.
     */
    public interface Receiver {
        Set<AppLifecycleCallback> appLifecycleCallbacks();

        Set<AccountObserver> accountObservers();

        Set<LocationObserver> locationObservers();
    }

    public interface Dispatcher {
        LocationObserver locationDispatcher();
    }

    /**
     * Provides the Application and its PackageInfo, and adds itself to the lifecycle and
     * location-observer sets.
     */
    @dagger.Module(includes = HttpModule.class)
    public static class Module implements AppLifecycleCallback, LocationObserver {
        private final Application application;

        public Module(Application application) {
            this.application = application;
        }

        @Provides
        Application providesApplication() {
            return application;
        }

        @Provides
        PackageInfo providesPackageInfo() {
            // Looks the PackageInfo up through AppContext on each call; a null result is rejected
            // by the provider factory.
            return AppContext.getPackageInfo(application);
        }

        /**
         * Both SET methods return this, so the single Module instance appears in both the
         * lifecycle-callback set and the location-observer set.
         */
        @Provides(type = Provides.Type.SET)
        AppLifecycleCallback lifecycleCallback() {
            return this;
        }

        @Provides(type = Provides.Type.SET)
        LocationObserver locationObservers() {
            return this;
        }

        /**
         * Sends Timber's logs to logcat in a debuggable build.
         */
        @Override
        public void initialize(Application application, boolean isMainProcess) {
            // Planting only when no tree exists stops a repeated initialize from adding a second
            // DebugTree, which would print every line twice. A non-debuggable build plants nothing
            // here.
            if (AppContext.isDebuggable(application) && Timber.treeCount() == 0) {
                Timber.plant(new Timber.DebugTree());
            }
        }

        @Override
        public void shutdown(Application application, boolean isMainProcess) {
        }
    }
}
