/*
 * Base for widgets parsed from a JSON object with "type", "data", "meta" and "layout" members. The
 * readers go through getData or getMeta and the lookup helpers, which turn a null widget, a
 * missing key or a member of the wrong JSON type into an empty string, object or array.
 * Higher-level accessors wrap sub-objects in node classes such as labels, action buttons, URLs and
 * no-data cards. Only labels() caches its result; every other accessor re-reads the JSON on each
 * call. Subclasses choose which data key holds the paging URL by overriding getNextUrlKey.
 */
package com.jalnelin.base.v2.model.widget;

import com.jalnelin.base.v2.model.data.misc.VtnNoDataCard;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseWidget extends VtnApiKey {

  /**
   * May be null. getWidgetJSONObject returns it unchanged, while the other readers treat null as
   * an empty widget.
   */
  private final JSONObject mWidget;
  /**
   * Set by labels() on its first call and returned on every later call.
   */
  private VtnNodeLabel mLabelInstance;

  public VtnBaseWidget(JSONObject widget) {
    mWidget = widget;
  }

  public final JSONObject getWidgetJSONObject() {
    return mWidget;
  }

  public String getType() {
    return (mWidget != null) ? mWidget.optString("type", "") : "";
  }

  public JSONObject getData() {
    // The empty objects returned for a null widget or a missing member are new each time and not
    // attached to mWidget, so writes into them are lost.
    JSONObject data = (mWidget != null) ? mWidget.optJSONObject("data") : new JSONObject();
    return (data != null) ? data : new JSONObject();
  }

  public JSONObject getMeta() {
    JSONObject meta = (mWidget != null) ? mWidget.optJSONObject("meta") : new JSONObject();
    return (meta != null) ? meta : new JSONObject();
  }

  public int getLayout() {
    // A null widget or a missing or non-numeric "layout" gives 0.
    return (mWidget != null) ? mWidget.optInt("layout", 0) : 0;
  }

  private JSONArray getJSONArray(JSONObject parent, String key) {
    parent = (parent != null) ? parent : new JSONObject();
    JSONArray child = (key != null) ? parent.optJSONArray(key) : null;
    return (child != null) ? child : new JSONArray();
  }

  public JSONObject getJSONObject(JSONObject parent, String key) {
    parent = (parent != null) ? parent : new JSONObject();
    JSONObject child = (key != null) ? parent.optJSONObject(key) : null;
    return (child != null) ? child : new JSONObject();
  }

  public JSONArray getJSONArrayDataItem(String key) {
    JSONArray array = getJSONArray(getData(), key);
    return (array != null) ? array : new JSONArray();
  }

  public JSONObject getJSONObjectDataItem(String key) {
    JSONObject obj = getJSONObject(getData(), key);
    return (obj != null) ? obj : new JSONObject();
  }

  public JSONObject getJSONObjectMetaItem(String key) {
    // Returns an empty object for a missing key, so calls such as optJSONObject can be chained on
    // the result without null checks.
    return getJSONObject(getMeta(), key);
  }

  protected String getUrlOfType(String dataKey, String type, String default_url) {
    if (type == null) {
      return default_url;
    }
    if (dataKey == null) {
      return default_url;
    }
    // The item's "type" must equal the requested type exactly. Otherwise, or when the item has no
    // "url", default_url is returned.
    return type.equals(getJSONObjectDataItem(dataKey).optString("type"))
        ? getJSONObjectDataItem(dataKey).optString("url", default_url)
        : default_url;
  }

  public boolean hasCards() {
    // has() checks only that the key is present, so a "cards" member that is not an array still
    // gives true here while getCards returns an empty array.
    return getData().has("cards");
  }

  public boolean hasItems() {
    return getData().has("items");
  }

  public JSONArray getItems() {
    return getJSONArrayDataItem("items");
  }

  public JSONArray getCards() {
    return getJSONArrayDataItem("cards");
  }

  public boolean hasWidgets() {
    return getData().has("widgets");
  }

  public JSONArray getWidgets() {
    return getJSONArrayDataItem("widgets");
  }

  public JSONArray getTabs() {
    return getJSONArrayDataItem("tabs");
  }

  public JSONObject getFilterWidget() {
    return getJSONObject(getData(), "filter_widget");
  }

  public String getTitle() {
    return getData().optString("title", "");
  }

  public String getMessage() {
    return getData().optString("message", "");
  }

  public VtnNodeMetaPropertyText metaTitle() {
    return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("title"));
  }

  public String getOverLine() {
    return getData().optString("overline", "");
  }

  public String getDescription() {
    return getData().optString("description", "");
  }

  public String getSubTitle() {
    return getData().optString("sub_title", "");
  }

  private JSONObject getNextUrlObj() {
    return getJSONObjectDataItem(getNextUrlKey());
  }

  private String getNextUrlType() {
    return getNextUrlObj().optString("type", "");
  }

  public String getNextUrl() {
    // Example: data {"next_url":{"type":"DataURL","url":"p2"}} gives "p2". Any other type, or no
    // such object, gives "".
    return "DataURL".equals(getNextUrlType()) ? getNextUrlObj().optString("url", "") : "";
  }

  public boolean isWidgetTitleClickableYN() {
    return getMeta().optBoolean("isWidgetTitleClickableYN", false);
  }

  private JSONObject getActions() {
    return getJSONObjectDataItem("actions");
  }

  public VtnNodeUrl getPrimaryAction() {
    // optJSONObject gives null when "primary" is absent or not an object, so VtnNodeUrl receives
    // null in that case. The button and meta wrappers below pass their values the same way.
    return new VtnNodeUrl(getActions().optJSONObject("primary"));
  }

  private JSONObject getActionButtons() {
    return getJSONObjectDataItem("action_buttons");
  }

  public VtnNodeActionButton getPrimaryActionButton() {
    return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
  }

  public VtnNodeActionButton getSecondaryActionButton() {
    return new VtnNodeActionButton(getActionButtons().optJSONObject("secondary"));
  }

  private JSONObject getMetaActionButtons() {
    return getJSONObjectMetaItem("action_buttons");
  }

  public VtnNodeMetaPropertyText metaPrimaryActionButton() {
    return new VtnNodeMetaPropertyText(getMetaActionButtons().optJSONObject("primary"));
  }

  private JSONObject getMetaActions() {
    return getJSONObjectMetaItem("actions");
  }

  public VtnNodeMetaPropertyText metaPrimaryActions() {
    return new VtnNodeMetaPropertyText(getMetaActions().optJSONObject("primary"));
  }

  public VtnNodeMetaPropertyText metaSecondaryActionButton() {
    return new VtnNodeMetaPropertyText(getMetaActionButtons().optJSONObject("secondary"));
  }

  public boolean hasNoDataCard() {
    return getData().has("no_data");
  }

  public VtnNoDataCard getNoDataCard() {
    return new VtnNoDataCard(getJSONObjectDataItem("no_data"));
  }

  public VtnNodeLabel labels() {
    if (mLabelInstance == null) {
      mLabelInstance = new VtnNodeLabel(getJSONObjectDataItem("labels"));
    }
    return mLabelInstance;
  }

  protected static JSONObject getWidgetThumbnailObj(
      VtnBaseWidget widget, String dataKey, String thumbObjKey) {
    JSONObject thumbObj = null;
    try {
      // Catches the exception raised when the widget argument is null; a missing item yields the
      // empty object instead.
      thumbObj = widget.getJSONObjectDataItem(dataKey).optJSONObject(thumbObjKey);
    } catch (NullPointerException e) {
      // NOP
    }
    return (thumbObj != null) ? thumbObj : new JSONObject();
  }

  /**
   * getNextUrl reads its paging object from whatever data key this returns.
   */
  protected String getNextUrlKey() {
    return "next_url";
  }
}
