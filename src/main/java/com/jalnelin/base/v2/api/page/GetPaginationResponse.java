/*
 * Fetches successive pages of a paginated list by POST. It uses the same token decision as a page
 * fetch, but it remembers the last URL sent and refuses to resend that URL. fetch returns true
 * once it has chosen a path, even if the send is then refused as empty or duplicate, so callers
 * can test isDuplicatePaginationRequest beforehand. cancelLastRequest forgets the remembered URL
 * so the same page can be requested again. invalidateVtnResponse permanently drops later replies
 * and errors.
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
import com.jalnelin.lib.volley.VtnStringRequest;
import com.jalnelin.lib.volley.security.VtnRateLimiterForAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetPaginationResponse
{
    private String TAG = "GetPaginationResponse";
    protected HashMap<String, String> mParams = new HashMap<String, String>();
    HashMap<String, String> mUrlParams = new HashMap<String, String>();
    private final VtnRateLimiterForAPI mRateLimiterForAPI =  new VtnRateLimiterForAPI();
    /**
     * Set just before each send and compared in the reply handler to detect a reply for a URL that
     * is no longer current.
     */
    private String mLastRequestURL;
    private boolean mIsVtnRequestInvalidated = false;
    protected Context mContext;

    public GetPaginationResponse(Context context)
    {
        mContext = context;
    }

    /**
     * Returns false only for a null context or url; otherwise it returns true whether or not a
     * request is actually sent.
     */
    public boolean fetch(String paginate_url) {

        if(mContext == null) return (false);

        if(paginate_url == null) return (false);

        VtnUserProfile objUserProfile = new VtnUserProfile(mContext);
        if(mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication) == false) {
            fetchAPIWithToken(paginate_url);
            return (true);
        }

        if(objUserProfile.hasUserRefreshToken() == true) {
            if (objUserProfile.isCurrentTokenActive() == true) {
                fetchAPIWithToken(paginate_url);
            } else {
                fetchApiRefreshToken(paginate_url);
            }
        } else {
            //if user is not register but we want to call API
            fetchAPIWithToken(paginate_url);
        }

        return (true);
    }

    private boolean fetchAPIWithToken(final String paginate_url)
    {
        if(paginate_url == null) return (false);
        if("".equals(paginate_url)) return (false);
        // A URL equal to the last one is not sent and gets no callback. For example, fetching "p2"
        // twice sends once, while "p2", then cancelLastRequest, then "p2" sends twice.
        if( (mLastRequestURL != null) && (mLastRequestURL.equals(paginate_url)) ) return (false);

        // Recorded before the request goes out, so a second call with the same URL is refused even
        // while the first is still in flight.
        mLastRequestURL = paginate_url;

        final GetPaginationResponse that = this;

        VtnLog.trace(TAG, "paginateURL: " + paginate_url);

        setDefaultApiParams();
        mRateLimiterForAPI.setRateLimiterEnabled(VtnBaseApiConfig.isRateLimiterForAPIEnabled(mContext));

        new VtnStringRequest(mContext, mLastRequestURL) {
            @Override
            protected void onServerResponse(String response) {
                mRateLimiterForAPI.resetNetworkErrorRetryCounter();

                if (that.isVtnRequestInvalidated() == true) {
                    VtnLog.trace(TAG, "REQUESTED INVALIDATED BY NEXT OBJECT: " + paginate_url);
                    return;
                }

                if (response != null){
                    // A non-null reply is dropped without callbacks if a newer fetch replaced
                    // mLastRequestURL or cancelLastRequest set it to null. A null body still goes
                    // to the invalid-JSON path.
                    if ( paginate_url != null && (paginate_url.equals(mLastRequestURL) == false) ) {
                        VtnLog.trace("PAGINATION URL REQUEST CHANGED. THUS SKIPPING INVALID RESPONSE");
                        return;
                    }

                    try {
                        that.onResult(new JSONObject(response));
                        mRateLimiterForAPI.resetInvalidJsonRetryCounter();
                        return;

                    } catch (JSONException e) {
                        VtnLog.e(e.getMessage());
                    }
                }

                // Reached for a null body or a parse failure; the limiter decides whether onError
                // fires.
                if(mRateLimiterForAPI.canFireInvalidJsonError() == true) {
                    VtnLog.trace(TAG, "INVALID JSON: " + response);
                    that.onError();
                } else {
                    VtnLog.trace(TAG, "SKIPPED: INVALID JSON: " + response);
                }
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                // Network errors are not compared with mLastRequestURL, so an error from an older
                // request can still reach onError through the limiter.
                if (that.isVtnRequestInvalidated() == true) {
                    VtnLog.trace(TAG, "REQUESTED INVALIDATED BY NEXT OBJECT: " + paginate_url);
                    return;
                }

                if(error != null) {
                    VtnLog.trace("NETWORK ERROR: " + error.getMessage());
                }

                if (mRateLimiterForAPI.canFireNetworkErrorCallback(mContext) == true) {
                    that.onError();
                } else {
                    VtnLog.trace("SKIPPED: NETWORK ERROR");
                }
            }
        }.setPostParams(mParams).fetch();

        return (true);
    }

    protected abstract void onResult(JSONObject jsonObject);
    protected abstract void onError();


    /**
     * Allows the same URL to be fetched again; a non-null reply still in flight is then dropped as
     * stale.
     */
    public void cancelLastRequest(){
        mLastRequestURL = null;
    }

    public final GetPaginationResponse setDefaultApiParams() {
        VtnDefaultApiParams defaultApiParams = new VtnDefaultApiParams(mContext);
        defaultApiParams.addDefaultApiParams(mParams);

        return this;
    }

    public final GetPaginationResponse setUrlParams(HashMap<String, String> urlParams) {
        if (urlParams != null) {
            mParams.putAll(urlParams);
        }

        return this;

    }

    /**
     * Clears the remembered URL, so any later non-empty URL counts as new, and sets the
     * invalidation flag, which is never reset.
     */
    public void invalidateVtnResponse() {
        mLastRequestURL = "";

        mIsVtnRequestInvalidated = true;
    }

    public boolean isVtnRequestInvalidated() {
        return (mIsVtnRequestInvalidated);
    }

    /**
     * Uses the same comparison as the send guard: null or empty gives false, and a match with the
     * last URL gives true.
     */
    public boolean isDuplicatePaginationRequest(String paginateURL) {
        VtnLog.trace("ERROR_DEBUG: paginateURL    : " + paginateURL);
        VtnLog.trace("ERROR_DEBUG: mLastRequestURL: " + mLastRequestURL);

        if(paginateURL == null) return (false);
        if("".equals(paginateURL)) return (false);
        if( (mLastRequestURL != null) && (mLastRequestURL.equals(paginateURL)) ) return (true);

        return (false);
    }

    /**
     * On refresh success, fetch runs again, re-checking the token state and the duplicate guard.
     */
    private void fetchApiRefreshToken(final String mUrl) {

        if(mContext == null) return;

        final GetPaginationResponse caller = this;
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
