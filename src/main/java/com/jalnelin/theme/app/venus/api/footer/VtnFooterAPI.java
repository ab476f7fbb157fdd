/*
 * Caches footer page JSON in preferences and serves it instead of a fresh fetch while it stays
 * valid. fetch tries checkAndServeCacheData, which hands a stored response to onResult, and falls
 * back to the superclass fetch only when none qualifies. Responses enter the cache through
 * __populateRawDataFromAPIForCache or parseCacheableResponse. These store the body, an absolute
 * expiry and the current config salt under keys built from the package name and user id.
 */
package com.jalnelin.theme.app.venus.api.footer;

import android.content.Context;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.salt.VtnApiSaltUtils;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnFooterAPI extends GetPageData {

    /**
     * True only when the most recent fetch call was answered from the cache.
     */
    private boolean mIsAPIDataServedFromCache = false;

    public VtnFooterAPI(Context context) {
        super(context);
    }

    @Override
    public void fetch(String user_session_token){
        VtnLog.debug("VTN_CACHE: Footer: fetch");
        // onResult runs inside checkAndServeCacheData before the flag is set, so a callback
        // reading isAPIDataServedFromCache at that moment sees the value from the previous fetch.
        if(checkAndServeCacheData()){
            mIsAPIDataServedFromCache = true;
            VtnLog.debug("VTN_CACHE: Footer: cached response served");
        }else{
            mIsAPIDataServedFromCache = false;
            VtnLog.debug("VTN_CACHE: Footer: no cached response");
            super.fetch(user_session_token);
        }
    }

    public boolean isAPIDataServedFromCache(){
        return mIsAPIDataServedFromCache;
    }

    /**
     * Unwraps the API envelope and caches its inner response object; a null argument, a missing
     * response object or no data key leaves any existing entry untouched.
     */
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
        if(this.isCacheAvailable(mContext)){
            JSONObject __cacheData = getCachedData(mContext);
            if(__cacheData != null){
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
            // A missing expiry_in_seconds defaults to 900, and the next line clamps the value to
            // 300..360000 seconds. So 60 becomes 300, 3600 stays 3600 and 500000 becomes 360000.
            int expiry_in_seconds = response.optInt("expiry_in_seconds", 15*60);
            expiry_in_seconds = Math.max(5*60, Math.min(100*60*60, expiry_in_seconds));
            VtnLog.trace(getCacheKey(context)+" CACHE WILL EXPIRY IN "+String.valueOf(expiry_in_seconds)+" SECS");
            // The product is at most 360000 * 1000 = 360,000,000, which fits in an int before the
            // sum widens to long.
            long expiry = System.currentTimeMillis() + (expiry_in_seconds * 1000);
            // Saving the salt current at write time lets isCacheAvailable reject this entry once
            // the config salt changes.
            String salt = VtnApiSaltUtils.getCurrentSaltFor_Config(context);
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
        if(expiry<=0){
            return;
        }
        if(salt==null) {
            return;
        }

        VtnPreferences.putString(context,  getCacheKey(context), data);
        VtnPreferences.putLong(context,    getCacheExpiryKey(context), expiry);
        VtnPreferences.putString(context,  getCacheSaltKey(context), salt);
    }

    /**
     * Keys combine the package name and the current user id, so each user gets a separate entry
     * and a user switch reads other keys; a new profile is built on every call.
     */
    private static String getCacheKey(Context context){
        VtnUserProfile userProfile = new VtnUserProfile(context);
        return context.getPackageName()+".VTN_CACHE.FOOTER_API_"+userProfile.getUserId();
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
        // Expiry is absolute epoch milliseconds; zero or an unset value means no cache.
        if(expiry<=0 || expiry<=System.currentTimeMillis()) {   //Expired-cache
            return false;
        }


        String __cache_salt = VtnPreferences.getString(context, getCacheSaltKey(context), "");
        String __current_salt = VtnApiSaltUtils.getCurrentSaltFor_Config(context);
        if(__current_salt==null || !__current_salt.equals(__cache_salt)){   //Invalid-Salt
            return false;
        }

        String __cache_data = VtnPreferences.getString(context, getCacheKey(context), "");
        if(__cache_data==null || VtnUtils.isEmptyStr(__cache_data)){
            return false;
        }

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
