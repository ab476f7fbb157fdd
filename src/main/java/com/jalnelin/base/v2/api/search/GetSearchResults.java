/*
 * Runs a search request against the URL the base API config gives for search, posting the query
 * with the default API parameters, and passes the parsed JSON to the subclass through onResult or
 * signals onError. fetch first decides whether the session token needs refreshing, and
 * fetchAPIWithToken then waits for the base config before it builds the request. The params map
 * and the rate limiter belong to the instance, so repeated fetches reuse the same query and add
 * the default parameters into the same map each time.
 */
package com.jalnelin.base.v2.api.search;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.api.token.VtnRefreshTokenAPI;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;
import com.jalnelin.lib.volley.security.VtnRateLimiterForAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class GetSearchResults {

    private final Context mContext;

    /**
     * This is the POST body: setQuery writes the query here, and each fetch adds the default
     * parameters into this same map before sending.
     */
    HashMap<String, String> mParams = new HashMap<String, String>();
    /**
     * There is one limiter per instance, and the response handlers reset and consult it. Its state
     * therefore carries over between fetches of the same object.
     */
    private final VtnRateLimiterForAPI mRateLimiterForAPI = new VtnRateLimiterForAPI();

    public GetSearchResults(Context context) {
        mContext = context;
    }

    public void fetch() {

        // With no context, no request is made and neither callback fires.
        if (mContext == null) return;

        VtnUserProfile userProfile = new VtnUserProfile(mContext);

        // The request goes straight out when JWT auth is off, or when it is on but no refresh
        // token is stored. A refresh runs first only when a refresh token exists and the current
        // token is inactive.
        if(mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication)) {
            if (userProfile.hasUserRefreshToken()) {
                if (userProfile.isCurrentTokenActive()) {
                    fetchAPIWithToken();
                } else {
                    fetchApiRefreshToken();
                }
                // This return keeps the fallthrough below from sending the request a second time.
                return;
            }
        }
        fetchAPIWithToken();
    }

    private void fetchAPIWithToken() {

        VtnBaseApiConfig.getConfig(mContext,
                new VtnBaseApiConfig.OnBaseApiConfig() {
                    @Override
                    public void onConfig(VtnBaseApiConfig config) {

                        // The URL is the config's "search_page" entry, read only after the config
                        // callback fires.
                        String url = VtnBaseApiConfig.getSearchURL(mContext);

                        VtnLog.d("url: " + url);

                        // The defaults are merged just before sending, into the map that already
                        // holds the query.
                        setDefaultApiParams();

                        // The limiter's enabled state is taken from config on every request, and
                        // is on when the key is missing.
                        mRateLimiterForAPI.setRateLimiterEnabled(VtnBaseApiConfig.isRateLimiterForAPIEnabled(mContext));
                        new VtnStringRequest(mContext, url) {
                            @Override
                            protected void onServerResponse(String response) {

                                // Any server response resets the network-error counter, even when
                                // the body then fails to parse.
                                mRateLimiterForAPI.resetNetworkErrorRetryCounter();

                                if (response != null) {
                                    try {
                                        JSONObject cats = new JSONObject(response);
                                        onResult(cats);

                                        // The invalid-JSON counter is reset only after onResult
                                        // returns. A null or unparsable body skips both and falls
                                        // through to the invalid-JSON path below.
                                        mRateLimiterForAPI.resetInvalidJsonRetryCounter();
                                        return;
                                    } catch (JSONException e) {
                                        VtnLog.e(e.getMessage());
                                    }
                                }

                                // Invalid JSON reaches onError only when the limiter allows it.
                                // Otherwise the failure is only logged and the caller gets no
                                // callback.
                                if (mRateLimiterForAPI.canFireInvalidJsonError()) {
                                    VtnLog.trace("INVALID JSON: " + response);
                                    onError();
                                } else {
                                    VtnLog.trace("SKIPPED: INVALID JSON: " + response);
                                }
                            }

                            @Override
                            protected void onServerErrorResponse(VolleyError error) {

                                if (error != null) {
                                    VtnLog.trace("NETWORK ERROR: " + error.getMessage());
                                }

                                // Network errors are gated the same way, so a suppressed error
                                // leaves the caller with no callback at all.
                                if (mRateLimiterForAPI.canFireNetworkErrorCallback(mContext)) {
                                    onError();
                                } else {
                                    VtnLog.trace("SKIPPED: NETWORK ERROR");
                                }
                            }
                        }.setPostParams(mParams).fetch();
                    }
                }
        );
    }

    private GetSearchResults setDefaultApiParams() {
        new VtnDefaultApiParams(mContext).addDefaultApiParams(mParams);
        return this;
    }

    public GetSearchResults setQuery(String query) {
        mParams.put("qry", query);
        return this;
    }

    /**
     * This receives the whole parsed response object, not a nested field.
     */
    abstract protected void onResult(JSONObject cats);

    abstract protected void onError();


    private void fetchApiRefreshToken() {

        if (mContext == null) return;

        // onSuccess re-enters fetch() from the top, so the token checks run again against whatever
        // state the refresh left behind. On TV builds, the logout path also calls onSuccess, and
        // the same re-entry happens.
        new VtnRefreshTokenAPI(mContext) {
            @Override
            protected void onSuccess() {
                fetch();
            }
        }.fetchRefreshTokenAPI();
    }
}
