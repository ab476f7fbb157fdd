/*
 * Decides when an activity should relaunch or close because app state changed after it was
 * created. Each instance snapshots three static counters, the user id and an expiry time at
 * construction. The static req* methods bump those counters, and checkForActivityStateChangeEvent
 * compares the snapshot with the current values. onResume starts polling: a 15-second page-expiry
 * check for home activities, token validation when the JWT resource flag is set, and the salt
 * config update. onPause removes every pending handler post.
 */
package com.jalnelin.theme.app.venus.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;
import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeCompositePlayerPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;

public class VtnActivityManager {

    /**
     * These static counters are shared by all instances. Bumping one makes every instance created
     * before the bump see a mismatch against its own snapshot.
     */
    private static int mSharedStackNumber = 1;
    private static int mHomePageTopNodeStateNonce = 1;
    private static int mVideoPlayerPageTopNodeStateNonce = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager, so
     * expiry polls run on that thread.
     */
    private Handler mForegroundHandler = new Handler();

    private final Context mContext;
    private final int mUserId;
    private final int mStackNumber;
    private final int mHomePageStateNonce;
    private final int mVideoPlayerPageStateNonce;
    private final long mPageExpiryMs;
    /**
     * Set once a relaunch or finish has been issued, so one instance never does it twice.
     */
    private boolean mIsWatcherConsumed;

    private boolean mIsActivityInvalidateRequested = false;

