/*
 * Wraps a button node for adding an item to a watchlist: a DataURL-typed url to call, a label, and
 * the request parameters from "url_params" as a string map. The data URL is read through the base
 * node's getUrlOfType, with "DataURL" as the required type and an empty default.
 */
package com.jalnelin.base.v2.model.node.watchlist;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeAddToWatchlistButton extends VtnBaseNode {

  public VtnNodeAddToWatchlistButton(JSONObject addToWatchlistButtonObj) {
    super(addToWatchlistButtonObj);
  }

  public String getDataURL() {
    return getUrlOfType("url", "DataURL", "");
  }

  public String getLabel() {
    String label = getObj().optString("label", "");
    return label;
  }

  /**
   * Keys that VtnUtils.isEmptyStr rejects are skipped, and a null key list from names(), as for an
   * empty object, leaves the map empty.
   */
  public HashMap<String, String> getUrlParams() {
    HashMap<String, String> params = new HashMap<>();
    JSONObject paramsNode = getJSONObject(getObj(), "url_params");
    if (paramsNode != null) {
      JSONArray keysArr = paramsNode.names();
      if (keysArr != null) {
        for (int i = 0; i < keysArr.length(); i++) {
          String key = keysArr.optString(i);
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
