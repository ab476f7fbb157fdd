/*
 * Keeps the header page response in preferences and replays it to onResult while it is still
 * valid, so fetch reaches the superclass request only on a miss. A valid entry needs an expiry
 * still in the future, a stored salt equal to the current config salt, and text that parses as
 * JSON with a data field. Writes happen only when callers pass a response to
 * __populateRawDataFromAPIForCache or parseCacheableResponse.
 */
package com.jalnelin.theme.app.venus.api.header;

import android.content.Context;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.salt.VtnApiSaltUtils;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnHeaderAPI extends GetPageData {

    /**
     * Rewritten on each fetch call: true for a cache hit, false when the superclass fetch ran. It
     * starts false.
     */
    private boolean mIsAPIDataServedFromCache = false;

    public VtnHeaderAPI(Context context) {
        super(context);
    }

    @Override
    public void fetch(String user_session_token){
        if(checkAndServeCacheData()){
            mIsAPIDataServedFromCache = true;
            VtnLog.debug("VTN_CACHE: Header: Cached response served");
        }else{
            mIsAPIDataServedFromCache = false;
            VtnLog.debug("VTN_CACHE: Header: No cached response");
            // Nothing from this path is stored here; the result enters the cache only if a caller
            // passes it on afterwards.
            super.fetch(user_session_token);
        }
    }

    public boolean isAPIDataServedFromCache(){
        return mIsAPIDataServedFromCache;
    }


    public static void __populateRawDataFromAPIForCache(Context context, JSONObject jsonResponse){
        if(context==null) {
            return;
        }
        if(jsonResponse==null) {
            return;
        }
        JSONObject response = jsonResponse.optJSONObject("response");
        if(response==null) {
            return;
        }
        if(response.has("data")) {
            parseCacheableResponse(context, response);
        }
    }

    private boolean checkAndServeCacheData(){
        // isCacheAvailable is checked here and again in getCachedData, so on a hit the stored
        // string is read and parsed twice.
        if(this.isCacheAvailable(mContext)){
            JSONObject __cacheData = getCachedData(mContext);
            if(__cacheData != null){
                // The whole stored response object, data included, goes to onResult before this
                // method returns.
                onResult(__cacheData);
                return true;
            }
        }
        return false;
    }


    public static void parseCacheableResponse(Context context, JSONObject response){
        if(response==null) {
            return;
        }
        if ( response.has("data")) {
            int expiry_in_seconds = response.optInt("expiry_in_seconds", 15*60);
            // Clamped to the range 5 minutes to 100 hours; with no expiry_in_seconds given, the
            // 900-second default already lies inside it.
            expiry_in_seconds = Math.max(5*60, Math.min(100*60*60, expiry_in_seconds));
            VtnLog.trace(getCacheKey(context)+" CACHE WILL EXPIRY IN "+String.valueOf(expiry_in_seconds)+" SECS");
            long expiry = System.currentTimeMillis() + (expiry_in_seconds * 1000);
            String salt = VtnApiSaltUtils.getCurrentSaltFor_Config(context);
            // Stored as the JSON text of the response object, produced by string concatenation.
            setCacheData(context, "" + response, expiry, salt);
        }
    }


    private static void setCacheData(Context context, String data, long expiry, String salt){
        if(context==null) {
            return;
        }
        if(data==null) {
            return;
        }
        // Any rejected argument, such as a null salt, returns before writing, so a previous entry
        // stays in place with its own expiry and salt.
        if(expiry<=0){
            return;
        }
        if(salt==null) {
            return;
        }

        // Data, expiry and salt go to three separate keys; readers check expiry, then salt, then
        // data, and reject the entry if any check fails.
        VtnPreferences.putString(context,  getCacheKey(context), data);
        VtnPreferences.putLong(context,    getCacheExpiryKey(context), expiry);
        VtnPreferences.putString(context,  getCacheSaltKey(context), salt);
    }

    private static String getCacheKey(Context context){
        VtnUserProfile userProfile = new VtnUserProfile(context);
        // The HEADER_API_ part separates these keys from the footer and nav bar caches that use
        // the same scheme.
        return context.getPackageName()+".VTN_CACHE.HEADER_API_"+userProfile.getUserId();
    }

    private static String getCacheExpiryKey(Context context){
        return getCacheKey(context)+"_EXPIRY";
    }

    private static String getCacheSaltKey(Context context){
        return getCacheKey(context)+"_SALT";
    }

    public static boolean isCacheAvailable(Context context){
        if(context==null) {
            return false;
        }
        long expiry = VtnPreferences.getLong(context, getCacheExpiryKey(context), 0);
        if(expiry<=0 || expiry<=System.currentTimeMillis()) {   //Expired-cache
            return false;
        }


        String __cache_salt = VtnPreferences.getString(context, getCacheSaltKey(context), "");
        String __current_salt = VtnApiSaltUtils.getCurrentSaltFor_Config(context);
        // A null current salt rejects every cached entry.
        if(__current_salt==null || !__current_salt.equals(__cache_salt)){   //Invalid-Salt
            return false;
        }

        String __cache_data = VtnPreferences.getString(context, getCacheKey(context), "");
        if(__cache_data==null || VtnUtils.isEmptyStr(__cache_data)){
            return false;
        }

        // Unparseable text or a JSON object without data counts as unavailable instead of
        // throwing.
        try {
            JSONObject __cache_json = new JSONObject(__cache_data);
            if(!__cache_json.has("data")) {  //data not found
                return false;
            }
            return true;
        }catch(JSONException eJSON){
            return false;
        }
    }


    private static JSONObject getCachedData(Context context){
        if(context==null) {
            return null;
        }
        if(isCacheAvailable(context)==false) {
            return null;
        }

        String __cache_data = VtnPreferences.getString(context, getCacheKey(context), "");
        if(__cache_data==null || VtnUtils.isEmptyStr(__cache_data)){
            return null;
        }

        try {
            JSONObject __cache_json = new JSONObject(__cache_data);
            if(!__cache_json.has("data")) {
                return null;
            }
            return __cache_json;
        }catch(JSONException eJSON){
            return null;
        }
    }

}
