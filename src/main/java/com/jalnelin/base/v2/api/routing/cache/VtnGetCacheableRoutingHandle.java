/*
 * Serves a routing API response from a per-user, per-request cache kept in preferences, and falls
 * back to a network fetch. fetch checks the app-level cache switch and builds a key suffix from
 * the request params and URL. If a stored entry is unexpired, matches the current salts and holds
 * a "response" object, it goes to onResult instead of super.fetch. Responses are stored by passing
 * the raw API JSON to __populateRawDataFromAPIForCache. The shared mCacheKeyForParam from the last
 * fetch decides which entry is written, so a store should follow the fetch of the same request.
 */
package com.jalnelin.base.v2.api.routing.cache;

import android.content.Context;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.salt.VtnApiSaltUtils;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnGetCacheableRoutingHandle extends GetRoutingHandle {

    /**
     * Key suffix built from the request params and URL. Empty means it is not yet built, and
     * getCacheKey appends it as is.
     */
    private String mCacheKeyForParam = "";
    private boolean isCacheEnabled = false;
    private String mURL;

    /**
     * Whether the last fetch was answered from cache rather than the network.
     */
    private boolean mIsAPIDataServedFromCache;
    private final String TAG = "VTN_CACHE: RouteData: ";

    public VtnGetCacheableRoutingHandle(Context context) {
        super(context);
    }

    @Override
    public void fetch() {
        if(isCacheEnabledYN() ) {
            // Reset so the suffix is recomputed for the current params instead of reusing the
            // previous request's key.
            mCacheKeyForParam = "";
            buildCacheParamKeyFromRequest();
            if (checkAndServeCacheData() ) {
                mIsAPIDataServedFromCache = true;
                VtnLog.trace( TAG + "Cached response served");
            } else {
                mIsAPIDataServedFromCache = false;
                VtnLog.trace( TAG + "No Cached response");
                // On a miss the network fetch runs. Its response is cached only if
                // __populateRawDataFromAPIForCache is later called with it.
                super.fetch();
            }
        } else {
            mIsAPIDataServedFromCache = false;
            VtnLog.trace( TAG + "Cache feature disabled");
            super.fetch();
        }
    }

    private boolean isCacheEnabledYN() {
        // isCacheEnabled and mURL are set inside the config callback. The value returned below is
        // whatever the flag holds once getConfig returns, and mURL becomes part of the cache key.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                if(VtnBaseApiConfig.isCacheEnabledYN(mContext)) {
                    mURL = VtnServerConfig.getRoutingApiURL(mContext);
                    isCacheEnabled = true;
                }
            }
        });

        VtnLog.trace(TAG + "isAppLevelCacheEnabled?: " + isCacheEnabled);
        return isCacheEnabled;
    }

    private void buildCacheParamKeyFromRequest() {

        if( !"".equals(mCacheKeyForParam) ) {
            return;
        }

        // Default API params are filled in first so they count toward the key.
        setDefaultApiParams();

        if( (this.mParams != null) ) {
            for (Map.Entry<String, String> entry : this.mParams.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                // Nonce and timestamp differ on every request, so including them would make every
                // key unique and the cache would never hit.
                if( (k.equalsIgnoreCase("nonce")) || (k.equalsIgnoreCase("timestamp")) ) {
                    continue;
                }
                // Each param adds _name__md5(value). For params {page: home, nonce: n1} and URL u,
                // the suffix is _page__md5(home)_md5(u). Order follows the map's iteration order.
                mCacheKeyForParam += ("_" + k + "__" + VtnUtils.md5(v));
            }
        }
        mCacheKeyForParam += ("_" + VtnUtils.md5(mURL));
    }

    public boolean isAPIDataServedFromCache() {
        return mIsAPIDataServedFromCache;
    }

    private boolean checkAndServeCacheData () {

        VtnLog.trace(TAG + "checkAndServeCacheData");
        // isCacheAvailable and getCachedData each check expiry, salt and JSON, so the entry is
        // read and parsed twice.
        if(isCacheAvailable(mContext)) {
            JSONObject cachedData = getCachedData(mContext);
            if(cachedData != null ) {
                mIsAPIDataServedFromCache = true;
                // Beacon handling gets the cached payload before onResult, since this path skips
                // super.fetch.
                checkAndHandleBeaconCallFromCachedData(cachedData);
                onResult(cachedData);
                return true;
            }
        }
        return false;
    }

    public boolean isCacheAvailable(Context context) {

        if(context == null) {
            return false;
        }

        // An expiry of 0 means nothing was stored. A stored value is epoch milliseconds compared
        // with now.
        long expiry = VtnPreferences.getLong(context, getCacheExpiryKey(context), 0);
        if(expiry > 0) {
            if(expiry > (new Date().getTime())) {

                String expectedCacheSalt = VtnPreferences.getString(context, getCacheSaltKey(context), "");
                // The salt fingerprint is the config, content and user salts joined together. If
                // any one has changed since the entry was written, the strings differ and the
                // entry counts as stale, though its data stays in preferences.
                String currentSalt = VtnApiSaltUtils.getCurrentSaltFor_Config(context)
                    + VtnApiSaltUtils.getCurrentSaltFor_Content(context)
                    + VtnApiSaltUtils.getCurrentSaltFor_User(context);

                if((currentSalt != null) && currentSalt.equals(expectedCacheSalt)) {
                    String cachedData = VtnPreferences.getString(context, getCacheKey(context), "");
                    if ((cachedData != null) && !VtnUtils.isEmptyStr(cachedData)) {
                        try {
                            JSONObject responseObj = new JSONObject(cachedData);
                            // Only entries with a top-level response object count. Unparseable
                            // JSON falls through to false.
                            if (responseObj.has("response")) {
                                VtnLog.trace(TAG + "isCachedDataAvailable: true");
                                return true;
                            }
                        } catch (JSONException ex) {
                        }
                    }
                }
            }
        }
        VtnLog.trace(TAG + "isCachedDataAvailable: false");
        return false;
    }

    private JSONObject getCachedData ( Context context) {

        if(context == null) {
            return null ;
        }

        if (isCacheAvailable(context)) {
            String cachedData = VtnPreferences.getString(context, getCacheKey(context), "");
            if ((cachedData != null) && !VtnUtils.isEmptyStr(cachedData) ) {
                try {
                    JSONObject responseObj = new JSONObject(cachedData);
                    if( responseObj.has("response") ) {
                        return responseObj;
                    }
                } catch (JSONException ex) { }
            }
        }
        return null;
    }

    // Note:
    // This method is called with raw data retrieved from API. To implement the caching behaviour in
    // the different class, just call this method with raw response data from API. This will handle
    // caching of the response.

    public void __populateRawDataFromAPIForCache(Context context, JSONObject data) {

        if(context == null) {
            return ;
        }

        if( data == null ) {
            return ;
        }

        if(!isCacheEnabledYN()) {
            VtnLog.trace( TAG + "Cache feature disabled");
            return;
        }

        JSONObject responseObj = data.optJSONObject("response");
        if(responseObj == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(responseObj);
        // The page data can opt this response out of caching.
        if( vtnPageData.skipResponseCachingYN() ) {
            VtnLog.trace( TAG + "skip Response Caching");
            return ;
        }

        VtnLog.debug( TAG + "Response Cached");
        if( data.has("response") ) {
            parseCacheableResponse(context, data);
        }
    }

    public void parseCacheableResponse(Context context, JSONObject data) {

        if( data == null ) {
            return ;
        }

        JSONObject responseObj = data.optJSONObject("response");
        if(responseObj == null) {
            return;
        }

        if( data.has("response") ) {
            // Lifetime comes from response.expiry_in_seconds (default 900) and is clamped to
            // 300..360000. For example, 100 becomes 300 and 500000 becomes 360000. The result is
            // then turned into milliseconds and added to now.
            int expiryInSeconds = responseObj.optInt("expiry_in_seconds", 900);
            expiryInSeconds = Math.min(360000, expiryInSeconds);
            expiryInSeconds = Math.max(300, expiryInSeconds);
            VtnLog.trace(getCacheKey(context) +" CACHE WILL EXPIRY IN " + String.valueOf(expiryInSeconds) + " SECS");
            long expiry = (new Date().getTime()) + (expiryInSeconds * 1000);

            // The salts current at store time are saved with the entry so later reads can compare
            // them.
            String salt = VtnApiSaltUtils.getCurrentSaltFor_Config(context) +
                VtnApiSaltUtils.getCurrentSaltFor_Content(context) +
                VtnApiSaltUtils.getCurrentSaltFor_User(context);

            // The whole envelope is stored, not just response, which is the shape the read path
            // expects.
            setCacheData(context, String.valueOf(data), expiry, salt);
        }
    }

    private void setCacheData(Context context, String data, long expiry, String salt) {

        if(context == null) {
            return ;
        }

        if( data == null ) {
            return ;
        }

        if (expiry <= 0) {
            return ;
        }

        if (salt == null) {
            return ;
        }

        VtnLog.debug(TAG + "saveCacheData");
        VtnPreferences.putCacheString(context, getCacheKey(context), data);
        VtnPreferences.putCacheLong(context, getCacheExpiryKey(context), expiry);
        VtnPreferences.putCacheString(context, getCacheSaltKey(context), salt);
    }

    private String getCacheKey(Context context) {
        VtnUserProfile userProfile = new VtnUserProfile(context);
        // The key is the package name, the fixed tag, the user id and the param suffix, so entries
        // are kept apart per user and per request. The expiry and salt keys add suffixes to it.
        String cacheKey = context.getPackageName() + ".VTN_CACHE.ROUTE_DATA_API_"+ userProfile.getUserId() + mCacheKeyForParam;
        return cacheKey;
    }

    private String getCacheExpiryKey(Context context) {
        String cacheKey = getCacheKey(context) + "_EXPIRY";
        return cacheKey;
    }

    private String getCacheSaltKey(Context context) {
        String cacheKey = getCacheKey(context) + "_SALT";
        return cacheKey;
    }
}
