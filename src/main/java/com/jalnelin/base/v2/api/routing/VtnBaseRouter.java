/*
 * Wraps a routing JSON reply and reads the page, intent and api_url from it. The constructor
 * unwraps a top-level "response" object, so the getters read the inner data either way. When
 * intent or api_url is empty and the canProceedWithHomeActionURLYN flag is true, the getters fall
 * back to the same key under home_action.actionURL.route.
 */
package com.jalnelin.base.v2.api.routing;

import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

import org.json.JSONObject;

public abstract class VtnBaseRouter {

    protected final JSONObject mData;

    /**
     * A null input becomes an empty object. If "response" exists but is not an object, mData is an
     * empty object.
     */
    public VtnBaseRouter(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("response")) {
                JSONObject response = jsonObject.optJSONObject("response");
                jsonObject = (response != null) ? response : new JSONObject();
            }
        } else {
            jsonObject = new JSONObject();
        }
        mData = jsonObject;
    }

    private static final String ROUTING_KEY = "vtn_route";

    /**
     * Gives the JSON text of the data, or "{}" when the object is empty.
     */
    protected String getRouteData() {
        return String.valueOf(mData);
    }

    protected JSONObject getRouteDataObj() {
        return (mData == null) ? new JSONObject() : mData;
    }

    /**
     * Example: with no api_url, the flag true and home_action
     * {"actionURL":{"route":{"api_url":"a"}}}, this returns "a". With the flag false it returns ""
     * instead.
     */
    public String getApiUrl() {
        String api_url = mData.optString("api_url");
        if(VtnUtils.isEmptyStr(api_url) == true) {
            if(canProceedWithHomeActionURLYN() == true) {
                return getHomeActionApiUrl();
            } else {
                return "";
            }
        } else {
            return api_url;
        }
    }

    public String getIntentName() {
        String intent = mData.optString("intent");
        if(VtnUtils.isEmptyStr(intent) == true) {
            if(canProceedWithHomeActionURLYN() == true) {
                return getHomeActionIntentName();
            } else {
                return "";
            }
        } else {
            return intent;
        }
    }

    /**
     * Reads the nested route no matter what the flag holds; the flag is only logged here. Any
     * missing or non-object level gives "".
     */
    public String getHomeActionIntentName() {
        VtnLog.debug("canProceedWithHomeActionURLYN: " + canProceedWithHomeActionURLYN());
        if(mData.has("home_action")) {
            JSONObject home_action = mData.optJSONObject("home_action");
            if(home_action != null && home_action.has("actionURL")) {
                JSONObject actionURL = home_action.optJSONObject("actionURL");
                if(actionURL != null && actionURL.has("route")) {
                    JSONObject route = actionURL.optJSONObject("route");
                    if(route != null && route.has("intent")) {
                        return route.optString("intent", "");
                    }
                }
            }
        }
        return "";
    }

    public String getHomeActionApiUrl() {
        VtnLog.debug("canProceedWithHomeActionURLYN: " + canProceedWithHomeActionURLYN());
        if(mData.has("home_action")) {
            JSONObject home_action = mData.optJSONObject("home_action");
            if(home_action != null && home_action.has("actionURL")) {
                JSONObject actionURL = home_action.optJSONObject("actionURL");
                if(actionURL != null && actionURL.has("route")) {
                    JSONObject route = actionURL.optJSONObject("route");
                    if(route != null && route.has("api_url")) {
                        return route.optString("api_url", "");
                    }
                }
            }
        }
        return "";
    }

    /**
     * Gives "" when "page" is missing.
     */
    public String getPageIdentifier() {
        return mData.optString("page");
    }

    /**
     * A missing or unreadable flag counts as false, which turns off the home-action fallbacks.
     */
    public boolean canProceedWithHomeActionURLYN() {
        return mData.optBoolean("canProceedWithHomeActionURLYN", false);
    }

    protected static final String getRouteKey() {
        return ROUTING_KEY;
    }

}
