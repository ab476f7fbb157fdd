/*
 * Exchanges the stored refresh token for new login tokens by POSTing it, with the app version, to
 * the config's refresh-token URL. The result is stored in the user profile, and then the
 * subclass's onSuccess runs. Each failure the code recognises ends in requestUserLogout, which
 * clears the profile and then, depending on resource flags, calls onSuccess or sends a local
 * token-expiry broadcast. Some outcomes end silently with neither: an empty URL, a body without a
 * "response" object, or a response that is neither success nor error.
 */
package com.jalnelin.base.v2.api.token;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnRefreshTokenAPI {

    private HashMap<String, String> mParams = new HashMap<String, String>();
    private final Context mContext;

    public VtnRefreshTokenAPI(Context context) {
        mContext = context;
    }

    /**
     * This runs after a successful refresh, and also from requestUserLogout on TV builds, so
     * implementations must handle both cases.
     */
    protected abstract void onSuccess();

    public void fetchRefreshTokenAPI() {

        if (mContext == null) return;

        VtnApiSecurity apiSecurity = new VtnApiSecurity(mContext);
        String version = apiSecurity.getAppVersion();

        VtnUserProfile userProfile = new VtnUserProfile(mContext);
        // An inactive refresh token cannot be exchanged, so the user is logged out without any
        // request being sent.
        if (!userProfile.isRefreshTokenActive()) {
            requestUserLogout();
            return;
        }

        VtnLog.trace("JWT: fetchRefreshTokenAPI");

        mParams.put("refresh_token", userProfile.getUserProfileRefreshToken());
        mParams.put("app_version", version);

        String url = VtnBaseApiConfig.getRefreshTokenURL(mContext);

        VtnLog.trace("JWT: RefreshToken URL: " + url);

        // When the config lacks a "refresh_token" entry, the method returns with no request, no
        // logout and no callback.
        if (VtnUtils.isEmptyStr(url)) {
            VtnLog.trace("JWT: RefreshToken URL: Empty");
            return;
        }


        new VtnStringRequest(mContext, url) {
            @Override
            protected void onServerResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject vtnPageDataJSON = new JSONObject(response);
                        // The payload is nested under "response". If that is missing, the method
                        // returns here without logging out.
                        vtnPageDataJSON = vtnPageDataJSON.optJSONObject("response");

                        if (vtnPageDataJSON == null) return;

                        VtnPageData pageData = new VtnPageData(vtnPageDataJSON);

                        if (pageData.isSuccessResponse()) {
                            VtnLog.trace("JWT: Refresh Token Response Success");
                            // The new tokens are stored before onSuccess, so the callback already
                            // sees the updated token state.
                            new VtnUserProfile(mContext).parseLoginTokenResponse(pageData);
                            onSuccess();

                        } else if (pageData.isErrorResponse()) {
                            requestUserLogout();
                            VtnLog.trace("JWT: Refresh Token Session Error Response");
                        }
                        // Success and error responses end here. So does a response that is
                        // neither, which leaves the session untouched and calls nothing.
                        return;
                    } catch (JSONException e) {
                        VtnLog.trace("JWT: Refresh Token Exception error");
                        VtnLog.trace(e.getMessage());
                    }
                } else {
                    VtnLog.trace("JWT: Refresh Token result error");
                }
                // A null body, or a body that fails JSON parsing, logs the user out.
                requestUserLogout();
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                VtnLog.trace("JWT: Refresh Token Server Error Response");
                // Any transport failure logs the user out; there is no retry.
                requestUserLogout();
            }
        }.setPostParams(mParams).fetch();
    }

    public void requestUserLogout() {

        VtnLog.trace("JWT request user logout");

        // The trace above is logged even when the context is null.
        if (mContext == null) return;

        VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
        // The login route outlives the logout: the token expiry receiver redirects to it.
        String loginPageRoute = vtnUserProfile.getLoginPageRoute();
        vtnUserProfile.logout();
        vtnUserProfile.setLoginPageRoute(loginPageRoute);

        VtnLog.trace("JWT user logout initiated");

        // The TV flag wins over the mobile flag. On TV, onSuccess lets the caller continue on its
        // own; on mobile, the app is told through a broadcast instead.
        if (mContext.getResources().getBoolean(R.bool.vtn_is_jwt_tv_enabled)) {
            VtnLog.trace("JWT from tv");
            onSuccess();
        } else if (mContext.getResources().getBoolean(R.bool.vtn_is_jwt_mobile_enabled)) {
            VtnLog.trace("JWT from mobile");
            // The action is the package name plus a suffix, for example
            // "com.example.app.CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION". LocalBroadcastManager
            // delivers it only to receivers registered inside this app.
            String CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION = String.format("%s.CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION", mContext.getPackageName());
            Intent customTokenExpiryBroadcast = new Intent(CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION);
            customTokenExpiryBroadcast.putExtra("user_logout", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(customTokenExpiryBroadcast);
        } else {
            VtnLog.trace("JWT not enabled");
        }
    }
}
