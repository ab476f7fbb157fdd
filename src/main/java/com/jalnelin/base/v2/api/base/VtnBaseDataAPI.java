/*
 * Sends one POST request on behalf of a subclass and reports the outcome to the subclass's
 * onResult or onError. fetchAPI first decides whether a token refresh is needed. When the user has
 * a refresh token but the current token is not active, it refreshes and then re-enters fetchAPI on
 * success. Otherwise fetchAPIWithToken merges the default params into mParams and sends them
 * through a VtnStringRequest. Subclasses fill mParams through setUrlParams or their own setters
 * before calling fetchAPI. A per-instance rate limiter decides whether repeated invalid-JSON or
 * network failures reach onError or are only logged.
 */
package com.jalnelin.base.v2.api.base;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.api.token.VtnRefreshTokenAPI;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;
import com.jalnelin.lib.volley.security.VtnRateLimiterForAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnBaseDataAPI {

    /**
     * Shared by every setter and the default-param merge, and never cleared in this class, so
     * entries persist across repeated fetches on the same instance.
     */
    protected final HashMap<String, String> mParams = new HashMap<>();
    protected final Context mContext;
    /**
     * One limiter per instance, so its retry counters track only this object's requests.
     */
    private final VtnRateLimiterForAPI mRateLimiterForAPI =  new VtnRateLimiterForAPI();


    public VtnBaseDataAPI(Context context) {
        mContext = context;
    }

    /**
     * Called right before each request is built, so the defaults are merged after whatever the
     * subclass has already put into mParams.
     */
    private final VtnBaseDataAPI setDefaultApiParams() {
        VtnDefaultApiParams defaultApiParams = new VtnDefaultApiParams(mContext);
        defaultApiParams.addDefaultApiParams(mParams);

        return this;
    }

    protected abstract void onResult(JSONObject jsonObject);
    protected abstract void onError();

    /**
     * The request goes straight out when JWT authentication is switched off in resources or when
     * the user has no refresh token. Only a stored refresh token whose current token is inactive
     * takes the refresh path. A null context returns without either callback.
     */
    protected final void fetchAPI(String url) {
        if(mContext == null) return;

        VtnUserProfile objUserProfile = new VtnUserProfile(mContext);

        if (mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication) == false) {
            fetchAPIWithToken(url);
            return;
        }

        if (objUserProfile.hasUserRefreshToken() == true) {
            if (objUserProfile.isCurrentTokenActive() == true) {
                fetchAPIWithToken(url);
            } else {
                fetchApiRefreshToken(url);
            }
        } else {
            fetchAPIWithToken(url);
        }
    }


    private final void fetchAPIWithToken(String url) {
        VtnLog.trace("VtnBaseDataAPI: url: " + url);

        // An empty url returns here, so neither onResult nor onError is called.
        if (VtnUtils.isEmptyStr(url)) return;

        setDefaultApiParams();
        // Re-read on every request, so a configuration change applies from the next call.
        mRateLimiterForAPI.setRateLimiterEnabled(VtnBaseApiConfig.isRateLimiterForAPIEnabled(mContext));

        new VtnStringRequest(mContext, url) {
            @Override
            protected void onServerResponse(String response) {
                // Any server reply counts as a network success, so this counter resets even when
                // the body then fails to parse.
                mRateLimiterForAPI.resetNetworkErrorRetryCounter();

                if (response != null) {
                    try {
                        VtnBaseDataAPI.this.onResult(new JSONObject(response));
                        // The invalid-JSON counter resets only after parsing succeeds and onResult
                        // has returned.
                        mRateLimiterForAPI.resetInvalidJsonRetryCounter();
                        return;

                    } catch (JSONException e) {
                        VtnLog.e(e.getMessage());
                    }
                }

                // Reached for a null body or a parse failure; the limiter decides whether this
                // failure is reported or only logged.
                if(mRateLimiterForAPI.canFireInvalidJsonError() == true) {
                    VtnLog.trace("INVALID JSON: " + response);
                    VtnBaseDataAPI.this.onError();
                } else {
                    VtnLog.trace("SKIPPED: INVALID JSON: " + response);
                }
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                if (error != null) {
                    VtnLog.trace("NETWORK ERROR: " + error.getMessage());
                }

                if(mRateLimiterForAPI.canFireNetworkErrorCallback(mContext) == true) {
                    VtnBaseDataAPI.this.onError();
                } else {
                    VtnLog.trace("SKIPPED: NETWORK ERROR");
                }
            }

            @Override
            protected int getTimeout() {
                // With the default extra of 20, the extra is added only if 20 is above
                // getMinTimeoutCycle; for example, a base of 30000 becomes 30020. Math.max keeps
                // the result from dropping below the base.
                if(getAPICustomTimeoutCycle() > getMinTimeoutCycle()) {
                    return Math.max(super.getTimeout(), super.getTimeout() + getAPICustomTimeoutCycle());
                } else {
                    return super.getTimeout();
                }
            }
        }.setPostParams(mParams).fetch();
    }

    /**
     * A null map is ignored; otherwise each entry overwrites any value already stored under the
     * same key.
     */
    protected VtnBaseDataAPI setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }

        return this;
    }

    /**
     * On refresh success this calls fetchAPI again, which re-checks the token state before
     * sending.
     */
    private void fetchApiRefreshToken(final String mUrl) {
        if(mContext == null) return;

        final VtnBaseDataAPI caller = this;

        VtnRefreshTokenAPI objRefreshTokenAPI = new VtnRefreshTokenAPI(mContext) {
            @Override
            protected void onSuccess() {
                caller.fetchAPI(mUrl);
            }
        };

        objRefreshTokenAPI.fetchRefreshTokenAPI();
    }

    // Extra timeout added to the request's default timeout.
    // Only applied when it is higher than the request's "getMinTimeoutCycle".
    protected int getAPICustomTimeoutCycle() {
        return 20;
    }

}
