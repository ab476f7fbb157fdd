/*
 * A process-wide singleton that keeps the signed-in user's JWT fresh. requestStartTokenValidation
 * schedules checkAndRefreshToken on a Timer, starting after 1 s and repeating every 2 min. Each
 * run skips guests and calls the refresh endpoint when the token counts as near expiry or the
 * stored refresh token is empty. The request sends the stored refresh token and the app version. A
 * success is parsed into the user profile, while an error logs the user out only if no refresh
 * token is stored.
 */
package com.jalnelin.theme.app.venus.model.manager;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnTokenManager {

    /**
     * A static refresh margin that isCurrentTokenActive rewrites on each call, to either 1 or 5
     * minutes. The value persists between calls.
     */
    private static long __TOKEN_REFRESH_PRE_MIN_TIME_MS = 5 * 60 * 1000; // 5 min
    private static VtnTokenManager mVtnTokenManagerInstance;
    /**
     * Built once at construction, so isAuth and the token getters read through this one instance
     * on every timer run.
     */
    private VtnUserProfile mVtnUserProfile;

    private static Context mContext;
    private Timer mTimer;
    private Handler mHandler = new Handler();

    /**
     * Nothing in the class resets this flag, so the timer is scheduled at most once per instance.
     */
    private boolean isCheckRefreshTokenScheduled = false;


    private VtnTokenManager(Context context) {
        // A null context leaves mTimer null, which makes later scheduling a no-op.
        if (context == null) return;
        mContext = context.getApplicationContext();
        mTimer = new Timer();
        mVtnUserProfile = new VtnUserProfile(mContext);
    }

    public static synchronized VtnTokenManager getVtnTokenManagerInstance(Context context) {
        if (mVtnTokenManagerInstance == null) {
            VtnLog.trace("JALNELIN_TOKEN_MANAGER", "Creating Token Manager");
            mVtnTokenManagerInstance = new VtnTokenManager(context);
        }
        return mVtnTokenManagerInstance;
    }

    public void requestStartTokenValidation() {
        if (!isCheckRefreshTokenScheduled()) {
            requestStartTokenValidationInSafeMode();
            VtnLog.trace("JWT: Token validate scheduled per 2min once");
        } else {
            VtnLog.trace("JWT: Token validate already scheduled");
        }
    }

    private void requestStartTokenValidationInSafeMode() {
        if (mTimer == null) return;
        isCheckRefreshTokenScheduled = true;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkAndRefreshToken();
            }
        }, 1000, 2 * 60 * 1000);
    }

    public boolean isCheckRefreshTokenScheduled() {
        return isCheckRefreshTokenScheduled;
    }

    private void checkAndRefreshToken() {
        if (mContext == null) return;
        if (mVtnUserProfile == null) return;
        // Guests are skipped entirely, so no refresh request is sent without a login.
        if (!mVtnUserProfile.isAuth()) return;

        if (!isCurrentTokenActive()) {
            VtnLog.trace("JWT: CURRENT TOKEN STATUS - IN-ACTIVE");
            fetchRefreshTokenAPI();
        } else {
            VtnLog.trace("JWT: CURRENT TOKEN STATUS - ACTIVE");
            // Even a token still within its window is refreshed when no refresh token is stored.
            if (!mVtnUserProfile.hasUserRefreshToken()) {
                VtnLog.trace("JWT: CURRENT TOKEN STATUS - ACTIVE BUT TOKEN EMPTY");
                fetchRefreshTokenAPI();
            }
        }
    }

    private boolean isCurrentTokenActive() {
        boolean isActive = true;
        long mIsTokenActiveTmpMs = __TOKEN_REFRESH_PRE_MIN_TIME_MS;

        // The margin is compared with the expiry value times 1000. A value of 400 gives 400000 ≥
        // 300000, so the margin becomes 60000 ms. A value of 100 gives 100000, so it stays or
        // returns to 300000 ms.
        if (mIsTokenActiveTmpMs <= mVtnUserProfile.getUserProfileTokenExpiryMin() * 1000) {
            __TOKEN_REFRESH_PRE_MIN_TIME_MS = 1 * 60 * 1000; // 1min
        }else
        if (mIsTokenActiveTmpMs > mVtnUserProfile.getUserProfileTokenExpiryMin() * 1000) {
            __TOKEN_REFRESH_PRE_MIN_TIME_MS = 5 * 60 * 1000; // 5 min
        }

        long mCurrentTime = System.currentTimeMillis();
        // An expiry value of zero or below leaves the token active, so no refresh is triggered.
        if ((mVtnUserProfile.getUserProfileTokenExpiryMin() > 0)) {

            // The raw expiry value minus the margin is used as an epoch-millisecond instant. A
            // result of zero or below leaves the token active.
            long mRefreshTime = mVtnUserProfile.getUserProfileTokenExpiryMin() - __TOKEN_REFRESH_PRE_MIN_TIME_MS;
            if (mRefreshTime > 0) {
                Timestamp mTimeStampNow = new Timestamp(mCurrentTime);
                Timestamp mTimeStampExpiry = new Timestamp(mRefreshTime);
                // Active only while now is strictly before that instant. Equal or later counts as
                // inactive and triggers a refresh.
                isActive = (mTimeStampNow.compareTo(mTimeStampExpiry) == 0) ? false : ((mTimeStampNow.compareTo(mTimeStampExpiry) <= 0) ? isActive : false);
            }
        }

        return isActive;
    }

    public void fetchRefreshTokenAPI() {
        VtnLog.trace("JALNELIN_TOKEN_MANAGER", "JWT: fetchRefreshTokenAPI");
        if (mContext == null) return;
        VtnApiSecurity mVtnApiSecurity = new VtnApiSecurity(mContext);
        String app_version = mVtnApiSecurity.getAppVersion();
        VtnUserProfile mUserProfile = new VtnUserProfile(mContext);
        // Each call builds its own params, so a request sends the latest token and version.
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("refresh_token", mUserProfile.getUserProfileRefreshToken());
        mParams.put("app_version", app_version);
        String mUrl = VtnBaseApiConfig.getRefreshTokenURL(mContext);

        VtnLog.trace("JWT: RefreshToken URL: " + mUrl);
        // An empty refresh URL ends the call before any request is built.
        if(VtnUtils.isEmptyStr(mUrl)) {
            VtnLog.trace("JWT: RefreshToken URL: Empty");
            return;
        }

        // The params are sent to mUrl by fetch(), and one of the two overrides handles the
        // outcome.
        new VtnStringRequest(mContext, mUrl) {
            @Override
            protected void onServerResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject resp_json = new JSONObject(result);
                        JSONObject resp = resp_json.optJSONObject("response");
                        // A reply without a "response" object is ignored, leaving the profile
                        // unchanged.
                        if (resp == null) return;
                        VtnPageData response = new VtnPageData(resp);
                        if (response.isSuccessResponse()) {
                            VtnLog.trace("JWT: Refresh Token Response Success");
                            // The success payload is parsed into a fresh profile built on the
                            // application context.
                            VtnUserProfile mLoginUserProfile = new VtnUserProfile(VtnTokenManager.mContext);
                            mLoginUserProfile.parseLoginTokenResponse(response);
                        } else if (response.isErrorResponse()) {
                            // mUserProfile is the instance captured when the request was built.
                            // Logout happens only when it holds no refresh token.
                            if(!mUserProfile.hasUserRefreshToken()) {
                                mUserProfile.logout();
                            }
                            VtnLog.trace("JWT: Refresh Token Response Error Response");

                        }
                    } catch (JSONException ex) {
                        VtnLog.trace("JWT: Refresh Token Exception Error Response");
                        VtnLog.trace(ex.getMessage());
                    }
                }
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                VtnLog.trace("JWT: Refresh Token Server Error Response");
                // A transport error leaves the retry to the periodic check, which is started here
                // if it is not yet scheduled.
                requestStartTokenValidation();
            }
        }.setPostParams(mParams)
                .fetch();

    }

}
