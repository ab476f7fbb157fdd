/*
 * Keeps two countdown budgets that decide whether another invalid-JSON error or network error may
 * still be reported. The reset methods restore their starting values of 5 and 50.
 */
package com.jalnelin.lib.volley.security;

import android.content.Context;

import com.jalnelin.lib.VtnUtils;

public class VtnRateLimiterForAPI {

    private int mMaxInvalidJsonRetry = 5;
    private int mMaxNetworkErrorRetry = 50;
    private boolean mRateLimiterForAPIEnabled = false;

    public void setRateLimiterEnabled(boolean pEnabled) {
        mRateLimiterForAPIEnabled = pEnabled;
    }
    public void resetInvalidJsonRetryCounter() {
        mMaxInvalidJsonRetry = 5;
    }

    /**
     * Decrements before comparing, so from 5 the first four calls return true and the fifth and
     * later calls return false until reset.
     */
    public boolean canFireInvalidJsonError() {
        mMaxInvalidJsonRetry -= 1;
        return (mMaxInvalidJsonRetry>0) ? true : false;
    }

    public void resetNetworkErrorRetryCounter() {
        mMaxNetworkErrorRetry = 50;
    }

    public boolean canFireNetworkErrorCallback(Context pCtx) {

        if(!isRateLimiterForAPIEnabled()) {
            return true;
        }

        // When the device is offline this returns true without spending budget. Otherwise a budget
        // of 50 gives 49 true results.
        if(pCtx!=null) {
            if (!VtnUtils.isNetworkAvailable(pCtx)) {
                return true;
            }
        }

        mMaxNetworkErrorRetry -= 1;
        return (mMaxNetworkErrorRetry>0) ? true : false;
    }

    // Always on; the flag set through setRateLimiterEnabled is not consulted here.
    private boolean isRateLimiterForAPIEnabled() {
        return true;
    }
}
