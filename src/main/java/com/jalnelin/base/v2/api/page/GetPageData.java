/*
 * Fetches one page's data by POST. fetch picks either a direct send or a token refresh first.
 * fetchAPIWithToken then waits for VtnBaseApiConfig.getConfig before merging default params and
 * sending mParams. Parsed replies go to the subclass's onResult, and failures go to onError,
 * subject to the rate limiter. After invalidateVtnResponse is called, later replies and network
 * errors for this instance are logged as invalidated by the next object and dropped without any
 * callback.
 */
package com.jalnelin.base.v2.api.page;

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

public abstract class GetPageData
{
    /**
     * Not final and never cleared, so params from earlier calls stay in later requests on the same
     * instance.
     */
    protected HashMap<String, String> mParams = new HashMap<String, String>();
    protected final Context mContext;
    private final VtnRateLimiterForAPI mRateLimiterForAPI =  new VtnRateLimiterForAPI();
    private String TAG = "GetPageData";
    /**
     * Set only by invalidateVtnResponse and never reset. It is checked when a reply or error
     * arrives, not before sending, so an invalidated instance still sends requests.
     */
    private boolean mIsVtnRequestInvalidated  = false;

    public GetPageData(Context context) {
        mContext = context;
    }

    /**
     * A null context or url returns silently, with no callback.
     */
    public void fetch(String url) {
        if(mContext == null) return;

        if(url == null) return;

        VtnUserProfile objUserProfile = new VtnUserProfile(mContext);
        if(mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication) == false) {
            fetchAPIWithToken(url);
            return;
        }

        if(objUserProfile.hasUserRefreshToken() == true) {
            if (objUserProfile.isCurrentTokenActive() == true) {
                fetchAPIWithToken(url);
            } else {
                fetchApiRefreshToken(url);
            }
        } else {
            //if user is not register but we want to call API
            fetchAPIWithToken(url);
        }

    }

    private void fetchAPIWithToken(final String url) {

        if(url == null) return;

        // After the null check, an empty url is also rejected without a callback.
        if (VtnUtils.isEmptyStr(url)) return;

        // The request is built only inside this callback; the config object passed in is not read,
        // and the rate-limiter flag comes from the context instead.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                VtnLog.trace(TAG, "api url: " + url);

                final GetPageData that = GetPageData.this;
                // Defaults are merged at send time, after any setURL, addExtraParams or
                // setUrlParams calls made before fetch.
                setDefaultApiParams();
                mRateLimiterForAPI.setRateLimiterEnabled(VtnBaseApiConfig.isRateLimiterForAPIEnabled(mContext));

                new VtnStringRequest(mContext, url) {
                    @Override
                    protected void onServerResponse(String response) {
                        // The reset happens before the invalidation check, so even a dropped reply
                        // resets the network-error counter.
                        mRateLimiterForAPI.resetNetworkErrorRetryCounter();

                        // An invalidated instance drops the reply here without calling onResult or
                        // onError.
                        if (that.isVtnRequestInvalidated() == true) {
                            VtnLog.trace(TAG, "REQUESTED INVALIDATED BY NEXT OBJECT: " + url);
                            return;
                        }

                        if (response != null) {
                            try {
                                that.onResult(new JSONObject(response));
                                mRateLimiterForAPI.resetInvalidJsonRetryCounter();
                                return;

                            } catch (JSONException e) {
                                VtnLog.trace(TAG, e.getMessage());
                            }
                        }

                        // Reached for a null body or a parse failure; the limiter decides whether
                        // onError fires.
                        if(mRateLimiterForAPI.canFireInvalidJsonError() == true) {
                            VtnLog.trace(TAG, "INVALID JSON: " + response);
                            that.onError();
                        } else {
                            VtnLog.trace(TAG, "SKIPPED: INVALID JSON: " + response);
                        }
                    }

                    @Override
                    protected void onServerErrorResponse(VolleyError error) {
                        // Builds the log text: a status of 404 with message "x" gives "(404): x",
                        // and an error without a network response gives ": x".
                        String networkResponseError = "";

                        if(error != null) {
                            if (error.networkResponse != null) {
                                networkResponseError += "(" + error.networkResponse.statusCode + ")";
                            }

                            networkResponseError += ": " + error.getMessage();
                        }

                        if(error != null) {
                            VtnLog.trace(TAG, "NETWORK ERROR: " + networkResponseError);
                        }

                        // The error is still logged above, but an invalidated instance gets no
                        // onError.
                        if (that.isVtnRequestInvalidated() == true) {
                            VtnLog.trace(TAG, "REQUESTED INVALIDATED BY NEXT OBJECT: " + url);
                            return;
                        }

                        if (mRateLimiterForAPI.canFireNetworkErrorCallback(mContext) == true) {
                            that.onError();
                        } else {
                            VtnLog.trace("SKIPPED: NETWORK ERROR");
                        }
                    }
                }.setPostParams(mParams).fetch();
            }
        });
    }

    protected abstract void onResult(JSONObject jsonObject);
    protected abstract void onError();


    /**
     * Public, so outside callers can merge defaults early; fetchAPIWithToken merges them again
     * before each send.
     */
    public final GetPageData setDefaultApiParams() {
        VtnDefaultApiParams defaultApiParams = new VtnDefaultApiParams(mContext);
        defaultApiParams.addDefaultApiParams(mParams);

        return this;
    }

    public GetPageData setURL(String url) {
        VtnLog.trace(TAG, "param url: " + url);

        // A null url is skipped, keeping any "url" value set earlier.
        if (url != null) mParams.put("url", url);
        return this;
    }

    /**
     * Skips entries whose key or value is null, unlike setUrlParams, which copies every entry.
     * Each pair is logged before that check.
     */
    public GetPageData addExtraParams(HashMap<String, String> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);

                VtnLog.trace("addExtraParams: " + key + " : " + value);

                if (value == null) continue;
                if (key == null) continue;

                mParams.put(key, value);
            }
        }

        return this;
    }

    /**
     * One-way: nothing in this class sets the flag back to false.
     */
    public void invalidateVtnResponse() {
        mIsVtnRequestInvalidated = true;
    }

    public boolean isVtnRequestInvalidated() {
        return (mIsVtnRequestInvalidated);
    }


    /**
     * Null is ignored; otherwise each entry overwrites any same key.
     */
    public GetPageData setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }

        return this;

    }

    /**
     * On refresh success, fetch runs again and re-checks the token state before sending.
     */
    private void fetchApiRefreshToken(final String mUrl) {

        if(mContext == null) return;

        final GetPageData caller = this;
        VtnRefreshTokenAPI objRefreshTokenAPI = new VtnRefreshTokenAPI(mContext) {
            @Override
            protected void onSuccess() {

                //call page api
                caller.fetch(mUrl);
            }
        };
        objRefreshTokenAPI.fetchRefreshTokenAPI();
    }

}
