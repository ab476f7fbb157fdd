/*
 * Decides whether the salts need refreshing and, if so, fetches them from the salt look-up API and
 * stores them. checkAndTriggerSaltAPI skips the request when there is no network, when caching is
 * off, or when the stored salt expiry is still ahead and forceUpdate is false.
 * handleOnSaltLookUpAPIResponse saves each non-empty salt and a new expiry. Subclasses get
 * onVtnSaltConfigChanged when any salt differs from the stored one, and onVtnSaltConfigCompleted
 * on skips, errors, empty responses or no change. Changed salts make existing cached routing
 * entries fail their salt check.
 */
package com.jalnelin.base.v2.api.salt;

import android.content.Context;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

import java.util.Date;

import org.json.JSONObject;

public abstract class VtnSaltAPIController {
    private Context mContext;
    private final String TAG = "VTN_CACHE: ";

    public VtnSaltAPIController(Context context) {
        mContext = context;
    }

    /**
     * forceUpdate bypasses only the expiry check. The network and cache-enabled checks still
     * apply.
     */
    public void checkAndTriggerSaltAPI(boolean forceUpdate) {
        VtnLog.trace( TAG + "TriggerSaltAPI");

        if( !VtnUtils.isNetworkAvailable(mContext) ) {
            onVtnSaltConfigCompleted();
            return ;
        }

        if( !VtnBaseApiConfig.isCacheEnabledYN(mContext) ) {
            VtnLog.trace( TAG + "TriggerSaltAPI Skipped, Cache disabled");
            onVtnSaltConfigCompleted();
            return ;
        }

        // A stored expiry of 0 skips the expiry check, so the look-up runs.
        Long currentSaltExpiryTill = VtnApiSaltUtils.getCurrentSalt_Expiry(mContext);
        if( !forceUpdate ) {
            if(currentSaltExpiryTill > 0) {
                long nowEpoch = (new Date().getTime());
                VtnLog.trace(TAG + "isSaltExpired: " + (currentSaltExpiryTill < nowEpoch) );
                // An expiry equal to now counts as expired and lets the look-up proceed.
                if(currentSaltExpiryTill > nowEpoch) {
                    VtnLog.trace(TAG + "TriggerSaltAPI Skipped till: " + currentSaltExpiryTill);
                    onVtnSaltConfigCompleted();
                    return;
                }
            }
        }

        if( VtnBaseApiConfig.isCacheEnabledYN(mContext) ) {
            String SALT_LOOK_UP_API = VtnBaseApiConfig.getSaltLookUpAPI(mContext);
            // Success goes to handleOnSaltLookUpAPIResponse, and errors go straight to
            // onVtnSaltConfigCompleted.
            VtnSaltLookUpAPI saltAPI = new VtnSaltLookUpAPI(mContext) {
                @Override
                protected void onResult(JSONObject data) {
                    VtnLog.trace( TAG + "SaltLookUpAPI response: success");
                    handleOnSaltLookUpAPIResponse(data);
                }

                @Override
                protected void onError() {
                    VtnLog.trace( TAG + "SaltLookUpAPI response: error");
                    onVtnSaltConfigCompleted();
                }
            };
            saltAPI.fetch(SALT_LOOK_UP_API);
        }
    }

