/*
 * Counts started activities to tell when the app as a whole enters or leaves the foreground. init
 * registers a single instance with the application's lifecycle callbacks, and the start and stop
 * callbacks move a shared counter. Listeners hear only the transitions 0 to 1 and 1 to 0.
 */
package it.welvatra.stsmartcontrol.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the application goes to the background (no started activity is left)
 * and when it comes back to the foreground (the first activity starts again). One instance per
 * application, fed by the activity lifecycle.
 */
public class ZForeground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ZForeground mInstance;

    private Application mApplication;
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the loop that is calling it.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities = 0;

    public static ZForeground init(Application application) {
        // A new instance is made only when none exists or init gets a different Application; init
        // with the same one returns the existing instance without registering again.
        if (mInstance == null || mInstance.mApplication != application) {
            mInstance = new ZForeground();
            mInstance.mApplication = application;
            application.registerActivityLifecycleCallbacks(mInstance);
        }
        return mInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value: A's start takes 0 to 1 and fires foreground, and
        // B's start takes 1 to 2 silently.
        if (mStartedActivities++ == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement tests the new value: stopping B takes 2 to 1 silently, and stopping A
        // takes 1 to 0 and fires background.
        if (--mStartedActivities == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
