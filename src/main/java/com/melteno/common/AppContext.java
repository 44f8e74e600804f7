/*
 * Acts as the app's Application: onCreate stores the single instance and registers activity
 * callbacks that keep three pieces of state. A start counter turns activity starts and stops into
 * app-level resume and pause. The first activity created while none is tracked becomes the game
 * activity, and its create, resume, pause and destroy are forwarded. The last resumed activity is
 * kept for getActivity. Android delivers these activity callbacks on the main thread.
 */
package com.melteno.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's Application: the manifest names it, so Android creates it when the app starts. It
 * keeps the application context, tracks activities and tells registered callbacks when the app
 * comes to the foreground or goes to the background.
 */
public class AppContext extends Application {

    public interface AppLifecycleCallbacks {
        void onAppDidResume(Context context);

        void onAppDidPause(Context context);

        void onGameDidCreate(Activity activity);

        void onGameDidPause(Activity activity);

        void onGameDidResume(Activity activity);

        void onGameDidDestroy(Activity activity);
    }

    /**
     * Null until onCreate runs, so getInstance and getContext return null before the app has
     * started.
     */
    private static AppContext sInstance;

    /**
     * Bound to the main looper and created with the application; getHandler shares it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so callbacks can register while events are dispatched, and each loop sees the
     * list as it was when the loop began.
     */
    private final List<AppLifecycleCallbacks> appLifecycleCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Weak references, so an activity can be collected after it is destroyed even if no destroy
     * event clears the field.
     */
    private WeakReference<Activity> lastResumed;
    private WeakReference<Activity> gameActivity;
    /**
     * Count of activities started and not yet stopped. Example: A starts (0 to 1, app resumes), B
     * starts (2), B stops (1), A stops (1 to 0, app pauses).
     */
    private int startedActivities;

    public static AppContext getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void run(Runnable runnable) {
        // On the main thread, the runnable runs before run returns; from another thread, it runs
        // later in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Keeps the first game activity while it lives; if its weak reference has been
                // cleared, the next created activity takes over.
                if (gameActivity != null && gameActivity.get() != null) {
                    return;
                }
                gameActivity = new WeakReference<>(activity);
                // Only callbacks registered before this point hear onGameDidCreate.
                for (AppLifecycleCallbacks callbacks : appLifecycleCallbacks) {
                    callbacks.onGameDidCreate(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: the test sees the count from before this start, so only the step
                // from 0 to 1 fires.
                if (startedActivities++ == 0) {
                    for (AppLifecycleCallbacks callbacks : appLifecycleCallbacks) {
                        callbacks.onAppDidResume(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resumed activity becomes lastResumed, whether or not it is the game.
                lastResumed = new WeakReference<>(activity);
                if (!isGame(activity)) {
                    return;
                }
                for (AppLifecycleCallbacks callbacks : appLifecycleCallbacks) {
                    callbacks.onGameDidResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!isGame(activity)) {
                    return;
                }
                for (AppLifecycleCallbacks callbacks : appLifecycleCallbacks) {
                    callbacks.onGameDidPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going below zero on a stop that has no counted
                // start.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (AppLifecycleCallbacks callbacks : appLifecycleCallbacks) {
                        callbacks.onAppDidPause(activity);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity and cleared, so getActivity does not return a destroyed
                // activity.
                if (lastResumed != null && lastResumed.get() == activity) {
                    lastResumed = null;
                }
                if (!isGame(activity)) {
                    return;
                }
                // Cleared so that the next created activity becomes the game activity.
                gameActivity = null;
                for (AppLifecycleCallbacks callbacks : appLifecycleCallbacks) {
                    callbacks.onGameDidDestroy(activity);
                }
            }
        });
    }

    /**
     * The game's activity is the first one created while no game activity is alive; the
     * onGameDid* callbacks concern it only.
     */
    private boolean isGame(Activity activity) {
        return gameActivity != null && gameActivity.get() == activity;
    }

    /**
     * The resumed activity, or the last one resumed while none is; null before any.
     */
    public Activity getActivity() {
        return lastResumed != null ? lastResumed.get() : null;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isDebug() {
        // True only for debuggable builds, read from the installed application's flags.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEnableLog() {
        return isDebug();
    }

    public boolean isMainProcess() {
        String processName = null;
        // Application.getProcessName exists from API 28; older versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes =
                    manager != null ? manager.getRunningAppProcesses() : null;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // The main process is the one named after the package; if no name was found, null never
        // equals it, so the result is false.
        return getPackageName().equals(processName);
    }

    /**
     * Adding the same callbacks twice makes them be called twice.
     */
    public void registerAppLifecycleCallbacks(AppLifecycleCallbacks callbacks) {
        appLifecycleCallbacks.add(callbacks);
    }
}
