/*
 * Fills a caller's parameter map with the identity, consent and request-signing fields shared by
 * API calls. Consent state from the GDPR helper decides whether the user, device and guest ids are
 * sent. The security helper supplies the client id, timestamp, nonce and app version, and a
 * boolean resource picks between the profile's JWT and a token derived from that same timestamp
 * and nonce.
 */
package com.jalnelin.base.v2.api.params;

import android.content.Context;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.utils.VtnApiSecurity;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;

import java.util.HashMap;

public class VtnDefaultApiParams {

    private final Context mContext;

    public VtnDefaultApiParams(Context context) {
        mContext = context;
    }

    public void addDefaultApiParams(HashMap<String, String> mParams) {

        VtnUserProfile user_profile = new VtnUserProfile(mContext);

        boolean isGDPR_Applies = VtnGDPRUtils.isGDPRApplies(mContext);

        String euconsent = VtnGDPRUtils.get_IABTCF_TCString(mContext);
        // With GDPR in force and a consent string present, ids are sent only with storage consent;
        // if GDPR does not apply or the string is empty, the ids are always sent.
        if(isGDPR_Applies == true && (VtnUtils.isEmptyStr(euconsent) == false)) {
            mParams.put("euconsent", euconsent);

            boolean canStoreAndAccessInformation =
                    VtnGDPRUtils.canStoreAndAccessInformation(mContext);

            if(canStoreAndAccessInformation == true) {
                mParams.put("user_id", String.valueOf(user_profile.getUserId()));
                mParams.put("did", String.valueOf(user_profile.getDeviceId()));
                mParams.put("guest_id", String.valueOf(user_profile.getGuestId()));
            }
        } else {
            mParams.put("user_id", String.valueOf(user_profile.getUserId()));
            mParams.put("did", String.valueOf(user_profile.getDeviceId()));
            mParams.put("guest_id", String.valueOf(user_profile.getGuestId()));
        }

        VtnApiSecurity securityKeys = new VtnApiSecurity(mContext);
        String client_id = securityKeys.getClientId();
        String timestamp = securityKeys.getTimestamp();
        String nonce = securityKeys.getNonce();
        // The token is computed from the exact timestamp and nonce put below, so both are read
        // once and reused rather than fetched again.
        String old_token = securityKeys.getToken(timestamp, nonce);
        String app_version = securityKeys.getAppVersion();

        mParams.put("client_id", client_id);
        mParams.put("timestamp", timestamp);
        mParams.put("nonce", nonce);
        mParams.put("app_version", app_version);

        boolean use_jwt_token_authentication =
                mContext.getResources().getBoolean(R.bool.vtn_can_use_jwt_token_authentication);

        // The "token" key is written on both branches, so it replaces any value the map already
        // held.
        if(use_jwt_token_authentication) {
            mParams.put("token", user_profile.getUserProfileToken());
        } else {
            mParams.put("token", old_token);
        }
    }
}
