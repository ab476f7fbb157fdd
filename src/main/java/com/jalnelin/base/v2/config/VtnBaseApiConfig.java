/*
 * Loads and caches the base API configuration, a JSON document whose entries give page URLs,
 * feature flags, salts and the cache lifetime. getConfig waits for the server config, then fetches
 * this one. The static getters read the copy returned by getConfig() through getConfigResponse,
 * and fall back to defaults when an entry is missing. onConfigReceived stores a response, sets its
 * expiry clamped between five minutes and an hour, records the salts and calls onReady. The expiry
 * lives in a static field and in preferences, so every instance in a process shares it.
 */
package com.jalnelin.base.v2.config;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.api.salt.VtnApiSaltUtils;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.config.VtnBaseConfigFetcher;
import com.jalnelin.lib.preferences.VtnPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class VtnBaseApiConfig extends VtnBaseConfigFetcher {

    public interface OnBaseApiConfig {
        void onConfig(VtnBaseApiConfig config);
    }

    /**
     * Shared by all instances, and 0 means expired. Each constructor reloads it from preferences,
     * replacing whatever value an earlier instance held in memory.
     */
    private static long mExpiryMs = 0;
    protected VtnBaseApiConfig(final Context context) {
        super(context);
        mExpiryMs = VtnPreferences.getLong(context, getConfigExpiryKey(), 0);
    }

    @Override
    protected String getConfigKey() {
        // The key is scoped by package, for example "com.example.app.BASE_API_CONFIG". The expiry
        // key appends ".CACHE_EXPIRY" to it.
        return mContext.getPackageName() + ".BASE_API_CONFIG";
    }

    @Override
    protected String getConfigExpiryKey() {
        return getConfigKey() + ".CACHE_EXPIRY";
    }

    @Override
    protected String getConfigURL() {
        return VtnServerConfig.getBaseApiURL(mContext);
    }

    @Override
    protected boolean isStaticCacheExpired() {
        // While the value is the initial 0, the cache counts as expired until a received response
        // sets a future time.
        return mExpiryMs < System.currentTimeMillis();
    }

    @Override
    protected void logStaticCacheAvail() {
        VtnLog.trace("CONFIG CACHE AVAILABLE : " + getConfigKey());
    }

    @Override
    protected void logUpdatingServerConfig() {
        VtnLog.trace("UPDATING CONFIG : " + getConfigKey());
    }

    @Override
    protected void logServerConfigReceived() {
        VtnLog.trace("CONFIG RECEIVED : " + getConfigKey());
    }

    @Override
    protected void onCacheConfigReady() {
        // A ready cached copy notifies through the same onReady as a freshly received one, so
        // getConfig's callback fires in both cases.
        onReady();
    }

    /**
     * Lets a response fetched elsewhere update this config, but only when it has "footer_menu" at
     * the top level. That is the same marker getConfigResponse accepts for an unwrapped config. A
     * throwaway instance with an empty onReady stores it and updates the expiry and salts.
     */
    public static void parseCacheableResponse(Context context, JSONObject jsonObject) {

        if (jsonObject == null)
            return;

        if (jsonObject.has("footer_menu")) {
            VtnBaseApiConfig inst = new VtnBaseApiConfig(context) {
                @Override
                protected void onReady() {

                }
            };

            inst.onConfigReceived(jsonObject);
        }
    }

    @Override
    protected void onConfigFailed(VolleyError error) {

    }

    @Override
    protected void onConfigReceived(JSONObject jsonObject) {
        VtnLog.trace("VTN_CACHE: Base onConfigReceived");

        // The config is stored first because getExpiryInSecs and setSaltConfig read it through
        // getConfigResponse, not from jsonObject.
        setConfig(jsonObject);

        int secs = getExpiryInSecs(mContext);
        // Clamps to 300–3600 seconds. The default 900 stays 900, 60 becomes 300, and 7200 becomes
        // 3600. The largest product, 3,600,000 ms, fits in int arithmetic.
        secs = Math.max(300, Math.min(3600, secs));
        VtnLog.trace(getConfigKey() + " CACHE WILL EXPIRY IN " + String.valueOf(secs) + " SECS");
        mExpiryMs = System.currentTimeMillis() + (secs * 1000);
        // The expiry is persisted so that the next constructor's read from preferences picks it
        // up.
        setConfigExpiry(mExpiryMs);
        setSaltConfig();
        // This only logs the cache flag.
        checkAndEnableCacheConfig();
        onReady();
    }

    abstract protected void onReady();

    static private VtnBaseApiConfig getInstance(Context context) {
        return new VtnBaseApiConfig(context) {
            @Override
            protected void onReady() {

            }
        };
    }

    /**
     * Each new instance's onReady and onConfigFailed both deliver the callback with that instance,
     * so callers get it on failure too and must cope with a stale or empty config. If the context
     * is null once the server config arrives, no callback fires.
     */
    final static public void getConfig(Context context, OnBaseApiConfig config) {

        final Context mContext = context;
        final OnBaseApiConfig mCallback = config;
        VtnServerConfig.getConfig(mContext, new VtnServerConfig.OnServerConfig() {
            @Override
            public void onConfig(VtnServerConfig config) {

                if (mContext == null) return;

                VtnBaseApiConfig baseApiConfig = new VtnBaseApiConfig(mContext) {
                    @Override
                    protected void onReady() {
                        if (mCallback != null) {
                            mCallback.onConfig(this);
                        }
                    }

                    @Override
                    protected void onConfigFailed(VolleyError error) {
                        super.onConfigFailed(error);
                        if (mCallback != null) {
                            mCallback.onConfig(this);
                        }
                    }
                };
                // The default API parameters go into this instance's request params before the
                // server fetch.
                new VtnDefaultApiParams(mContext).addDefaultApiParams(baseApiConfig.mParams);
                baseApiConfig.fetchConfigFromServer(false);
            }
        });
    }

    /**
     * Two stored shapes are accepted: a wrapper with a "response" entry, or a bare object carrying
     * "footer_menu". Anything else, or nothing stored, yields an empty object, so the getters
     * return their defaults. If "response" exists but is not an object, the result is null.
     */
    static protected JSONObject getConfigResponse(Context ctx) {

        JSONObject configJson = getInstance(ctx).getConfig();
        if (configJson == null) return new JSONObject();

        if (configJson.has("response")) {
            return configJson.optJSONObject("response");
        } else if (configJson.has("footer_menu")) {
            return configJson;
        }

        return new JSONObject();
    }

    /**
     * Falls back to 900 when the key is missing. onConfigReceived then clamps the value.
     */
    static private int getExpiryInSecs(Context ctx) {
        //1 hr = 3600 seconds
        return getConfigResponse(ctx).optInt("expiry_in_seconds", 900);
    }

    static private String getPageUrlByName(Context ctx, String name) {
        // optString returns "" for a missing name, so the URL getters give an empty string rather
        // than null. VtnRefreshTokenAPI checks for exactly that.
        return getConfigResponse(ctx).optString(name);
    }


    public static String getSearchURL(Context ctx) {
        return getPageUrlByName(ctx, "search_page");
    }

    public static String getHeaderMenuURL(Context ctx) {
        return getPageUrlByName(ctx, "header");
    }

    public static String getFooterMenuURL(Context ctx) {
        return getPageUrlByName(ctx, "footer_menu");
    }

    public static boolean canShowTopMenuYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("canShowTopMenuYN", false);
    }

    public static String getTopMenuURL(Context ctx) {
        return getPageUrlByName(ctx, "top_menu");
    }

    public static String getNavBarURL(Context ctx) {
        return getPageUrlByName(ctx, "side_bar");
    }

    public static String getNotificationTrackURL(Context ctx) {
        return getPageUrlByName(ctx, "notification_track_url");
    }

    public static String getProfileURL(Context ctx) {
        return getPageUrlByName(ctx, "profile");
    }

    public static String getRefreshTokenURL(Context ctx) {
        return getPageUrlByName(ctx, "refresh_token");
    }

    public static String getGmailReqToken(Context ctx) {
        // This value comes from app resources, not from the server config.
        return ctx.getString(R.string.gmail_request_token);
    }

    public static int getDownloadVideoLimit(Context ctx) {
        return getConfigResponse(ctx).optInt("download_videos_limit", 5);
    }

    public static Set<String> getFirebaseSubscribeTopicList(Context ctx) {
        // Starts with the two built-in topics, then adds any listed in
        // "firebase_subscribe_topics". For example, a server list ["ott-all-users", "sports"]
        // yields three topics, because the set drops the duplicate.
        final Set<String> mList = new HashSet<>(Arrays.asList("ott-all-users", "ott-android-users"));

        JSONArray _mList = getConfigResponse(ctx).optJSONArray("firebase_subscribe_topics");

        if (_mList != null) {
            for (int i = 0; i < _mList.length(); i++) {
                mList.add(_mList.optString(i));
            }
        }

        return mList;
    }

    public static int getPageInvalidationSeconds(Context ctx) {
        return getConfigResponse(ctx).optInt("page_invalidation", 600);
    }

    public static boolean isPageInvalidationEnabled(Context ctx) {
        return getConfigResponse(ctx).optBoolean("is_page_invalidation_enabled", true);
    }
    /**
     * Returns "" when "user_watchlist_video_list" is missing.
     */
    public static String getUserWatchListUrl(Context context) {
        return getPageUrlByName(context, "user_watchlist_video_list");
    }
    public static boolean isRateLimiterForAPIEnabled(Context ctx) {
        // Defaults to true, which matches the limiter being on in GetSearchResults when the key is
        // missing.
        return getConfigResponse(ctx).optBoolean("is_rate_limiter_for_api_enabled", true);
    }

    public static boolean canShowGoogleMobileAdsYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("canShowGoogleMobileAdsYN", false);
    }

    public static boolean canShowRestrictedViewingYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("canShowRestrictedViewingYN", false);
    }

    public static JSONObject getRestrictedViewingObject(Context ctx) {
        JSONObject jsonObject = getConfigResponse(ctx).optJSONObject("restrictedViewing");
        if (jsonObject == null)
            return new JSONObject();
        return jsonObject;
    }

    public static boolean canShowFooterForAllWebViewYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("canShowFooterForAllWebviewYN", false);
    }

    public static boolean canShowFooterOnProfilePageYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("canShowFooterOnProfilePageYN", false);
    }

    public static boolean isPreFetchCatchAPIYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("preFetchCacheAPIYN", false);
    }

    public static String getPreFetchCatchAPI(Context ctx) {
        return getPageUrlByName(ctx, "preFetchCacheAPI");
    }

    public static String getSaltLookUpAPI(Context ctx) {
        return getPageUrlByName(ctx, "saltLookUpAPI");
    }

    public static boolean canPipPlayerAutoEnterYN(Context ctx) {
        return getConfigResponse(ctx).optBoolean("canPipPlayerAutoEnterYN", false);
    }


    private void checkAndEnableCacheConfig() {
        VtnLog.trace("VTN_CACHE: checkAndEnableCacheConfig");
        VtnLog.trace("VTN_CACHE: isCacheEnabledYN: " + isCacheEnabledYN(mContext));
    }

    /**
     * Copies each of the "config", "content" and "user" salts found under "salt". A key that is
     * absent leaves that salt as it was.
     */
    private void setSaltConfig() {

        if(mContext == null)
            return;

        JSONObject baseConfigResponse = getConfigResponse(mContext);

        // This null comes from a "response" entry that is not a JSON object.
        if(baseConfigResponse == null)
            return;

        if(baseConfigResponse.has("salt")) {
            VtnLog.trace("VTN_CACHE: setSaltConfig");
            JSONObject saltConfigResponse = baseConfigResponse.optJSONObject("salt");
            if(saltConfigResponse != null) {
                if(saltConfigResponse.has("config")) {
                    VtnApiSaltUtils.setCurrentSaltFor_Config(mContext, saltConfigResponse.optString("config", ""));
                }
                if(saltConfigResponse.has("content")) {
                    VtnApiSaltUtils.setCurrentSaltFor_Content(mContext, saltConfigResponse.optString("content", ""));
                }
                if(saltConfigResponse.has("user")) {
                    VtnApiSaltUtils.setCurrentSaltFor_User(mContext, saltConfigResponse.optString("user", ""));
                }
            }
        }
    }

    /**
     * Returns false whatever ctx is, so the trace in checkAndEnableCacheConfig logs false.
     */
    public static boolean isCacheEnabledYN(Context ctx) {
        return false;
    }

    /**
     * Returns true whatever ctx is, without reading the config.
     */
    public static boolean isRecommendedVideoAutoPlayEnabled(Context ctx){
        return true;
    }
}
