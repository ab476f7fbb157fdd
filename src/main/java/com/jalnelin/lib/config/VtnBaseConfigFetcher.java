/*
 * Loads a JSON configuration either from a server or from a cache kept in VtnPreferences.
 * Subclasses supply the preference keys, the URL, the expiry test and the callbacks.
 * fetchConfigFromServer picks the path. When forced, or when isStaticCacheExpired reports true, it
 * posts mParams to getConfigURL and ends in onConfigReceived or onConfigFailed; otherwise it ends
 * in onCacheConfigReady. Only setConfig and setConfigExpiry write the cache, and the fetch itself
 * calls neither.
 */
package com.jalnelin.lib.config;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnBaseConfigFetcher {
    protected final Context mContext;
    /**
     * POST parameters sent with each server fetch; they must be filled before
     * fetchConfigFromServer is called.
     */
    protected final HashMap<String, String> mParams = new HashMap<>();

    protected VtnBaseConfigFetcher(Context context) {
        mContext = context;
    }

    protected abstract String getConfigKey();

    protected abstract String getConfigExpiryKey();

    protected abstract String getConfigURL();

    /**
     * Stored text that does not parse as a JSON object falls back to a new empty object rather
     * than an exception.
     */
    protected final JSONObject getConfig() {
        try {
            return new JSONObject(VtnPreferences.getString(mContext, getConfigKey(), ""));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    protected final void setConfig(JSONObject config) {
        // String.valueOf turns a null config into the text null, which getConfig later reads back
        // as an empty object.
        VtnPreferences.putString(mContext, getConfigKey(), String.valueOf(config));
    }

    protected final void setConfigExpiry(long expiry) {
        VtnPreferences.putLong(mContext, getConfigExpiryKey(), expiry);
    }

    protected abstract void logStaticCacheAvail();
    protected abstract void logUpdatingServerConfig();
    protected abstract void logServerConfigReceived();

    protected abstract boolean isStaticCacheExpired();

    protected abstract void onCacheConfigReady();
    protected abstract void onConfigFailed(VolleyError error);
    protected abstract void onConfigReceived(JSONObject config);

    public void fetchConfigFromServer(final boolean isForceUpdate) {

        if(isForceUpdate || this.isStaticCacheExpired()) {
            logUpdatingServerConfig();
            new VtnStringRequest(mContext, getConfigURL()) {

                @Override
                protected void onServerResponse(String response) {
                    if(response != null) {
                        try {
                            logServerConfigReceived();
                            onConfigReceived(new JSONObject(response));
                            // Returning here keeps a parsed response from also reaching the
                            // failure callback below.
                            return;
                        } catch (JSONException e) {
                            VtnLog.e(e.getMessage());
                        }
                    }

                    // A null body, or one that is not a JSON object, is reported through the same
                    // callback as a network error, wrapped in a VolleyError.
                    onConfigFailed(new VolleyError("Invalid JSON"));
                }

                @Override
                protected void onServerErrorResponse(VolleyError error) {
                    onConfigFailed(error);
                }

            }.setPostParams(mParams)
            .fetch();
        } else {
            logStaticCacheAvail();
            onCacheConfigReady();
        }
    }
}
