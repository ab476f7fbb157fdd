/*
 * Reports player events by filling a URL template with event name, message and error code, then
 * sending it as a GET through the shared Volley request queue. Config JSON sets the template via
 * parseTrackingUrls and turns sending on via parseTrackingEnabled. trackMediaStart and
 * trackPlaylistLoaded are fixed events with code "0". trackEvent drops an event whose non-zero
 * code equals the last code seen, and builds the URL. sendPing does nothing while tracking is off
 * or the URL is empty.
 */
package tracking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ads.vast.Utils;
import logging.Logger;
import network.RequestQueueHolder;
import qoe.BaseTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerEventTracker extends BaseTracker {

  /**
   * Template with [EVENT], [MESSAGE] and [ERROR_CODE] placeholders, replaced by trackEvent.
   */
  public static String trackingUrlTemplate = "";
  /**
   * Off by default, so pings are dropped until parseTrackingEnabled reads a true value.
   */
  private static boolean trackingEnabled = false;
  public static boolean debugLoggingEnabled = true;
  public static String eventKey = "event";
  public static String messageKey = "message";
  public static String errorCodeKey = "error_code";
  /**
   * Code of the last event that passed the repeat check in trackEvent.
   */
  public static String lastErrorCode = "";

  public static void trackMediaStart(Context context) {
    if (context == null) return;

    HashMap<String, String> eventConstants = new HashMap<>();
    eventConstants.put(eventKey, "Media");
    eventConstants.put(messageKey, "Media start");
    eventConstants.put(errorCodeKey, "0");
    trackEvent(context, eventConstants);
  }

  public static void sendPing(Context context, String pingUrl) {

    debugLog("DEBUG: PlayerEventTrackingEnabled: " + trackingEnabled);
    if (!trackingEnabled) return;
    debugLog("DEBUG: PlayerEventTracking Ping >>> " + pingUrl);

    // An empty template, which is the default, yields an empty URL, so nothing is queued.
    if (Utils.isNullOrEmpty(pingUrl)) return;
    StringRequest stringRequest = new StringRequest(
        Request.Method.GET,
        pingUrl,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            debugLog("DEBUG: PlayerEventTracking >>> SUCCESS");
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            debugLog("DEBUG: PlayerEventTracking >>> ERROR");
          }
        }) {

      @Override
      protected Map<String, String> getParams() {
        // Returns an empty parameter map.
        return new HashMap<>();
      }

      @Override
      public String getBodyContentType() {
        return "application/json";
      }
    };

    // Lets Volley keep the response in its cache.
    stringRequest.setShouldCache(true);
    RequestQueueHolder.getInstance(context).add(stringRequest);
  }

  public PlayerEventTracker() {}

  public static void trackPlaylistLoaded(Context context) {
    if (context == null) return;

    HashMap<String, String> eventConstants = new HashMap<>();
    eventConstants.put(eventKey, "Playlist");
    eventConstants.put(messageKey, "Playlist loaded");
    eventConstants.put(errorCodeKey, "0");
    trackEvent(context, eventConstants);
  }

  public static void trackEvent(Context context, HashMap<String, String> eventConstants) {
    if (context == null) return;
    if (eventConstants == null) return;

    // Skip events that repeat the last reported error code; code "0" (no error) is never skipped
    if (!"0".equals(eventConstants.get(errorCodeKey)) && lastErrorCode.equals(eventConstants.get(errorCodeKey))) {
      debugLog("DEBUG: Same error code");
      return;
    }
    // This is stored before sending, so a repeat is skipped even when the ping is disabled or
    // fails.
    lastErrorCode = eventConstants.get(errorCodeKey);

    String pingUrl = trackingUrlTemplate;
    String eventConstant = eventConstants.get(eventKey);
    String eventMessage = eventConstants.get(messageKey);
    String eventErrorCode = eventConstants.get(errorCodeKey);

    try {
      // Only event and message are form-encoded, so "Media start" becomes "Media+start". The error
      // code is inserted as given.
      eventConstant = URLEncoder.encode(eventConstant, "utf-8");
      eventMessage = URLEncoder.encode(eventMessage, "utf-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }

    // String.replace substitutes every occurrence of each placeholder, not just the first.
    pingUrl =
        pingUrl
            .replace("[EVENT]", eventConstant)
            .replace("[MESSAGE]", eventMessage)
            .replace("[ERROR_CODE]", eventErrorCode);

    debugLog("DEBUG: pingURL: " + pingUrl);

    sendPing(context, pingUrl);
  }

  public static void debugLog(String message) {
    if (!debugLoggingEnabled) {
      return;
    }
    Logger.debug(message);
  }

  public static void parseTrackingUrls(JSONObject configObj) {
    if (configObj == null) return;
    String key = "";

    key = "playerTrackingURL";
    if (configObj.has(key)) {
      JSONArray playerTrackingURL = configObj.optJSONArray("playerTrackingURL");
      if (playerTrackingURL != null) {
        // Each element overwrites the template, so the last entry wins: ["a", "b"] leaves "b".
        for (int i = 0; i < playerTrackingURL.length(); i++) {
          trackingUrlTemplate = playerTrackingURL.optString(i);
          debugLog("DEBUG: mPlayerTrackingURL: " + trackingUrlTemplate);
        }
      }
    }
  }

  public static void parseTrackingEnabled(JSONObject configObj) {
    if (configObj == null) return;
    String key = "";

    key = "playerEventTrackingEnabled";
    if (configObj.has(key)) {
      // A key whose value is not a boolean reads as false, which disables tracking.
      trackingEnabled = configObj.optBoolean("playerEventTrackingEnabled", false);
      debugLog("DEBUG: mPlayerEventTrackingEnabled: " + trackingEnabled);
    }
  }
}
