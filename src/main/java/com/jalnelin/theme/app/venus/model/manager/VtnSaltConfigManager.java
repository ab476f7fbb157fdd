/*
 * A process-wide singleton that polls the salt config API on a java.util.Timer while the app is in
 * the foreground. The first request schedules a task every 15 s and registers a process lifecycle
 * observer. onStart marks the app as foreground and creates a timer if needed. onStop marks it as
 * background, clears the scheduled flag and cancels the timer, so the next request schedules
 * again. When the API reports a change, the cached widget values and cached preferences are
 * cleared and the activity stack is invalidated.
 */
package com.jalnelin.theme.app.venus.model.manager;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalnelin.base.v2.api.salt.VtnSaltAPIController;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.render.lib.hybrid.card.utils.VtnHybridCardUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VtnSaltConfigManager {
    private static VtnSaltConfigManager mVtnSaltConfigManagerInstance;
    /**
     * The static field holds the application context, so the singleton does not keep an activity
     * alive.
     */
    private static Context mContext;
    private Timer mTimer;

    private boolean isSaltConfigScheduled = false;

    /**
     * Starts false, so timer ticks skip the API call until the observer's onStart has been
     * delivered.
     */
    private boolean isAppInForeground = false;

    private boolean isLifecycleObserverRegistered = false;


    private VtnSaltConfigManager(Context context) {
        if (context == null) return;
        mContext = context.getApplicationContext();
        if (mTimer == null) {
            mTimer = new Timer();
        }
    }

    public static synchronized VtnSaltConfigManager getVtnSaltConfigManagerInstance(Context context) {
        if (mVtnSaltConfigManagerInstance == null) {
            VtnLog.trace("VTN_CACHE", "Creating Salt config Manager");
            mVtnSaltConfigManagerInstance = new VtnSaltConfigManager(context);
        }
        return mVtnSaltConfigManagerInstance;
    }

    public void requestToStartSaltConfigUpdate() {
        if (!isSaltConfigScheduled()) {
            requestToStartSaltConfigUpdateInSafeMode();
            requestToRegisterLifecycleObserver();
            VtnLog.trace("VTN_CACHE: Salt config scheduled per 10sec once");
        } else {
            VtnLog.trace("VTN_CACHE: Salt config already scheduled");
        }
    }

    private void requestToStartSaltConfigUpdateInSafeMode() {
        if (mTimer == null) return;
        // The flag is set before scheduling, so any later request while it is set only logs.
        isSaltConfigScheduled = true;
        // The first run comes after 1000 ms and then every 15000 ms, on the timer's own thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkAndExecuteSaltLookupAPI();
            }
        }, 1000, 15000);
    }

    public boolean isSaltConfigScheduled() {
        return isSaltConfigScheduled;
    }

    private void checkAndExecuteSaltLookupAPI() {
        if (mContext == null) return;

        // Ticks that fire after the app goes to the background return without calling the API.
        if (!isAppInForeground) {
            VtnLog.trace("VTN_CACHE: checkAndExecuteSaltLookupAPI Stopped");
            return;
        }

        VtnLog.trace("VTN_CACHE: checkAndExecuteSaltLookupAPI");
        VtnSaltAPIController mVtnSaltAPIController = new VtnSaltAPIController(mContext) {
            @Override
            public void onVtnSaltConfigCompleted() {

            }

            @Override
            public void onVtnSaltConfigChanged() {
                // The last-known widget type and card ratio are reset so they are worked out again
                // under the new config.
                VtnHybridCardUtils.mLastKnownWidgetType = "";
                VtnHybridCardUtils.mLastKnownCardRatio = "";
                VtnPreferences.clearAllCachedDataOnly(VtnSaltConfigManager.mContext);
                // Bumping the shared stack number makes each existing activity manager see a
                // change on its next check.
                VtnActivityManager.reqInvalidateActivityStack();
            }
        };
        boolean isFloodControlSkipped = false;
        mVtnSaltAPIController.checkAndTriggerSaltAPI(isFloodControlSkipped);
    }


    private void requestToRegisterLifecycleObserver() {
        // Registered once per process. The flag stays true after onStop, so the observer is never
        // added twice.
        if (isLifecycleObserverRegistered) return;
        isLifecycleObserverRegistered = true;
        VtnLog.trace("VTN_CACHE: requestToRegisterLifecycleObserver");
        DefaultLifecycleObserver mDefaultLifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                VtnLog.trace("VTN_CACHE: App moved to foreground");

                if (mTimer == null) {
                    // A cancelled Timer cannot take new tasks, so onStop drops it and a fresh one
                    // is created here.
                    mTimer = new Timer();
                }
                isAppInForeground = true;

            }

            @Override
            public void onStop(LifecycleOwner owner) {
                VtnLog.trace("VTN_CACHE: App moved to background");

                isAppInForeground = false;
                // Clearing the flag lets the next requestToStartSaltConfigUpdate, from an
                // activity's onResume, schedule on the new timer.
                isSaltConfigScheduled = false;

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mDefaultLifecycleObserver);
    }
}