    public VtnActivityManager(Context context) {
        mContext = context;
        mStackNumber = mSharedStackNumber;
        mHomePageStateNonce = mHomePageTopNodeStateNonce;
        mVideoPlayerPageStateNonce = mVideoPlayerPageTopNodeStateNonce;
        mUserId = new VtnUserProfile(mContext).getUserId();

        long mMinPageExpirySeconds = 300; //5min
        // The expiry is at least 300 s. A configured 120 gives 300 s, and a configured 900 gives
        // 900 s, which puts mPageExpiryMs at creation time + 900000 ms.
        long mPageExpirySeconds = Math.max(mMinPageExpirySeconds, VtnBaseApiConfig.getPageInvalidationSeconds(context));
        mPageExpiryMs = System.currentTimeMillis() + (mPageExpirySeconds * 1000);
        if(canCheckPageExpiry()) {
            VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "CREATE: mUserId: " + mUserId + " | PAGE EXPIRY(ms): " + mPageExpiryMs);
        }else{
            VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "CREATE: mUserId: " + mUserId);
        }
    }

    /**
     * Expiry applies only when page invalidation is enabled in config and the context is a
     * BaseHomeActivity.
     */
    private boolean canCheckPageExpiry() {
        if(!VtnBaseApiConfig.isPageInvalidationEnabled(mContext)) return false;
        if(mContext instanceof BaseHomeActivity) {
            return true;
        }
        return false;
    }

    /**
     * Every check is evaluated, and any single true one makes the result true.
     */
    private boolean isVtnPageStateChanged() {
        boolean isChanged = false;
        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
        isChanged = (mUserId != mUserProfile.getUserId())?true:isChanged;
        isChanged = (mIsActivityInvalidateRequested == true)?true:isChanged;
        isChanged = (mStackNumber != mSharedStackNumber)?true:isChanged;
        isChanged = (isHomePageActivity() && (mHomePageStateNonce != mHomePageTopNodeStateNonce))?true:isChanged;
        // Grid pages compare against the home-page nonce, so a home-page invalidation also reloads
        // them.
        isChanged = (isGridPageActivity() && (mHomePageStateNonce != mHomePageTopNodeStateNonce))?true:isChanged;
        isChanged = (isVideoPlayerPageActivity() && (mVideoPlayerPageStateNonce != mVideoPlayerPageTopNodeStateNonce))?true:isChanged;
        isChanged = (canCheckPageExpiry() && isPageExpired())?true:isChanged;
        return isChanged;
    }

    /**
     * The composite player and inline player activities appear in both the home and video lists,
     * so either nonce bump invalidates them.
     */
    private boolean isHomePageActivity() {
        if ((mContext instanceof BaseHomeActivity) ||
                (mContext instanceof BaseHomeCompositePlayerPageActivity) ||
                (mContext instanceof BaseVideoInlinePlayerPageV1Activity)) {
            return true;
        }
        return false;
    }

    private boolean isGridPageActivity() {
        if (mContext instanceof BaseListActivity) {
            return true;
        }
        return false;
    }

    private boolean isVideoPlayerPageActivity() {
        if ((mContext instanceof BaseVideoInlinePlayerPageV1Activity) ||
                (mContext instanceof BaseHomeCompositePlayerPageActivity) ||
                (mContext instanceof BaseVideoLivePageActivity)) {
            return true;
        }
        return false;
    }

    /**
     * Contexts other than BaseHomeActivity always report not expired.
     */
    private boolean isPageExpired() {
        boolean isExpired = false;
        if(!VtnBaseApiConfig.isPageInvalidationEnabled(mContext)) {
            VtnLog.logger("Page Expires disabled");
            return isExpired;
        }
        if (mContext instanceof BaseHomeActivity) {
            isExpired = (mPageExpiryMs < System.currentTimeMillis())?true:isExpired;
            if(!isExpired) {
                VtnLog.logger("Page Expires in " + (mPageExpiryMs - System.currentTimeMillis()) + " (ms)");
            }
        }
        return isExpired;
    }


    private boolean isStackOrderChanged() {
        return(mStackNumber != mSharedStackNumber);
    }

    /**
     * Does nothing for a null activity. On a detected change it clears the explicit request flag.
     * Then, at most once per instance and only if the activity has an intent, it restarts that
     * same intent when allowed and finishes the current activity.
     */
    public void checkForActivityStateChangeEvent(final Activity mRootActivity) {
        if(mRootActivity == null) return;
        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "STATE: mUserId: " + mUserId + " ==> " + mUserProfile.getUserId());

        if( isVtnPageStateChanged()){
            mIsActivityInvalidateRequested = false;
            Intent intent = mRootActivity.getIntent();
            if((intent != null) && !mIsWatcherConsumed){
                mIsWatcherConsumed = true;
                if(canRestartActivity(mRootActivity)) {
                    // CLEAR_TASK is added to the activity's own intent, which is then started
                    // again as the relaunch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mRootActivity.startActivity(intent);
                }
                // The finish runs even when a restart is refused, so a blocked activity is simply
                // closed.
                mRootActivity.finish();
                VtnAppAnimation.overridePendingTransition(mRootActivity);
            }
        }
        return;
    }

    /**
     * After a stack bump, plan listing and payment activities are not restarted. Auth activities
     * are not restarted for a signed-in user, and profile and connect activities are not restarted
     * for a guest. Every other case returns true.
     */
    private boolean canRestartActivity(Activity mRootActivity) {
        if(isStackOrderChanged()) {
            if(mRootActivity instanceof BasePlanListingActivity) {
                return false;
            }else
            if(mRootActivity instanceof BasePaymentPageActivity) {
                return false;
            }else
            if(mRootActivity instanceof BasePaymentConfirmPageActivity) {
                return false;
            }
        }
        VtnUserProfile mProfile = new VtnUserProfile(mContext);
        if(mProfile.isAuth()) {
            if(mRootActivity instanceof BaseAuthActivity) {
                return false;
            }
        }else{
            if(mRootActivity instanceof BaseUserProfileActivity) {
                return false;
            }else
            if(mRootActivity instanceof BaseConnectActivity) {
                return false;
            }
        }
        return true;
    }

    public void reqVtnInvalidateActivityState() {
        mIsActivityInvalidateRequested = true;
    }

    /**
     * Existing activities pick up the bump on their next state check, not immediately.
     */
    public static void reqInvalidateActivityStack() {
        mSharedStackNumber = mSharedStackNumber + 1;
    }

    public static void reqVtnInvalidateHomePageActivityState() {
        mHomePageTopNodeStateNonce = mHomePageTopNodeStateNonce + 1;
    }

    public static void reqVtnInvalidateVideoPlayerPageActivityState() {
        mVideoPlayerPageTopNodeStateNonce = mVideoPlayerPageTopNodeStateNonce + 1;
    }

    public void onResume() {
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "onResume");
        pollForPageInvalidation();

        // Token polling runs only when the app's boolean resource enables JWT authentication.
        if(mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication)) {
            pollForTokenInvalidation();
        }

        pollForSaltConfigUpdate();
    }

    public void onPause() {
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "onPause");
        mForegroundHandler.removeCallbacksAndMessages(null);
    }

    private void pollForTokenInvalidation() {
        if(mContext == null) return;
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "JWT: poll for token validation");
        VtnTokenManager.getVtnTokenManagerInstance(mContext).requestStartTokenValidation();
    }

    private void pollForSaltConfigUpdate() {
        if(mContext == null) return;
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "VTN_CACHE: poll for salt config");
        VtnSaltConfigManager.getVtnSaltConfigManagerInstance(mContext).requestToStartSaltConfigUpdate();
    }

    private void pollForPageInvalidation() {
        if(canCheckPageExpiry()) {
            VtnLog.logger("Checking for Page Expiry Invalidation");
            // Earlier posts are cleared first, so repeated onResume calls keep a single pending
            // poll.
            mForegroundHandler.removeCallbacksAndMessages(null);
            mForegroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When expired, the full state check runs on the context as an activity.
                    // Otherwise the poll re-posts itself, repeating every 15 s until expiry or
                    // onPause.
                    if(isPageExpired()) {
                        if(mContext instanceof Activity) {
                            checkForActivityStateChangeEvent((Activity) mContext);
                        }
                    }else{
                        mForegroundHandler.removeCallbacksAndMessages(null);
                        pollForPageInvalidation();
                    }
                }
            }, 15000);
        }
    }
}
