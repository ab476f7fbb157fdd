/*
 * Posts the shared parameter map to the routing URL from the server config and passes the parsed
 * JSON to the subclass's onResult, or reports failure through onError. Before posting, fetch
 * checks the JWT settings and may first refresh the token, then calls itself again. Beacon URLs in
 * a successful response are filled with session and time values and pinged before onResult runs. A
 * rate limiter, shared by all fetches on one instance, decides whether a bad response or network
 * error reaches onError. delayedRetry re-runs fetch on a caller's Handler once the network is
 * back.
 */
package com.jalnelin.base.v2.api.routing;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.api.token.VtnRefreshTokenAPI;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;
import com.jalnelin.lib.volley.security.VtnRateLimiterForAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetRoutingHandle {

    protected final Context mContext;
    /**
     * Kept across fetches: keys set through setURL stay, while the default params are written
     * again on every request.
     */
    protected HashMap<String, String> mParams;
    /**
     * Holds the retry counters for invalid JSON and network errors, so its state carries over
     * between fetches on this instance.
     */
    private final VtnRateLimiterForAPI mRateLimiterForAPI;

    public GetRoutingHandle(Context context) {
        mRateLimiterForAPI = new VtnRateLimiterForAPI();
        mParams = new HashMap<String, String>();
        mContext = context;
    }

    protected abstract void onResult(JSONObject jsonObject);
    protected abstract void onError();

    public void fetch() {
        if(mContext == null) {
            return;
        }

        VtnUserProfile user_profile = new VtnUserProfile(mContext);

        boolean use_jwt_token_authentication =
                mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication);

        // Only a JWT setup with a stored refresh token whose current token has expired takes the
        // refresh path; every other case posts at once.
        if(use_jwt_token_authentication) {
            if(user_profile.hasUserRefreshToken()) {
                if (user_profile.isCurrentTokenActive()) {  //  If Token is Valid
                    fetchAPIWithToken();
                } else {
                    fetchApiRefreshToken();
                }
            } else {
                fetchAPIWithToken();
            }
        } else {
            fetchAPIWithToken();
        }
    }

    private void fetchAPIWithToken() {

        // The routing URL is only read after the server config callback, so the request cannot be
        // built before the config is loaded.
        VtnServerConfig.getConfig(mContext, new VtnServerConfig.OnServerConfig() {
            @Override
            public void onConfig(VtnServerConfig serConfig) {

                String SIGN_IN_URL = VtnServerConfig.getRoutingApiURL(mContext);
                VtnLog.d("url: " + SIGN_IN_URL);

                // Run inside the callback so each attempt, including one after a token refresh,
                // gets a fresh timestamp, nonce and token in the same map.
                setDefaultApiParams();

                mRateLimiterForAPI.setRateLimiterEnabled(VtnBaseApiConfig.isRateLimiterForAPIEnabled(mContext));
                VtnStringRequest _request = new VtnStringRequest(mContext, SIGN_IN_URL) {
                    @Override
                    protected void onServerResponse(String response) {

                        // Any server reply, even one that cannot be parsed, counts as network
                        // success and clears the network error counter.
                        mRateLimiterForAPI.resetNetworkErrorRetryCounter();
                        VtnLog.trace("GetRoutingHandle", response);
                        if(response != null) {
                            try {
                                // The text is parsed twice, once for beacons and once for
                                // onResult, so the subclass gets its own object. Beacons fire
                                // before the result is handled.
                                checkAndHandleBeaconCall(new JSONObject(response));
                                GetRoutingHandle.this.onResult(new JSONObject(response));
                                // Reached only when parsing succeeded; a null response or a
                                // JSONException falls through to the invalid-JSON handling below.
                                mRateLimiterForAPI.resetInvalidJsonRetryCounter();
                                return;
                            } catch (JSONException ex) {
                                VtnLog.e(ex.getMessage());
                            }
                        }

                        // The limiter decides whether this failure is reported; a skipped one only
                        // gets logged, and onResult and onError are both not called.
                        if(mRateLimiterForAPI.canFireInvalidJsonError()) {
                            VtnLog.trace("INVALID JSON: " + response);
                            GetRoutingHandle.this.onError();
                        } else {
                            VtnLog.trace("SKIPPED: INVALID JSON: " + response);
                        }
                    }

                    @Override
                    protected void onServerErrorResponse(VolleyError volleyError) {
                        if (volleyError != null) {
                            VtnLog.trace("NETWORK ERROR: " + volleyError.getMessage());
                        }

                        if(mRateLimiterForAPI.canFireNetworkErrorCallback(GetRoutingHandle.this.mContext)) {
                            GetRoutingHandle.this.onError();
                        } else {
                            VtnLog.trace("SKIPPED: NETWORK ERROR");
                        }
                    }
                }.setPostParams(mParams);
                _request.fetch();
            }
        });
    }

    /**
     * While offline it checks again every 2000 ms; once online it calls fetch after another 2000
     * ms. For example, offline until 5 s: checks run at 0, 2, 4 and 6 s, and fetch runs at 8 s.
     * Clearing the handler first leaves one pending retry at a time, but it also drops any other
     * callbacks posted on that Handler.
     */
    protected final void delayedRetry(final Handler mHandler) {
        if(mHandler == null) {
            return;
        }

        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedRetry(mHandler);
                }
            }, 2000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, 2000);
    }

    public final GetRoutingHandle setDefaultApiParams() {

        VtnDefaultApiParams defaultApiParams = new VtnDefaultApiParams(mContext);
        defaultApiParams.addDefaultApiParams(mParams);

        return this;
    }

    public GetRoutingHandle setURL(String url) {
        mParams.put("url", url);
        return this;
    }

    /**
     * Only onSuccess is overridden, so a failed refresh does not reach onError from this class. On
     * success fetch runs again and re-checks the token state.
     */
    private void fetchApiRefreshToken() {

        if(mContext == null) {
            return;
        }

        VtnRefreshTokenAPI refreshTokenAPI = new VtnRefreshTokenAPI(mContext) {
            @Override
            protected void onSuccess() {
                GetRoutingHandle.this.fetch();
            }
        };
        refreshTokenAPI.fetchRefreshTokenAPI();
    }

    public void checkAndHandleBeaconCallFromCachedData(JSONObject _jsonObj) {
        VtnLog.trace("VTN_BEACON_CALL: checkAndHandleBeaconCallFromCachedData");
        checkAndHandleBeaconCall(_jsonObj);
    }

    /**
     * Accepts either a wrapped object with a "response" key or the inner object itself. Each
     * non-empty entry in "beacon" has [SESSION_ID] and [TIME_STAMP] replaced with URL-encoded
     * values. The HashSet drops repeated finished URLs, but the time is read per entry, so two
     * equal templates can still differ if the clock ticks between them.
     */
    private void checkAndHandleBeaconCall(JSONObject _jsonObj) {
        VtnLog.trace("VTN_BEACON_CALL: RouteNewAPI: checkAndHandleBeaconCall");
        if(_jsonObj != null) {
            if(_jsonObj.has("response")) {
                // If "response" is present but not an object, this gives null and no beacons are
                // sent.
                _jsonObj = _jsonObj.optJSONObject("response");
            }
            if((_jsonObj != null) && (_jsonObj.has("beacon"))) {
                JSONArray beaconlist = _jsonObj.optJSONArray("beacon");
                if((beaconlist != null) && (beaconlist.length() > 0)) {
                    HashSet<String> hashSet = new HashSet<>();
                    for(int bx = 0; bx < beaconlist.length(); bx++) {
                        String pingURL = beaconlist.optString(bx);
                        if(VtnUtils.isEmptyStr(pingURL) == false) {
                            VtnLog.trace("VTN_BEACON_CALL: pingURL: " + pingURL);
                            String sessionID = VtnUtils.getSessionID(mContext);
                            String timeStamp = String.valueOf(System.currentTimeMillis());
                            String encodedSessionID = "";
                            String encodeTimeStamp = "";
                            try {
                                // UTF-8 support is required of every Java platform, so the catch
                                // below should not be reached.
                                encodedSessionID = URLEncoder.encode(sessionID, "utf-8");
                                encodeTimeStamp = URLEncoder.encode(timeStamp, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }

                            pingURL = pingURL.replace("[SESSION_ID]", encodedSessionID)
                                    .replace("[TIME_STAMP]", encodeTimeStamp);
                            VtnLog.trace("VTN_BEACON_CALL: formated-pingURL: " + pingURL);
                            hashSet.add(pingURL);
                        }
                    }
                    // Called whenever the array has entries, so an array of only empty strings
                    // passes an empty set.
                    VtnUtils.ping(hashSet);
                }
            }
        }
    }
}
