/*
 * Wraps one URL descriptor from a JSON response, where the "type" field decides how the shared
 * "url" field is read: the NavURL, DataURL and ExtNavURL getters each return the url only when the
 * type matches exactly, and an empty string otherwise. It also exposes an optional route, primary
 * and fallback action intents, a browser flag and a flat map of URL parameters.
 */
package com.jalnelin.base.v2.model.node.url;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeUrl extends VtnBaseNode {

  public VtnNodeUrl(JSONObject urlObj) {
    super(urlObj);
  }

  @Override
  public String toString() {
    String dataToPrint = String.valueOf(getObj());
    dataToPrint = "VtnNodeUrl: " + dataToPrint;
    return dataToPrint;
  }

  public String getLabel() {
    String label = getObj().optString("label", "");
    return label;
  }

  public String getType() {
    String type = getObj().optString("type", "");
    return type;
  }

  public boolean isNavUrl() {
    String type = getType();
    return "NavURL".equals(type);
  }

  /**
   * The type check is case-sensitive, so a type of "navurl" yields an empty string even when "url"
   * is set.
   */
  public String getNavURL() {
    String navUrl = "";
    if (isNavUrl()) {
      navUrl = getObj().optString("url", "");
    }
    return navUrl;
  }

  public boolean isDataUrl() {
    String type = getType();
    return "DataURL".equals(type);
  }

  public String getDataURL() {
    String dataUrl = "";
    if (isDataUrl()) {
      dataUrl = getObj().optString("url", "");
    }
    return dataUrl;
  }

  public boolean hasRoute() {
    return getObj().has("route");
  }

  /**
   * hasRoute only checks that the key is present; when "route" is absent or not an object,
   * optJSONObject gives null and that null is passed to the route wrapper.
   */
  public VtnNodeRoute getRoute() {
    JSONObject routeObj = getObj().optJSONObject("route");
    return new VtnNodeRoute(routeObj);
  }

  public boolean isExtNavURL() {
    String type = getType();
    return "ExtNavURL".equals(type);
  }

  public String getExtNavURL() {
    String extNavUrl = "";
    if (isExtNavURL()) {
      extNavUrl = getObj().optString("url", "");
    }
    return extNavUrl;
  }

  public boolean canOpenInBrowserYN() {
    return getObj().optBoolean("canOpenInBrowserYN", false);
  }

  public boolean hasActionIntentObj() {
    return getObj().has("action_intent");
  }

  public JSONObject getActionIntentObj() {
    return getObj().optJSONObject("action_intent");
  }

  /**
   * Returns empty when "action_intent" is missing, or when it holds a non-object such as a string
   * or JSON null, because has() is true for those but optJSONObject returns null.
   */
  public String getActionIntentName() {
    String intent = "";
    if (hasActionIntentObj() && getActionIntentObj() != null) {
      intent = getActionIntentObj().optString("name", "");
    }
    return intent;
  }

  public boolean hasActionFallbackIntentObj() {
    return getObj().has("action_fallback_intent");
  }

  public JSONObject getActionFallbackIntentObj() {
    return getObj().optJSONObject("action_fallback_intent");
  }

  public String getActionFallbackIntentName() {
    String intent = "";
    if (hasActionFallbackIntentObj() && getActionFallbackIntentObj() != null) {
      intent = getActionFallbackIntentObj().optString("name", "");
    }
    return intent;
  }

  /**
   * Copies each name in url_params with its value as text, dropping names that VtnUtils.isEmptyStr
   * rejects; no params object, or one with no names (names() then gives null), leaves the map
   * empty.
   */
  public HashMap<String, String> getUrlParams() {
    HashMap<String, String> params = new HashMap<>();
    JSONObject paramsNode = getJSONObject(getObj(), "url_params");
    if (paramsNode != null) {
      JSONArray keysArr = paramsNode.names();
      if (keysArr != null) {
        for (int i = 0; i < keysArr.length(); i++) {
          String key = keysArr.optString(i);
          // optString turns non-string values into text, so {"page": 2} maps "page" to "2".
          String value = paramsNode.optString(key, "");
          if (!VtnUtils.isEmptyStr(key)) {
            params.put(key, value);
          }
        }
      }
    }
    return params;
  }
}
