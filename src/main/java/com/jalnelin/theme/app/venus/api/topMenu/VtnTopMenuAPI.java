/*
 * Caches the top-menu page response in VtnPreferences, keyed by package name and user id, so fetch
 * can answer from the cache instead of calling the inherited network fetch. A response enters the
 * cache through __populateRawDataFromAPIForCache or parseCacheableResponse, which store it with an
 * absolute expiry time and the config salt current at that moment. isCacheAvailable accepts the
 * entry only while it has not expired, the salt still matches and the text parses as JSON with a
 * "data" key. On a hit, fetch passes the cached object straight to onResult.
 */
package com.jalnelin.theme.app.venus.api.topMenu;

import android.content.Context;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.salt.VtnApiSaltUtils;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnTopMenuAPI extends GetPageData {


    private final String TAG = "VTN_CACHE: TopMenu: ";
    /**
     * Starts false and is overwritten by every fetch call, so it describes only the latest one.
     */
    private boolean mIsAPIDataServedFromCache = false;

    public VtnTopMenuAPI(Context context) {
        super(context);
    }

    @Override
    public void fetch(String url) {

        VtnLog.debug(TAG + "fetch");
        // On a hit, onResult runs synchronously inside checkAndServeCacheData before the flag
        // below is set, so code inside onResult still sees the previous fetch's value.
        if(checkAndServeCacheData() == true) {
            mIsAPIDataServedFromCache = true;
            VtnLog.debug(TAG + "cached response served");
        } else {
            mIsAPIDataServedFromCache = false;
            VtnLog.debug(TAG + "no cached response");
            super.fetch(url);
        }
    }

    public boolean isAPIDataServedFromCache() {
        return mIsAPIDataServedFromCache;
    }

    /**
     * Expects the whole API envelope. Only the object under "response" is cached, and only when it
     * has a "data" key; a null context or response, or a missing envelope, stores nothing.
     */
    public static void __populateRawDataFromAPIForCache(Context context, JSONObject response) {
        if(context == null) {
            return;
        }

        if(response == null) {
            return;
        }

        JSONObject API = response.optJSONObject("response");
        if(API == null) {
            return;
        }

        if(API.has("data")) {
            parseCacheableResponse(context, API);
            return;
        }
    }

    /**
     * isCacheAvailable validates the entry, then getCachedData reads and parses it again; only a
     * non-null result is handed to onResult.
     */
    private boolean checkAndServeCacheData() {
        if(isCacheAvailable(mContext)) {
            JSONObject cachableRes = getCachedData(mContext);
            if(cachableRes != null) {
                this.onResult(cachableRes);
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the already unwrapped object that holds "data", not the full envelope.
     */
    public static void parseCacheableResponse(Context context, JSONObject data) {

        if(data == null) {
            return;
        }

        if(data.has("data")) {

            // Server-supplied lifetime, 15 minutes by default, clamped to between 5 minutes and
            // 100 hours: 900 stays 900, 60 becomes 300, 500000 becomes 360000.
            int expiryTimeInSeconds = data.optInt("expiry_in_seconds", 15*60);
            expiryTimeInSeconds = Math.max(5*60, Math.min(100*60*60, expiryTimeInSeconds));
            VtnLog.trace(getCacheKey(context)+" CACHE WILL EXPIRY IN "+expiryTimeInSeconds+" SECS");
            // Despite the name this is an absolute epoch time in milliseconds: for 900 seconds,
            // now plus 900000 ms. The largest clamped product, 360000000, still fits in an int
            // before it is widened.
            long cacheExpiryTimeInSeconds = System.currentTimeMillis() + (expiryTimeInSeconds*1000);
            // The salt is stored beside the data so that a later salt change makes
            // isCacheAvailable reject the entry; a null salt makes setCacheData store nothing.
            String masterSalt = VtnApiSaltUtils.getCurrentSaltFor_Config(context);

            setCacheData(context, ""+data, cacheExpiryTimeInSeconds, masterSalt);
        }
    }

    private static void setCacheData(Context context, String data, long expiryTimeInSeconds, String masterSalt) {

        if( context == null) {
            return;
        }

        if(data == null) {
            return;
        }

        if(expiryTimeInSeconds <= 0) {
            return;
        }

        if(masterSalt == null) {
            return;
        }

        // Data, expiry and salt go into three separate keys; isCacheAvailable reads all three, so
        // an entry counts only when they agree.
        VtnPreferences.putString(context, getCacheKey(context), data);
        VtnPreferences.putLong(context, getCacheExpiryKey(context), expiryTimeInSeconds);
        VtnPreferences.putString(context, getCacheSaltKey(context), masterSalt);
    }

    /**
     * The user id is read on every call, so each user id gets its own cache entry and one user's
     * menu is not served to another.
     */
    private static String getCacheKey(Context context) {
        VtnUserProfile vtnUserProfile = new VtnUserProfile(context);
        return context.getPackageName()+".VTN_CACHE.TOP_MENU_API_"+vtnUserProfile.getUserId();
    }

    private static String getCacheExpiryKey(Context context) {
        return getCacheKey(context) + "_EXPIRY";
    }

    private static String getCacheSaltKey(Context context) {
        return getCacheKey(context) + "_SALT";
    }

    public static boolean isCacheAvailable(Context context) {
        if( context == null) {
            return false;
        }

        // A missing expiry reads as 0 and counts as no cache.
        long expiryTimeInSeconds = VtnPreferences.getLong(context, getCacheExpiryKey(context), 0);
        if(expiryTimeInSeconds <= 0) {
            return false;
        }

        // Compared in milliseconds, matching how parseCacheableResponse built the value.
        if(expiryTimeInSeconds <= System.currentTimeMillis()) {
            return false;
        }

        String masterSalt = VtnPreferences.getString(context, getCacheSaltKey(context), "");

        // Entries written under another config salt are rejected, and so is every entry while no
        // current salt exists.
        String currentMasterSalt = VtnApiSaltUtils.getCurrentSaltFor_Config(context);
        if(currentMasterSalt == null) {
            return false;
        }
        if(currentMasterSalt.equals(masterSalt) == false) {
            return false;
        }

        String cachedData = VtnPreferences.getString(context, getCacheKey(context), "");
        if(cachedData == null) {
            return false;
        }

        if(VtnUtils.isEmptyStr(cachedData) == true) {
            return false;
        }

        // Only the presence of "data" is checked, not its contents; text that does not parse
        // counts as no cache.
        try {
            JSONObject cachedJson = new JSONObject(cachedData);
            if(cachedJson.has("data") == true) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }

        return false;
    }

    /**
     * Repeats the availability check, then parses the stored text again into a new JSONObject;
     * every failing case returns null.
     */
    private static JSONObject getCachedData(Context context) {
        if( context == null) {
            return null;
        }

        if(isCacheAvailable(context)) {

            String cachedData = VtnPreferences.getString(context, getCacheKey(context), "");
            if(cachedData == null) {
                return null;
            }

            if(VtnUtils.isEmptyStr(cachedData) == true) {
                return null;
            }

            try {
                JSONObject cachedCacheableData = new JSONObject(cachedData);
                if(cachedCacheableData.has("data") == true) {
                    return cachedCacheableData;
                }
            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }
}
