/*
 * Puts a response cache, kept in preferences, in front of the pagination request that
 * GetPaginationResponse makes, returning the boolean that fetch reports. When caching is on, fetch
 * builds a key suffix from the request parameters and URL. An entry that is unexpired,
 * salt-matched and holds a "response" object goes to onResult, and fetch returns true without a
 * network call. Otherwise the superclass fetch runs and its result is returned. Incoming responses
 * reach the cache through __populateRawDataFromAPIForCache and parseCacheableResponse, which write
 * the text, expiry and salt under keys sharing the last-built suffix. The "PAGINATION_DATA_API_"
 * prefix keeps these entries apart from the page-data cache even for the same URL.
 */
package com.jalnelin.base.v2.api.page.cache;

import android.content.Context;

import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.api.salt.VtnApiSaltUtils;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnGetCacheablePaginationData extends GetPaginationResponse {

    /**
     * Request-specific suffix of the cache key, rebuilt by each cache-enabled fetch and read by
     * every key getter below.
     */
    private String mCacheKeyForParam = "";
    private boolean mIsAPIDataServedFromCache;
    /**
     * Sticky flag: assignments here only ever set it to true.
     */
    private boolean isCacheEnabled = false;
    private final String TAG = "VTN_CACHE: Pagination: ";

    public VtnGetCacheablePaginationData(final Context context) {
        super(context);
    }

    @Override
    public boolean fetch(final String requestUrl) {
        VtnLog.trace(TAG + "Request API: " + requestUrl);
        // With caching on, the key must be built before checkAndServeCacheData, because the lookup
        // keys depend on it.
        if (isCacheEnabledYN()) {
            mCacheKeyForParam = "";
            buildCacheParamKeyFromRequest(requestUrl);
            if (checkAndServeCacheData()) {
                VtnLog.trace(TAG + "Cached response served");
                // mIsAPIDataServedFromCache was already set to true inside checkAndServeCacheData,
                // so only the false paths set it here.
                return true;
            } else {
                mIsAPIDataServedFromCache = false;
                VtnLog.trace(TAG + "No cached response");
                // On a miss the superclass result is passed straight back to the caller.
                return super.fetch(requestUrl);
            }
        } else {
            mIsAPIDataServedFromCache = false;
            VtnLog.trace(TAG + "Cache feature disabled");
            return super.fetch(requestUrl);
        }
    }

    private boolean isCacheEnabledYN() {
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig ApiConfig) {
                // The static config check is used rather than the ApiConfig argument; a false
                // result leaves the field unchanged.
                if (VtnBaseApiConfig.isCacheEnabledYN(mContext)) {
                    isCacheEnabled = true;
                }
            }
        });
        VtnLog.trace(TAG + "isAppLevelCacheEnabled: " + isCacheEnabled);
        return isCacheEnabled;
    }

    private void buildCacheParamKeyFromRequest(final String requestApi) {
        // Returns early on a non-empty suffix, so fetch must clear it first or the previous
        // request's suffix would be kept.
        if (!"".equals(mCacheKeyForParam)) {
            return;
        }
        setDefaultApiParams();
        if (this.mParams != null) {
            for (Map.Entry<String, String> param : this.mParams.entrySet()) {
                final String key = param.getKey();
                final String value = param.getValue();
                // Case-insensitive match, so "Nonce" or "TIMESTAMP" are left out of the key too.
                if ((key.equalsIgnoreCase("nonce")) ||
                        (key.equalsIgnoreCase("timestamp"))) {
                    continue;
                }
                // Values are hashed with md5 while keys stay as written, e.g. "_offset__" +
                // md5("20").
                mCacheKeyForParam += "_" + key + "__" + VtnUtils.md5(value);
            }
        }
        // The URL hash is always appended last, so even with no parameters the suffix is
        // non-empty.
        mCacheKeyForParam += "_" + VtnUtils.md5(requestApi);
    }

    public boolean isAPIDataServedFromCache() {
        return mIsAPIDataServedFromCache;
    }

    private boolean checkAndServeCacheData() {
        VtnLog.trace(TAG + "checkAndServeCacheData: ");
        if(isCacheAvailable(mContext)) {
            JSONObject cacheResponse = getCachedData(mContext);
            if (cacheResponse != null) {
                mIsAPIDataServedFromCache = true;
                // The cached JSON goes through the same onResult path as a network response.
                onResult(cacheResponse);
                return true;
            }
        }
        return false;
    }

    public boolean isCacheAvailable(final Context context) {
        if (context == null) {
            return false;
        }
        final long startExpiry = VtnPreferences.getLong(context,
                getCacheExpiryKey(context), 0);
        // The first test rejects the 0 default for a missing entry; the second rejects an expired
        // one.
        if (startExpiry > 0 &&
                startExpiry > System.currentTimeMillis()) {
            final String cacheSalt =
                    VtnPreferences.getString(context, getCacheSaltKey(context), "");
            final String currCacheSalt =
                    VtnApiSaltUtils.getCurrentSaltFor_Config(context) +
                            VtnApiSaltUtils.getCurrentSaltFor_Content(context) +
                            VtnApiSaltUtils.getCurrentSaltFor_User(context);
            // Any salt change since the write, config, content or user, invalidates the entry.
            if (currCacheSalt != null &&
                    currCacheSalt.equals(cacheSalt)) {
                final String respStr =
                        VtnPreferences.getString(context, getCacheKey(context), "");
                if (respStr != null &&
                        !VtnUtils.isEmptyStr(respStr)) {
                    try {
                        // A parse failure is swallowed and reported as no cache.
                        final JSONObject respJSONObj = new JSONObject(respStr);
                        if (respJSONObj.has("response")) {
                            VtnLog.trace(TAG + "isCachedDataAvailable: true");
                            return true;
                        }
                    } catch (JSONException ex) {
                    }
                }
            }
        }
        VtnLog.trace(TAG + "isCachedDataAvailable: false");
        return false;
    }

    private JSONObject getCachedData(final Context context) {
        if (context == null) {
            return null;
        }
        // Runs the full availability check again before reading, so the stored text is parsed
        // twice on a hit.
        if (isCacheAvailable(context)) {
            final String respStr = VtnPreferences.getString(context, getCacheKey(context), "");
            if (respStr != null && !VtnUtils.isEmptyStr(respStr)) {
                try {
                    final JSONObject respJSONObj = new JSONObject(respStr);
                    if (respJSONObj.has("response")) {
                        return respJSONObj;
                    }
                } catch (JSONException ex) {
                }
            }
        }
        return null;
    }

    public void __populateRawDataFromAPIForCache(final Context context, final JSONObject respObj) {
        if (context == null) {
            return;
        }
        if (respObj == null) {
            return;
        }
        // With caching off, the response is received but nothing is written.
        if (isCacheEnabledYN() == false) {
            VtnLog.trace(TAG + "Cache feature disabled");
            return;
        }
        JSONObject diffJSONObj = respObj.optJSONObject("response");
        if (diffJSONObj == null) {
            return;
        }
        VtnPageData PageDataResponse = new VtnPageData(diffJSONObj);
        // The server can mark a response as not to be cached.
        if (PageDataResponse.skipResponseCachingYN()) {
            VtnLog.trace(TAG + "skip Response Caching");
            return;
        } else {
            VtnLog.debug(TAG + "Response Cached");
        }
        // Always true at this point, since optJSONObject above already returned non-null.
        if (respObj.has("response")) {
            parseCacheableResponse(context, respObj);
        }
    }

    public void parseCacheableResponse(final Context context, final JSONObject respObj) {

        if (respObj == null) {
            return;
        }
        final JSONObject pageDataObj = respObj.optJSONObject("response");
        if (pageDataObj == null) {
            return;
        }
        if (respObj.has("response")) {
            int expiry_in_seconds = pageDataObj.optInt("expiry_in_seconds", 900);
            final int minExpiryInSeconds = 300;
            final int maxExpiryInSeconds = 360000;
            // Clamped to 300..360000 seconds, default 900: a value of 100 becomes 300.
            expiry_in_seconds = Math.max(minExpiryInSeconds, Math.min(maxExpiryInSeconds, expiry_in_seconds));
            VtnLog.trace(getCacheKey(context) + " CACHE WILL EXPIRY IN " + String.valueOf(expiry_in_seconds) + " SECS");
            // With at most 360000 * 1000, the int product stays in range before it is added to the
            // long time.
            final long expiry = System.currentTimeMillis() + expiry_in_seconds * 1000;
            final String cacheSalt =
                    VtnApiSaltUtils.getCurrentSaltFor_Config(context) +
                            VtnApiSaltUtils.getCurrentSaltFor_Content(context) +
                            VtnApiSaltUtils.getCurrentSaltFor_User(context);
            final String respStr = String.valueOf(respObj);
            final JSONArray widgetListJSONArr = (new VtnPageData(pageDataObj)).getWidgets();
            // A null widget list ends the method before setCacheData, so such responses never
            // reach the cache.
            if (widgetListJSONArr == null) {
                return;
            }
            for (int pos = 0; pos < widgetListJSONArr.length(); pos++) {
                if (widgetListJSONArr.optJSONObject(pos) == null) {
                    continue;
                }
                VtnBaseWidget baseWidget = new VtnBaseWidget(widgetListJSONArr.optJSONObject(pos)) {
                };
                VtnLog.trace(TAG + baseWidget.getType());
            }
            // Written last, after the widget list check.
            setCacheData(context, respStr, expiry, cacheSalt);
        }
    }

    private void setCacheData(final Context context, final String respStr,
                              final long expiry, final String cacheSalt) {
        if (context == null) {
            return;
        }
        if (respStr == null) {
            return;
        }
        if (expiry <= 0L) {
            return;
        }
        if (cacheSalt == null) {
            return;
        }
        VtnLog.debug(TAG + "saveCacheData");
        // The expiry and salt keys extend this key, so all three entries move together when the
        // suffix or user changes.
        VtnPreferences.putCacheString(context, getCacheKey(context), respStr);
        VtnPreferences.putCacheLong(context, getCacheExpiryKey(context), expiry);
        VtnPreferences.putCacheString(context, getCacheSaltKey(context), cacheSalt);
    }

    private String getCacheKey(final Context context) {
        VtnUserProfile userProfileObj = new VtnUserProfile(context);
        // The user id is read on every call, so entries written under one user are not found after
        // the user changes.
        return context.getPackageName() +
                ".VTN_CACHE.PAGINATION_DATA_API_" +
                userProfileObj.getUserId() +  mCacheKeyForParam;
    }

    private String getCacheExpiryKey(final Context context) {
        return getCacheKey(context) + "_EXPIRY";
    }

    private String getCacheSaltKey(final Context context) {
        return getCacheKey(context) + "_SALT";
    }
}
