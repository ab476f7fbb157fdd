/*
 * Wraps one screen-node JSON object and reads its "type" and its "data" member with fallbacks for
 * null input. Callers get empty strings or empty objects rather than null. getUrlOfType returns a
 * nested data item's "url" only when that item's "type" matches the requested one.
 */
package com.jalnelin.base.v2.model.screenNode;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

public abstract class VtnBaseScreenNode extends VtnApiKey {

  private final JSONObject mObj;

  public VtnBaseScreenNode(JSONObject obj) {
    mObj = obj;
  }

  public String getType() {
    return (mObj != null) ? mObj.optString("type", "") : "";
  }

  protected JSONObject getData() {
    // A null node and a missing or non-object "data" member both yield a new empty object. That
    // object is not attached to the node, so writing into it does not change mObj.
    JSONObject data = (mObj != null) ? mObj.optJSONObject("data") : new JSONObject();
    return (data != null) ? data : new JSONObject();
  }

  private JSONObject getJSONObject(JSONObject parent, String key) {
    parent = (parent != null) ? parent : new JSONObject();
    JSONObject child = (key != null) ? parent.optJSONObject(key) : null;
    return (child != null) ? child : new JSONObject();
  }

  public JSONObject getJSONObjectDataItem(String key) {
    JSONObject obj = getJSONObject(getData(), key);
    return (obj != null) ? obj : new JSONObject();
  }

  protected String getUrlOfType(String dataKey, String type, String default_url) {
    if (type == null) {
      return default_url;
    }
    if (dataKey == null) {
      return default_url;
    }
    // Example: data {"link":{"type":"web","url":"u"}} with dataKey "link" and type "web" gives
    // "u". Type "app" gives default_url.
    return type.equals(getJSONObjectDataItem(dataKey).optString("type"))
        ? getJSONObjectDataItem(dataKey).optString("url", default_url)
        : default_url;
  }
}
