/*
 * Turns route JSON into an Android Intent for a screen activity picked by the route's intent name,
 * and reads route data, source URL and extra params back out of a received intent. Navigating from
 * a VtnNodeUrl merges the caller's params with the node's, builds a fresh router, records source
 * URL and params, then calls getIntentToLoad. That method picks the activity, pings any beacon
 * URLs in the route data, and copies route data, string params and the extras bundle into the
 * intent. The static mLKBeaconJSONArray is shared by all routers.
 */
package com.jalnelin.theme.app.venus.model.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.activity.BaseAuthActivity;
import com.jalnelin.theme.app.venus.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.venus.activity.BaseCompositeListActivity;
import com.jalnelin.theme.app.venus.activity.BaseConnectActivity;
import com.jalnelin.theme.app.venus.activity.BaseControlScreenActivity;
import com.jalnelin.theme.app.venus.activity.BaseFormPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseFreshChatPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeCompositePlayerPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeGridPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseHomeWebViewPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseInfoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseLandingMessagePageActivity;
import com.jalnelin.theme.app.venus.activity.BaseListActivity;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePaymentPageActivity;
import com.jalnelin.theme.app.venus.activity.BasePlanListingActivity;
import com.jalnelin.theme.app.venus.activity.BaseSearchActivity;
import com.jalnelin.theme.app.venus.activity.BaseSettingsPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseStackedCompositePlayerPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseStaticWebPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseSupportActivity;
import com.jalnelin.theme.app.venus.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePipPlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageRouteActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoInlinePlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.venus.activity.BaseVideoOnlyPiPPlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoOnlyPlayerPageV1Activity;
import com.jalnelin.theme.app.venus.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.venus.activity.BaseWebViewActivity;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;
import com.jalnelin.theme.app.venus.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils;
import com.jalnelin.theme.app.venus.model.video.page.pip.VtnPipModeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VtnRouter extends VtnBaseRouter {

    /**
     * Set to the route's beacon array whenever checkAndHandleBeaconCall finds a non-empty one;
     * nothing here clears it, so it keeps the last such array.
     */
    public static JSONArray mLKBeaconJSONArray;
    /**
     * Created lazily by addExtraData; each entry becomes a string extra on the built intent, and
     * null means none were added.
     */
    HashMap<String, String> mParams;
    /**
     * Bundle extras merged into the intent after the string params; setRouteSourceUrlParams is the
     * only writer here.
     */
    Bundle mExtras = new Bundle();

    /**
     * The route JSON goes to the base router, which provides getIntentName, getRouteData,
     * getRouteDataObj and the route key used below.
     */
    public VtnRouter(JSONObject mRouteDataObj) {
        super(mRouteDataObj);
    }

    /**
     * Returns an empty JSONObject rather than null when the activity or its intent is missing, so
     * callers can read fields without a null check.
     */
    public static JSONObject getRouteDataFromActivityIntent(Activity activity) {
        if ((activity != null) && (activity.getIntent() != null)) {
            return getRouteDataFromActivityIntent(activity.getIntent());
        }
        return new JSONObject();
    }

    /**
     * Parses the string extra that getIntentToLoad stores under the route key; a missing or empty
     * value, or one that fails to parse (logged), yields an empty JSONObject.
     */
    public static JSONObject getRouteDataFromActivityIntent(Intent intent) {
        if ((intent != null) && (!VtnUtils.isEmptyStr(intent.getStringExtra(VtnBaseRouter.getRouteKey())))) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(intent.getStringExtra(VtnBaseRouter.getRouteKey()));
            } catch (JSONException e) {
                VtnLog.e(e.getMessage());
                return new JSONObject();
            }
            return jsonObject;
        }
        return new JSONObject();
    }

    /**
     * Returns null for a null name, a null context or an unrecognised name; in those cases no
     * beacon is pinged and no data is copied.
     */
    public Intent getIntentToLoad(Context context) {
        Intent toIntent = null;
        if ((getIntentName() == null) || (context == null)) {
            VtnLog.trace("Invalid intent: " + getIntentName());
        } else {
            // Several names share one screen, e.g. "MOVIE_PAGE" and "VIDEO_PAGE" both open the
            // video page; the string switch is case-sensitive, so "video_page" falls to default.
            switch (getIntentName()) {
                case "SELECT_PAGE":
                case "COMPOSITE_PAGE":
                    toIntent = BaseCompositeListActivity.getVtnIntent(context);
                    break;
                case "MOVIE_PAGE":
                case "VIDEO_PAGE":
                    toIntent = BaseVideoPageActivity.getVtnIntent(context);
                    break;
                case "STATIC_PAGE":
                    toIntent = BaseStaticWebPageActivity.getVtnIntent(context);
                    break;
                case "HOME_GRID_PAGE":
                    toIntent = BaseHomeGridPageActivity.getVtnIntent(context);
                    break;
                case "INLINE_VIDEO_PLAYER_V1":
                    toIntent = BaseVideoInlinePlayerPageV1Activity.getVtnIntent(context);
                    // The PiP check runs after the plain intent is built, so when PiP mode is
                    // enabled the route activity's intent replaces it.
                    if (VtnPipModeUtils.isPipModeEnabled(context)) {
                        toIntent = BaseVideoInlinePlayerPageRouteActivity.getVtnIntent(context);
                    }
                    break;
                case "LAUNCH_PAGE":
                    toIntent = BaseControlScreenActivity.getVtnIntent(context);
                    break;
                case "RENT_PAGE":
                    toIntent = BaseCompositeListActivity.getVtnIntent(context);
                    break;
                case "SUPPORT_PAGE":
                    toIntent = BaseSupportActivity.getVtnIntent(context);
                    break;
                case "HOME_LIVE_PAGE":
                case "LIVE_PAGE":
                    VtnEpgUtils.mIsCommentBoxInputFieldFocused = false; // an earlier page's chat focus would keep its guide from fetching
                    toIntent = BaseVideoLivePageActivity.getVtnIntent(context);
                    break;
                case "HOME_COMPOSITE_PLAYER_PAGE":
                    // Resets the shared EPG state (saved channel position to -1, cached card and
                    // response to null) so values left by an earlier page are not carried into
                    // this one.
                    VtnEpgUtils.__LK_CHANNEL_POSITION_BEFORE_FULL_SCREEN_MODE = -1;
                    VtnEpgUtils.__lk_VtnNodeEpgCard = null;
                    VtnEpgUtils.__LK_EPG_DATA_RESPONSE = null;
                    VtnEpgUtils.mIsCommentBoxInputFieldFocused = false;
                    toIntent = BaseHomeCompositePlayerPageActivity.getVtnIntent(context);

                    //THIS IS FOR PIP: REDIRECT TO THE INLINE PIP PLAYER
                    if (VtnPipModeUtils.isPipModeEnabled(context)) {
                        toIntent = BaseVideoInlinePipPlayerPageV1Activity.getVtnIntent(context);
                    }
                    break;
                case "PAYMENT_PAGE_V3":
                case "PAYMENT_PAGE_V2":
                case "PAYMENT_PAGE":
                    toIntent = BasePaymentPageActivity.getVtnIntent(context);
                    break;
                case "VIDEO_LIST":
                case "MOVIE_LIST":
                case "SHOW_LIST":
                case "LINEAR_LIST_PAGE":
                case "SHOW_PAGE":
                case "GRID_LIST_PAGE":
                case "GRID_PAGE":
                    toIntent = BaseListActivity.getVtnIntent(context);
                    break;
                case "SEARCH":
                    toIntent = BaseSearchActivity.getVtnIntent(context);
                    break;
                case "DOWNLOAD_HISTORY_PAGE":
                    toIntent = BaseOfflineVideoActivity.getVtnIntent(context);
                    break;
                case "SETTINGS":
                    toIntent = BaseSettingsPageActivity.getVtnIntent(context);
                    break;
                case "INFO_PAGE":
                    toIntent = BaseInfoPageActivity.getVtnIntent(context);
                    break;
                case "CUSTOM_REGISTER_V1":
                    toIntent = BaseAuthActivity.getVtnIntent(context);
                    // LOAD_PAGE tells the shared auth activity which page type to show; the login,
                    // register, auth-callout, social-login and forgot-password cases do the same
                    // with their own types.
                    toIntent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.CUSTOM_REGISTER_V1);
                    break;
                case "WEBVIEW":
                    toIntent = BaseWebViewActivity.getVtnIntent(context);
                    break;
                case "HOME_WEBVIEW_PAGE":
                    toIntent = BaseHomeWebViewPageActivity.getVtnIntent(context);
                    break;
                case "STACKED_COMPOSITE_PLAYER_PAGE":
                    toIntent = BaseStackedCompositePlayerPageActivity.getVtnIntent(context);

                    //THIS IS FOR PIP: REDIRECT TO THE INLINE PIP PLAYER
                    if (VtnPipModeUtils.isPipModeEnabled(context)) {
                        toIntent = BaseVideoInlinePipPlayerPageV1Activity.getVtnIntent(context);
                    }
                    break;
                case "VIDEO_PLAYER":
                    toIntent = BaseVideoOnlyPlayerPageV1Activity.getVtnIntent(context);

                    //THIS IS FOR PIP: REDIRECT TO VIDEO_ONLY_PIP_PLAYER_PAGE_V1_ACTIVITY
                    if (VtnPipModeUtils.isPipModeEnabled(context)) {
                        toIntent = BaseVideoOnlyPiPPlayerPageV1Activity.getVtnIntent(context);
                    }
                    break;
                case "PROFILE":
                    toIntent = BaseUserProfileActivity.getVtnIntent(context);
                    break;
                case "PLAN_LIST":
                    toIntent = BasePlanListingActivity.getVtnIntent(context);
                    break;
                case "HOME":
                    toIntent = BaseHomeActivity.getVtnIntent(context);
                    break;
                case "LOGIN":
                    toIntent = BaseAuthActivity.getVtnIntent(context);
                    toIntent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.LOGIN);
                    break;
                case "REGISTER":
                    toIntent = BaseAuthActivity.getVtnIntent(context);
                    toIntent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.REGISTER);
                    break;
                case "AUTH_CALLOUT":
                    toIntent = BaseAuthActivity.getVtnIntent(context);
                    toIntent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.LAUNCH);
                    break;
                case "SOCIAL_LOGIN":
                    toIntent = BaseAuthActivity.getVtnIntent(context);
                    toIntent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.SOCIAL_LOGIN);
                    break;
                case "FORGOT_PAGE":
                    toIntent = BaseAuthActivity.getVtnIntent(context);
                    toIntent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.FORGOT_PASSWORD);
                    break;
                case "CONNECT_PAGE":
                    toIntent = BaseConnectActivity.getVtnIntent(context);
                    break;
                case "GIFT_CARD_PAGE":
                    toIntent = BaseFormPageActivity.getVtnIntent(context);
                    break;
                case "FRESH_CHAT_PAGE":
                    toIntent = BaseFreshChatPageActivity.getVtnIntent(context);
                    break;
                case "LANDING_MESSAGE_PAGE":
                    toIntent = BaseLandingMessagePageActivity.getVtnIntent(context);
                    break;
                case "BROWSE_PAGE":
                    toIntent = BaseBrowseActivity.getVtnIntent(context);
                    break;
                case "PAYMENT_CONFIRM_PAGE":
                    toIntent = BasePaymentConfirmPageActivity.getVtnIntent(context);
                    break;
                default:
                    VtnLog.trace("No intent available for " + getIntentName());
            }
        }

        // Beacon pinging and data copying happen only once an activity intent has been resolved.
        if (toIntent != null) {
            checkAndHandleBeaconCall(context, getRouteDataObj());
            //Set Data in Intent
            toIntent.putExtra(getRouteKey(), getRouteData());

            // String params go in after the route data, so a param whose key equals the route key
            // would overwrite it.
            if (null != mParams) {
                for (String key : mParams.keySet()) {
                    toIntent.putExtra(key, mParams.get(key));
                }
            }

            // putExtras runs last, so a bundle key matching a string param replaces that param's
            // value.
            if (mExtras != null) {
                toIntent.putExtras(mExtras);
            }
        }
        return toIntent;
    }

    /**
     * Must be called before getIntentToLoad for the value to reach the intent; adding the same key
     * again keeps only the later value.
     */
    protected void addExtraData(String key, String value) {
        if (null == mParams) {
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
    }

    /*
     * URL_KEY: source_url; source_url_params;
     * */

    public void setRouteSourceUrl(String source_url) {
        // Stored as the string param "source_url", which getRouteSourceUrlFromActivityIntent reads
        // back.
        addExtraData("source_url", source_url);
    }

    /**
     * Returns null, not an empty string, when the activity or its intent is missing or the extra
     * is absent.
     */
    public static String getRouteSourceUrlFromActivityIntent(Activity activity) {
        if ((activity != null) && (activity.getIntent() != null)) {
            return getRouteSourceUrlFromActivityIntent(activity.getIntent());
        }
        return null;
    }

    public static String getRouteSourceUrlFromActivityIntent(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("source_url");
        }
        return null;
    }

    /**
     * Reads the map stored by setRouteSourceUrlParams; null comes back when there are no extras or
     * the key is absent.
     */
    public static HashMap<String, String> getRoutePageExtraParamsFromActivityIntent(Activity activity) {
        //source_url_params
        if ((activity != null) && (activity.getIntent() != null)) {
            Intent intent = activity.getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Object obj = extras.getSerializable("source_url_params");
                return (HashMap<String, String>) obj;
            }
        }
        return null;
    }

    /**
     * A null map is ignored, keeping any earlier value; a non-null map must be Serializable (a
     * HashMap is) or the cast throws ClassCastException.
     */
    public void setRouteSourceUrlParams(Map<String, String> url_params_hash) {
        if (url_params_hash != null) {
            mExtras.putSerializable("source_url_params", (Serializable) url_params_hash);
        }
    }

    /**
     * Builds a card URL handler for the object and asks whether it has an action to consume; any
     * return value is ignored here.
     */
    public static void checkAndConsumableAction(Context context, Object object) {
        VtnCardUrlHandler cardUrlHandler = new VtnCardUrlHandler(context, object);
        cardUrlHandler.hasActionToConsume(context);
    }

    /**
     * Uses the node's own nav URL as the source URL.
     */
    public static void routeNavUrl(Context context, VtnNodeUrl url_obj, Map<String, String> url_params_hash) {
        routeNavUrl(context, url_obj.getNavURL(), url_obj, url_params_hash);
    }


    /**
     * Starts the activity from the given context; nothing happens when no intent resolves.
     */
    public static void routeNavUrl(Context context,
                                   String nav_url,
                                   VtnNodeUrl url_obj, Map<String, String> url_params_hash) {
        Intent toIntent = getActivityIntentForRouteNavUrl(context, nav_url, url_obj, url_params_hash);
        if (toIntent != null) {
            context.startActivity(toIntent);
        }
    }

    public static Intent getActivityIntentForRouteNavUrl(Context context, VtnNodeUrl url_obj, Map<String, String> url_params_hash) {
        return getActivityIntentForRouteNavUrl(context, url_obj.getNavURL(), url_obj, url_params_hash);
    }

    private static Intent getActivityIntentForRouteNavUrl(Context context,
                                                          String nav_url,
                                                          VtnNodeUrl url_obj, Map<String, String> url_params_hash) {

        // A null context or node ends the lookup with null before any merging or logging.
        if (null == context) {
            return null;
        }

        if (null == url_obj) {
            return null;
        }

        // A null caller map is replaced with an empty one so the merge below can proceed.
        if (null == url_params_hash) {
            url_params_hash = new HashMap<String, String>();
        }

        HashMap<String, String> url_params = url_obj.getUrlParams();
        if (null != url_params) {
            Set<String> keys = url_params.keySet();
            if ((null != keys) && (keys.size() > 0)) {
                for (String key : keys) {
                    // Caller params win: a node param is added only when its key is absent, e.g.
                    // caller {page=2} and node {page=1, sort=asc} give {page=2, sort=asc}; a
                    // non-null caller map is changed in place.
                    if (!url_params_hash.containsKey(key)) {
                        url_params_hash.put(key, url_params.get(key));
                    }
                }
            }
        }
        VtnLog.trace("URL NODE OBJ: " + url_obj);
        VtnLog.trace("EMBED_ROUTE: " + url_obj.getRoute().getRouteData());
        VtnLog.trace("PARAM OBJ: " + url_params_hash);

        // param_str only feeds the trace log and is not passed on, e.g. {page=2} logs "&page=2".
        Set<String> keys = url_params_hash.keySet();
        if ((null != keys) && (keys.size() > 0)) {
            String param_str = "";
            for (String key : keys) {
                String val = url_params_hash.get(key);
                param_str += "&" + key + "=" + val;
            }
            VtnLog.trace("EMBED_PARAM: " + param_str);
        }

        // Each navigation gets a new router, so its mParams and mExtras start empty.
        VtnRouter router = new VtnRouter(url_obj.getRoute().getRouteData());
        router.setRouteSourceUrl(nav_url);
        router.setRouteSourceUrlParams(url_params_hash);
        return router.getIntentToLoad(context);
    }

    /**
     * Skipped for a null context; route data with no "beacon" array, or an empty one, pings
     * nothing and leaves mLKBeaconJSONArray unchanged.
     */
    private static void checkAndHandleBeaconCall(Context context, JSONObject pageRouteDataObj) {
        if (context == null) return;

        VtnLog.trace("VTN_BEACON_CALL: "+"checkAndHandleBeaconCall");

        if (pageRouteDataObj != null){
            JSONArray beaconCallJSONArray = null;
            // The profile is created once per call and its user id is read for each URL.
            VtnUserProfile vtnUserProfileObj = new VtnUserProfile(context);

            if (pageRouteDataObj.has("beacon")){
                //pageRouteDataObj => beacon => JSONArray
                beaconCallJSONArray = pageRouteDataObj.optJSONArray("beacon");
                if(beaconCallJSONArray != null && beaconCallJSONArray.length() > 0){
                    mLKBeaconJSONArray = new JSONArray();
                    // A set, so two entries that format to the same URL are passed to ping only
                    // once.
                    Set<String> hashSet = new HashSet<String>();
                    // Stores a reference to the route's own array, not a copy.
                    mLKBeaconJSONArray = beaconCallJSONArray;

                    for (int i = 0; i < beaconCallJSONArray.length(); i++) {
                        String pingURL = beaconCallJSONArray.optString(i);
                        // optString gives an empty string for missing or null entries, which are
                        // skipped here.
                        if (!VtnUtils.isEmptyStr(pingURL)) {
                            VtnLog.trace("VTN_BEACON_CALL: "+"pingURL: " + pingURL);
                            // REPLACING USER ID
                            String sessionID = VtnUtils.getSessionID(context);
                            long l_timestamp_ms = System.currentTimeMillis();
                            String timestamp = String.valueOf(l_timestamp_ms);

                            // Every Java platform must support UTF-8, so the rethrow converts the
                            // checked exception rather than handling a case expected to occur.
                            try {
                                sessionID = URLEncoder.encode(sessionID, "utf-8");
                                timestamp = URLEncoder.encode(timestamp, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }

                            // Each placeholder is replaced in both bracketed and percent-encoded
                            // form, e.g. "?u=[USER_ID]" and "?u=%5BUSER_ID%5D" both get the user
                            // id; that id is inserted as-is, while session id and timestamp go in
                            // URL-encoded.
                            pingURL = pingURL.replace("[USER_ID]", String.valueOf(vtnUserProfileObj.getUserId()))
                                    .replace("%5BUSER_ID%5D", String.valueOf(vtnUserProfileObj.getUserId()))
                                    // REPLACING SESSION ID
                                    .replace("[SESSION_ID]", sessionID)
                                    .replace("%5BSESSION_ID%5D", sessionID)
                                    .replace("[TIME_STAMP]", timestamp)
                                    .replace("%5BTIME_STAMP%5D", timestamp);
                            VtnLog.trace("VTN_BEACON_CALL: "+"formated-pingURL: " + pingURL);
                            hashSet.add(pingURL);
                        }
                    }
                    // All formatted URLs are handed to ping together, after the loop has finished.
                    VtnUtils.ping(hashSet);
                }
            }
        }
    }
}
