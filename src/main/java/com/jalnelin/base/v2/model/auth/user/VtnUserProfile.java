/*
 * Keeps the signed-in user's state and device identifiers in app preferences, reached through the
 * given Context, so every instance sharing that Context sees the same values. Login parsing stores
 * a positive user id under "vtn_auth", which isAuth and getUserId read back. Token parsing stores
 * access and refresh tokens with absolute expiry times that the two isActive checks compare
 * against the clock. prepareDeviceId fills "vtn_aid" on a background task, and getDeviceId
 * combines that value with ANDROID_ID and a generated UUID; logout resets all of it.
 */
package com.jalnelin.base.v2.model.auth.user;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnKeyPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class VtnUserProfile {
    protected final Context mContext;
    /**
     * The most recent ad-id task, kept so that a new prepareDeviceId call can cancel one still
     * running.
     */
    private AsyncTask<Void, Void, Void> mAsyncTask = null;

    public VtnUserProfile(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Null, empty or non-numeric ids become 0, which the int overload ignores, so a bad id leaves
     * any stored user id unchanged rather than logging out. Example: "42" stores 42, while "abc"
     * is only logged.
     */
    public VtnUserProfile parseLoginResponse(final String userId) {
        int tempId = 0;
        if(userId != null) {
            if(!"".equals(userId)) {
                try {
                    tempId = Integer.parseInt(userId);
                } catch (NumberFormatException ne) {
                    VtnLog.trace("INVALID USER ID: "+userId);
                }
            }
        }
        return parseLoginResponse(tempId);
    }

    public VtnUserProfile parseLoginResponse(final int userId) {
        if(userId > 0) {
            setUserProfile(userId);
        }
        return this;
    }

    /**
     * The session id is read before clearAll and written back afterwards, so it is the one
     * preference kept through logout. isAuth becomes false because the auth key then reads back as
     * 0.
     */
    public void logout() {
        setUserProfile(0);
        setUserProfileToken("", "");
        setUserProfileTokenExpiryMin(0, 0);
        setGTVPlayNextProgramIDSet(null);
        setAutoPopUpObj("");
        String sessionID = VtnUtils.getSessionID(mContext);
        VtnPreferences.clearAll(mContext);
        if(!VtnUtils.isEmptyStr(sessionID)) {
            VtnUtils.setSessionID(mContext, sessionID);
        }
    }

    private void setUserProfile(int userId) { VtnPreferences.putInt(mContext, "vtn_auth", userId); }
    private int getUserProfile() {
        return VtnPreferences.getInt(mContext, "vtn_auth", 0);
    }

    public boolean isAuth() {
        return getUserId() > 0;
    }

    public int getUserId() {
        return getUserProfile();
    }

    /**
     * The ad id lookup blocks, so it runs off the main thread. Sources are tried in order: the
     * Google ad id (skipped for child-directed apps), then the Amazon secure setting when the
     * first is empty. The result is stored only when GDPR does not apply or consent to store
     * information was given. A cancelled earlier task never reaches onPostExecute, so its runnable
     * is dropped.
     */
    public void prepareDeviceId(final Runnable mRunnable) {
        if(mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }

        mAsyncTask = new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... params) {
                if (mContext != null) {
                    String aid = "";
                    if (!isChildDirectedTreatmentApp()) {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                            if (adInfo != null) {
                                aid = adInfo.getId();
                            }
                        } catch (IOException e) {
                            // Any lookup failure is only logged; aid stays empty and the Amazon
                            // fallback runs.
                            VtnLog.e(e.getMessage());
                        } catch (IllegalStateException e) {
                            VtnLog.e(e.getMessage());
                        } catch (GooglePlayServicesNotAvailableException e) {
                            VtnLog.e(e.getMessage());
                        } catch (GooglePlayServicesRepairableException e) {
                            VtnLog.e(e.getMessage());
                        }
                    }

                    VtnLog.trace("VtnUserProfile", "AdId: "+aid);

                    if(isEmptyStr(aid)) {
                        aid = getAmazonAdvertisingID();
                        VtnLog.trace("VtnUserProfile", "AMAZON AdId: "+aid);
                    }

                    if (VtnGDPRUtils.isGDPRApplies(mContext)) {
                        if (VtnGDPRUtils.canStoreAndAccessInformation(mContext)) {
                            VtnPreferences.putString(mContext, "vtn_aid", aid);
                        }
                    } else {
                        VtnPreferences.putString(mContext, "vtn_aid", aid);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the background step, whether or not an id was
                // found or stored.
                if(mRunnable != null) {
                    mRunnable.run();
                }
            }
        };

        mAsyncTask.execute();
    }

    public String getAdvertisingId() {
        return VtnPreferences.getString(mContext, "vtn_aid", "");
    }

    public String getUUID() {
        return VtnPreferences.getString(mContext, "vtn_uuid", "");
    }

    private boolean isEmptyStr(String str) { return ((str == null) || ("".equals(str))); }

    /**
     * The getInt call is only a presence check: if "limit_ad_tracking" is missing it throws and
     * the result is empty, and its value is not used otherwise. Child-directed apps and a null
     * Context also yield an empty id.
     */
    private String getAmazonAdvertisingID() {
        String advertisingID = "";
        if(!isChildDirectedTreatmentApp()) { //USING FOR AMAZON ADS
            if (mContext != null) {
                try {
                    ContentResolver cr = mContext.getContentResolver();
                    Settings.Secure.getInt(cr, "limit_ad_tracking");
                    advertisingID = Settings.Secure.getString(cr, "advertising_id");
                } catch (Settings.SettingNotFoundException e) {
                    advertisingID = "";
                }
            }
        }
        VtnLog.logger("VtnUserProfile", "AmazonAdvertisingID: "+advertisingID);
        return advertisingID;
    }

    /**
     * ANDROID_ID comes first, then the stored ad id, then a per-install UUID. Only null is
     * skipped, not an empty string, so a stored empty ad id would be returned ahead of the UUID.
     * The UUID is generated and saved on the first call whatever is returned, which keeps it
     * stable for later calls.
     */
    public String getDeviceId() {
        String android_id = null;
        String advertising_id = null;

        if(!isChildDirectedTreatmentApp()) {
            android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            advertising_id = getAdvertisingId();
        }

        String device_uuid = getUUID();

        if (isEmptyStr(device_uuid)) {
            device_uuid = String.valueOf(UUID.randomUUID());
            VtnPreferences.putString(mContext, "vtn_uuid", device_uuid);
        }

        String deviceId = android_id;

        if(deviceId == null) {
            deviceId = advertising_id;
        }

        if(deviceId == null) {
            deviceId = device_uuid;
        }

        return deviceId;
    }

    /**
     * Zero or negative ids are ignored, so this cannot clear the guest id;
     * clearStoredDataOnCMPRequest does that.
     */
    public VtnUserProfile updateGuestId(int guestId) {
        if(guestId > 0) {
            VtnPreferences.putInt(mContext, "vtn_guest_id", guestId);
        }
        return this;
    }

    public int getGuestId() {
        return VtnPreferences.getInt(mContext, "vtn_guest_id", 0);
    }

    public void updatePushNotificationToken(String pushToken) {
        VtnPreferences.putString(mContext, "vtn_fcm_token", pushToken);
    }

    public String getPushNotificationToken() {
        return VtnPreferences.getString(mContext, "vtn_fcm_token", "");
    }

    public void refreshDeviceAdId() {
        prepareDeviceId(new Runnable() {
            @Override
            public void run () {
                VtnLog.logger("VtnUserProfile", "DEVICE AD ID REFRESHED");
            }
        });
    }

    /**
     * Resource flag; when it is true, ad ids and ANDROID_ID are never read.
     */
    protected boolean isChildDirectedTreatmentApp() {
        return mContext.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
    }

    // 使用者於CMP上若拒絕使用清除本地資料
    public void clearStoredDataOnCMPRequest() {
        // Tokens, the ad id and the UUID stay in place; only the user and guest ids are zeroed.
        if (mContext == null) {
            return;
        }

        VtnPreferences.putInt(mContext, "vtn_auth", 0); //會員清空
        VtnPreferences.putInt(mContext, "vtn_guest_id", 0); //GuestID重新發派
    }

    /**
     * Both tokens must be non-empty, or nothing is stored and the earlier tokens stay. When the
     * tokens are stored, a missing login route is saved as an empty string, replacing any earlier
     * route.
     */
    public VtnUserProfile parseLoginTokenResponse(VtnPageData pageData) {
        if(pageData == null) {
            return this;
        }

        String tokenKey = VtnKeyPageData.getToken(pageData);
        String refreshKey = VtnKeyPageData.getRefreshToken(pageData);
        int tokenExpiry = VtnKeyPageData.getTokenExpiryMin(pageData);
        int refreshTokenExpiry = VtnKeyPageData.getRefreshTokenExpiryMin(pageData);

        String loginPageRoute = "";
        if(VtnKeyPageData.hasLoginPageRoute(pageData)) {
            loginPageRoute = VtnKeyPageData.getLoginPageRoute(pageData);
        }

        if(VtnUtils.isEmptyStr(tokenKey)) {
            return this;
        }

        if(VtnUtils.isEmptyStr(refreshKey)) {
            return this;
        }

        setUserProfileToken(tokenKey, refreshKey);
        setUserProfileTokenExpiryMin(tokenExpiry, refreshTokenExpiry);
        setLoginPageRoute(loginPageRoute);

        return this;
    }

    public void setUserProfileToken(String token, String refreshToken){
        VtnPreferences.putString(mContext, "vtn_token", token);
        VtnPreferences.putString(mContext, "vtn_refresh_token", refreshToken);
    }

    public String getUserProfileToken(){
        return VtnPreferences.getString(mContext, "vtn_token", "");
    }

    public String getUserProfileRefreshToken(){
        return VtnPreferences.getString(mContext, "vtn_refresh_token", "");
    }

    public boolean hasUserRefreshToken(){
        return (!VtnUtils.isEmptyStr(getUserProfileToken()) && !VtnUtils.isEmptyStr(getUserProfileRefreshToken()));
    }

    /**
     * Despite the name, inputs are multiplied by 1000, so they are treated as seconds and stored
     * as absolute epoch millis. Example: 3600 at now = 1,000,000 ms stores 4,600,000. Zero or
     * negative input stores 0, which the isActive checks treat as never expiring.
     */
    public void setUserProfileTokenExpiryMin(int tokenExpiry, int refreshTokenExpiry) {
        long curTokenExpiryMillis = 0;
        long curRefreshTokenExpiryMillis = 0;

        if(tokenExpiry > 0) {
            curTokenExpiryMillis = System.currentTimeMillis() + (tokenExpiry * 1000L);
        }

        if(refreshTokenExpiry > 0) {
            curRefreshTokenExpiryMillis = System.currentTimeMillis() + (refreshTokenExpiry * 1000L);
        }

        VtnPreferences.putLong(mContext, "vtn_token_expiry_min", curTokenExpiryMillis);
        VtnPreferences.putLong(mContext, "vtn_refresh_token_expiry_min", curRefreshTokenExpiryMillis);
    }

    public long getUserProfileTokenExpiryMin(){
        return VtnPreferences.getLong(mContext, "vtn_token_expiry_min", 0);
    }

    public long getUserProfileRefreshTokenExpiryMin(){
        return VtnPreferences.getLong(mContext, "vtn_refresh_token_expiry_min", 0);
    }

    /**
     * True when no expiry is stored (0 or less) or the clock is strictly before the stored time;
     * equal or later gives false. Comparing the two Timestamps is the same as comparing the raw
     * millis. Example: expiry 4,600,000 with now at 4,600,000 gives false.
     */
    public boolean isCurrentTokenActive() {
        long curTimeStamp = System.currentTimeMillis();
        if(getUserProfileTokenExpiryMin() > 0) {
            Timestamp curTimeStampT = new Timestamp(curTimeStamp);
            Timestamp tokenLimitT = new Timestamp(getUserProfileTokenExpiryMin());
            int res = curTimeStampT.compareTo(tokenLimitT);
            if(res == 0) {
                return false;
            } else if(res <= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Applies the same rule as isCurrentTokenActive to the refresh expiry.
     */
    public boolean isRefreshTokenActive() {
        long curTimeStamp = System.currentTimeMillis();
        if(getUserProfileRefreshTokenExpiryMin() > 0) {
            Timestamp curTimeStampT = new Timestamp(curTimeStamp);
            Timestamp rTokenLimitT = new Timestamp(getUserProfileRefreshTokenExpiryMin());
            int res = curTimeStampT.compareTo(rTokenLimitT);
            if(res == 0) {
                return false;
            } else if(res <= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setLoginPageRoute(String loginPageRoute) {
        VtnPreferences.putString(mContext, "vtn_login_page_route", loginPageRoute);
    }

    public String getLoginPageRoute() {
        return VtnPreferences.getString(mContext, "vtn_login_page_route", "");
    }

    public void setGTVPlayNextProgramIDSet(Set<String> programIdSet){
        VtnPreferences.putStringSet(mContext, "vtn_gtv_play_next_channel", programIdSet);
    }

    /**
     * The first popup wins: if one is already stored, the new one is ignored until the stored one
     * is cleared, for example by logout. Storing a new one resets the next show time to 0, which
     * differs from the -1 default meaning it was never set.
     */
    public VtnUserProfile parseAutoPopUpResponse(final String autoPopUpObj) {
        VtnLog.trace("parseAutoPopUpResponse");

        if(mContext == null) {
            return this;
        }

        if(VtnUtils.isEmptyStr(autoPopUpObj)) {
            return this;
        }

        if(!VtnUtils.isEmptyStr(getAutoPopUpObj())) {
            return this;
        }

        setAutoPopUpObj(autoPopUpObj);
        setAutoPopUpNextShowTime(0);
        return this;
    }

    /**
     * pageData must not be null, since it is read before any check. The "autoPopup" value is
     * stored as its JSON text only when the response is not an error, no popup is already stored
     * and the value is a JSON object.
     */
    public VtnUserProfile parseAutoPopUpResponse(final VtnPageData pageData) {
        VtnLog.trace("parseAutoPopUpResponse");
        VtnLog.trace("has autopopup node: "+pageData.getData().has("autoPopup"));
        if(mContext == null) {
            return this;
        }

        if(pageData.isErrorResponse()) {
            return this;
        }

        if(!pageData.getData().has("autoPopup")) {
            return this;
        }

        if(!VtnUtils.isEmptyStr(getAutoPopUpObj())) {
            return this;
        }

        JSONObject jAutoObj = pageData.getData().optJSONObject("autoPopup");
        if(jAutoObj == null) {
            return this;
        }

        setAutoPopUpObj(jAutoObj.toString());
        setAutoPopUpNextShowTime(0);

        return this;
    }

    public void setAutoPopUpObj(String autoPopUpObj){
        VtnPreferences.putString(mContext, "vtn_auto_popup_obj", autoPopUpObj);
    }

    public String getAutoPopUpObj() {
        return VtnPreferences.getString(mContext, "vtn_auto_popup_obj", "");
    }

    public void setAutoPopUpNextShowTime(long remindLaterMillis){
        VtnPreferences.putLong(mContext, "vtn_auto_popup_next_show_time", remindLaterMillis);
    }

    /**
     * Returns -1 when nothing was stored and 0 after a new popup is saved.
     */
    public long getAutoPopUpNextShowTime() {
        return VtnPreferences.getLong(mContext, "vtn_auto_popup_next_show_time", -1);
    }
}