    private void handleOnSaltLookUpAPIResponse(JSONObject jsonRsp) {
        if(jsonRsp == null) {
            onVtnSaltConfigCompleted();
            return;
        }

        JSONObject data  = jsonRsp.optJSONObject("response");
        if(data == null) {
            onVtnSaltConfigCompleted();
            return;
        }

        boolean isAnyConfigChanged = false;
        // The current values are read before any setter runs, so each comparison is against the
        // salts stored before this response.
        String CURRENT_SALT_CONFIG  = VtnApiSaltUtils.getCurrentSaltFor_Config(mContext);
        String CURRENT_SALT_CONTENT = VtnApiSaltUtils.getCurrentSaltFor_Content(mContext);
        String CURRENT_SALT_USER    = VtnApiSaltUtils.getCurrentSaltFor_User(mContext);
        VtnLog.trace(TAG + "SALT_CONFIG : " + CURRENT_SALT_CONFIG + ", CONTENT: " + CURRENT_SALT_CONTENT + ", USER   : " + CURRENT_SALT_USER + ", EXPIRY: " + VtnApiSaltUtils.getCurrentSalt_Expiry(mContext));

        if( data.has("config") ) {
            String configSalt = data.optString("config");
            // An empty or missing value leaves the stored salt as it is and does not count as a
            // change.
            if(!VtnUtils.isEmptyStr(configSalt) ) {
                VtnLog.trace(TAG + "NEW_SALT_CONFIG : " + configSalt);
                // Config is checked first, so a plain assignment here cannot lose an earlier
                // change.
                isAnyConfigChanged = !(CURRENT_SALT_CONFIG.equals(configSalt));
                setCurrentSaltFor_Config(configSalt);
            }
        }

        if( data.has("content") ) {
            String configSalt = data.optString("content");
            if(!VtnUtils.isEmptyStr(configSalt) ) {
                VtnLog.trace(TAG + "NEW_SALT_CONTENT: " + configSalt);
                if ( !(CURRENT_SALT_CONTENT.equals(configSalt))) {
                    isAnyConfigChanged = true;
                }
                setCurrentSaltFor_Content(configSalt);
            }
        }

        if( data.has("user") ) {
            String configSalt = data.optString("user");
            if(!VtnUtils.isEmptyStr(configSalt) ) {
                VtnLog.trace(TAG + "NEW_SALT_USER   : " + configSalt);
                if ( !(CURRENT_SALT_USER.equals(configSalt)) ) {
                    isAnyConfigChanged = true;
                }
                setCurrentSaltFor_User(configSalt);
            }
        }

        if( data.has("expiry_in_seconds") ) {
            String newConfigExpiry = data.optString("expiry_in_seconds", "600");
            if(!VtnUtils.isEmptyStr(newConfigExpiry) ) {
                // Expiry is clamped to 300..3600 seconds. For example, 7200 becomes 3600, which is
                // stored as now plus 3,600,000 ms. If the key is absent, the old expiry is kept.
                int saltExpiryInSeconds = Integer.parseInt(newConfigExpiry);
                saltExpiryInSeconds = Math.min(3600, saltExpiryInSeconds);
                saltExpiryInSeconds = Math.max(300, saltExpiryInSeconds);
                long newConfigExpiryTill = (new Date().getTime()) + (saltExpiryInSeconds * 1000);
                VtnLog.trace(TAG + "NEW_SALT_EXPIRY   : " + newConfigExpiryTill);
                setCurrentSalt_Expiry(newConfigExpiryTill);
            }
        }

        VtnLog.debug(TAG + "IS SALT CONFIG CHANGED? " + isAnyConfigChanged);
        // Only a salt difference triggers onVtnSaltConfigChanged. A new expiry alone ends in
        // onVtnSaltConfigCompleted.
        if(isAnyConfigChanged) {
            onVtnSaltConfigChanged();
        } else {
            onVtnSaltConfigCompleted();
        }
    }

    /**
     * These setters repeat the empty check, so a stored salt is never replaced by an empty one.
     */
    private void setCurrentSaltFor_Config(String configSalt) {
        if(mContext == null) {
            return;
        }
        if(VtnUtils.isEmptyStr(configSalt) ) {
            return;
        }
        VtnApiSaltUtils.setCurrentSaltFor_Config(mContext, configSalt);
    }

    private void setCurrentSaltFor_Content(String configSalt) {
        if(mContext == null) {
            return;
        }
        if(VtnUtils.isEmptyStr(configSalt) ) {
            return;
        }
        VtnApiSaltUtils.setCurrentSaltFor_Content(mContext, configSalt);
    }

    private void setCurrentSaltFor_User(String configSalt) {
        if(mContext == null) {
            return;
        }
        if(VtnUtils.isEmptyStr(configSalt) ) {
            return;
        }
        VtnApiSaltUtils.setCurrentSaltFor_User(mContext, configSalt);
    }

    private void setCurrentSalt_Expiry(Long configExpiryTime) {
        if(mContext == null) {
            return;
        }
        VtnApiSaltUtils.setCurrentSalt_Expiry(mContext,  configExpiryTime);
    }

    /**
     * Called after the new salts are stored, when at least one differs from its previous value.
     */
    public abstract void onVtnSaltConfigChanged();
    /**
     * Called when the look-up is skipped, fails, returns no response object or brings no salt
     * change.
     */
    public abstract void onVtnSaltConfigCompleted();
}
