/*
 * Holds the app's server configuration, fetched from a URL in string resources and cached under
 * keys derived from the package name. A caller uses getConfig, which builds a one-off instance,
 * adds default API params and starts the fetch. When data arrives, onConfigReceived stores it,
 * updates the guest id, works out a clamped expiry and passes any embedded "base" block to
 * VtnBaseApiConfig before calling onReady. The static getters read fields from the stored config's
 * "response" object through a throwaway instance. The expiry time is a static shared by every
 * instance.
 */
package com.jalnelin.base.v2.serverconfig;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.config.VtnBaseConfigFetcher;
import com.jalnelin.lib.preferences.VtnPreferences;

import org.json.JSONObject;

public abstract class VtnServerConfig extends VtnBaseConfigFetcher {

    /**
     * Callback for getConfig; it fires after a successful fetch and also after a failure.
     */
    public interface OnServerConfig {
        void onConfig(VtnServerConfig aServerConfig);
    }
    /**
     * Absolute expiry time in epoch milliseconds; 0 means no expiry has been stored, so the cache
     * counts as expired.
     */
    private static long mExpiryMs = 0;

    protected VtnServerConfig(Context context) {
        super(context);
        // Each construction reloads the shared expiry from preferences, overwriting whatever an
        // earlier instance held.
        mExpiryMs = VtnPreferences.getLong(context,getConfigExpiryKey(), 0);
    }

    @Override
    protected String getConfigKey() {
        // For example, a package "com.example.app" gives "com.example.app.SERVER_CONFIG", and the
        // expiry key becomes "com.example.app.SERVER_CONFIG.CACHE_EXPIRY".
        return mContext.getPackageName() + ".SERVER_CONFIG";
    }

    @Override
    protected String getConfigExpiryKey() {
        return getConfigKey() + ".CACHE_EXPIRY";
    }

    @Override
    protected String getConfigURL() {
        VtnLog.trace("SERVER_CONFIG: "+mContext.getString(R.string.__injkfgdklfg_vtn_app_config_url));
        return mContext.getString(R.string.__injkfgdklfg_vtn_app_config_url);
    }

    @Override
    protected boolean isStaticCacheExpired() {
        return mExpiryMs<System.currentTimeMillis();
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
        onReady();
    }

    @Override
    protected void onConfigReceived(JSONObject aConfigData) {
        // Stored before the steps below because the guest id and expiry helpers read it back
        // through getConfigResponse.
        setConfig(aConfigData);
        updateGuestId(mContext);

        int expiryInSecs = getExpiryInSecs(mContext);
        // Clamps the server value to the range 300 to 3600 seconds: 7200 becomes 3600, 60 becomes
        // 300, and a missing value defaults to 300.
        expiryInSecs = Math.min(3600, expiryInSecs);
        expiryInSecs = Math.max(300,expiryInSecs);

        VtnLog.trace(getConfigKey() + " CACHE WILL EXPIRY IN " + String.valueOf(expiryInSecs) + " SECS");

        // For example, with 600 seconds the cache expires 600000 ms from now; the value is saved
        // both in the static and through setConfigExpiry.
        mExpiryMs = System.currentTimeMillis() + (1000 * expiryInSecs);
        setConfigExpiry(mExpiryMs);

        boolean isEmbedCachedResponseAvailable = isEmbedCachedResponseAvailable_for_base(mContext);
        VtnLog.trace("VTN_CACHE: isEmbedCachedResponseAvailable_for_base: "+isEmbedCachedResponseAvailable);
        if(isEmbedCachedResponseAvailable) {
            // optJSONObject gives null when "base" exists but is not an object, so the null check
            // is still needed after the has() test.
            JSONObject cachedBase = getEmbedCachedResponse_for_base(mContext);
            if(cachedBase != null) {
                VtnBaseApiConfig.parseCacheableResponse(mContext, cachedBase);
            }
        }
        onReady();
    }

    @Override
    protected void onConfigFailed(VolleyError error) {

    }

    /**
     * Subclasses get this once config is usable, either from cache or after a fresh fetch.
     */
    protected abstract void onReady();

    private static VtnServerConfig getInstance(Context aContext) {

        // Its onReady does nothing; the instance is only used to read the stored config.
        return new VtnServerConfig(aContext) {
            @Override
            protected void onReady() {

            }
        };
    }

    public static final void getConfig(Context aContext, final OnServerConfig aCallback) {
        VtnServerConfig aServerConfig = new VtnServerConfig(aContext) {
            @Override
            protected void onReady() {
                if(aCallback != null) {
                    aCallback.onConfig(this);
                }
            }

            @Override
            protected void onConfigFailed(VolleyError error) {
                // Calls the callback even on failure, so callers should not treat onConfig as
                // proof that fresh data arrived.
                super.onConfigFailed(error);
                if(aCallback != null) {
                    aCallback.onConfig(this);
                }
            }
        };

        VtnDefaultApiParams vtnDefaultApiParams = new VtnDefaultApiParams(aContext);
        // The default API params must be in mParams before fetchConfigFromServer sends the
        // request.
        vtnDefaultApiParams.addDefaultApiParams(aServerConfig.mParams);
        aServerConfig.fetchConfigFromServer(false);
    }

    private static JSONObject getConfigResponse(Context aContext) {
        JSONObject aResponse = getInstance(aContext).getConfig().optJSONObject("response");
        // An empty object stands in when "response" is missing, so every getter below falls back
        // to its default rather than failing.
        if (aResponse == null) aResponse = new JSONObject();
        return aResponse;
    }

    private static int getExpiryInSecs(Context aContext) {
        return getConfigResponse(aContext).optInt("expiry_in_seconds", 300);
    }

    public static String getBaseApiURL(Context aContext) {
        return getConfigResponse(aContext).optString("base_apis");
    }

    public static String getRoutingApiURL(Context aContext) {
        return getConfigResponse(aContext).optString("routing_api");
    }

    public static String getHomePageURL(Context aContext) {
        return getConfigResponse(aContext).optString("home_page");
    }

    public static String getAuthCalloutPageURL(Context aContext) {
        return getConfigResponse(aContext).optString("auth_call_out");
    }

    public static boolean canProceedWithAuthCalloutPageYN(Context aContext) {
        return getConfigResponse(aContext).optBoolean("canProceedWithAuthCalloutYN",false);
    }

    private static JSONObject getHomeActionResponse(Context aContext) {
        JSONObject aResponse = getConfigResponse(aContext).optJSONObject("home_action");
        if (aResponse == null) aResponse = new JSONObject();
        return aResponse;
    }

    public static VtnNodeUrl getHomeActionURL(Context aContext) {
        return new VtnNodeUrl(getHomeActionResponse(aContext).optJSONObject("actionURL"));
    }

    private static void updateGuestId(Context aContext) {
        // A missing "guest_id" gives 0, which is still passed on to the user profile.
        final int guestId = getConfigResponse(aContext).optInt("guest_id", 0);
        final VtnUserProfile aUserProfile = new VtnUserProfile(aContext);
        aUserProfile.updateGuestId(guestId);
    }

    public static boolean isEmbedCachedResponseAvailable_for_base(Context aContext) {
        return getConfigResponse(aContext).has("base");
    }

    public static JSONObject getEmbedCachedResponse_for_base(Context aContext) {
        // Returns an empty object when "base" is absent, but may return null when "base" is
        // present and not an object.
        if (isEmbedCachedResponseAvailable_for_base(aContext)) {
            return getConfigResponse(aContext).optJSONObject("base");
        } else {
            return new JSONObject();
        }
    }
}
