/*
 * Wraps a whole page response and gives null-free access to its parts: the top-level "type" that
 * decides success or error, the "data" object holding widgets, title and other items, and the
 * "meta" object with flags. A null response becomes an empty object, and each getter replaces a
 * missing or wrongly typed part with an empty JSONObject or JSONArray, so callers can chain reads
 * without null checks.
 */
package com.jalnelin.base.v2.model.page;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBasePageData extends VtnApiKey {

  private final JSONObject mObj;

  /**
   * Keeps the given reference, so later changes to that object are seen by every getter.
   */
  public VtnBasePageData(JSONObject pageDataObj) {
    if (pageDataObj == null) {
      mObj = new JSONObject();
    } else {
      mObj = pageDataObj;
    }
  }

  public final JSONObject getPageDataJSONObject() {
    return mObj;
  }

  public String getType() {
    String type = "";
    if (mObj != null) {
      type = mObj.optString("type", "");
    }
    return type;
  }

  public JSONObject getData() {
    JSONObject data = null;
    if (mObj != null) {
      data = mObj.optJSONObject("data");
    } else {
      data = new JSONObject();
    }
    if (data == null) {
      data = new JSONObject();
    }
    return data;
  }

  protected JSONObject getMeta() {
    JSONObject meta = null;
    if (mObj != null) {
      meta = mObj.optJSONObject("meta");
    } else {
      meta = new JSONObject();
    }
    if (meta == null) {
      meta = new JSONObject();
    }
    return meta;
  }

  private JSONArray getJSONArray(JSONObject data, String key) {
    if (data == null) {
      data = new JSONObject();
    }

    JSONArray jsonArray = null;
    if (key != null) {
      jsonArray = data.optJSONArray(key);
    }

    if (jsonArray == null) {
      jsonArray = new JSONArray();
    }

    return jsonArray;
  }

  /**
   * A fresh empty object returned here is not attached to data, so writing into it does not change
   * the response.
   */
  private JSONObject getJSONObject(JSONObject data, String key) {
    if (data == null) {
      data = new JSONObject();
    }

    JSONObject jsonObj = null;
    if (key != null) {
      jsonObj = data.optJSONObject(key);
    }

    if (jsonObj == null) {
      jsonObj = new JSONObject();
    }

    return jsonObj;
  }

  public JSONArray getJSONArrayDataItem(String key) {
    JSONArray jsonArray = getJSONArray(getData(), key);
    if (jsonArray == null) {
      jsonArray = new JSONArray();
    }
    return jsonArray;
  }

  public JSONObject getJSONObjectDataItem(String key) {
    JSONObject jsonObj = getJSONObject(getData(), key);
    if (jsonObj == null) {
      jsonObj = new JSONObject();
    }
    return jsonObj;
  }

  /**
   * The match ignores case, so "SUCCESS" and "success" both count; a type that is neither makes
   * both checks false.
   */
  public boolean isSuccessResponse() {
    return "Success".equalsIgnoreCase(getType());
  }

  public boolean isErrorResponse() {
    return "Error".equalsIgnoreCase(getType());
  }

  public JSONArray getWidgets() {
    return getJSONArrayDataItem("widgets");
  }

  public JSONObject getWidget() {
    return getJSONObjectDataItem("widget");
  }

  public String getTitle() {
    return getData().optString("title", "");
  }

  /**
   * Read from meta, not data; a missing flag, or one that is neither a boolean nor "true"/"false"
   * text, gives false.
   */
  public boolean skipResponseCachingYN() {
    return getMeta().optBoolean("skipResponseCachingYN", false);
  }
}
