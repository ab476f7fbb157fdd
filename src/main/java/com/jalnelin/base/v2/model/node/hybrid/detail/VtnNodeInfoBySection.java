/*
 * Reads one info section node whose JSON splits into a "data" object holding content and a "meta"
 * object holding presentation for the same parts. Text getters read data directly, meta getters
 * wrap the matching meta sub-object in a VtnNodeMetaPropertyText, and action button accessors go
 * one level deeper through "action_buttons" to its "primary" entry. Each call re-reads the JSON,
 * so nothing is cached between calls.
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;

import org.json.JSONObject;

public class VtnNodeInfoBySection extends VtnBaseNode {

  public VtnNodeInfoBySection(JSONObject obj) {
    super(obj);
  }

  public String getTitle() {
    JSONObject data = getJSONObject(getObj(), "data");
    return data.optString("title", "");
  }

  public String getDescription() {
    JSONObject data = getJSONObject(getObj(), "data");
    return data.optString("description", "");
  }

  public VtnNodeMetaPropertyText metaTitle() {
    JSONObject m = getJSONObject(getObj(), "meta");
    // optJSONObject yields null when "title" is missing or not an object, and that null is handed
    // to the wrapper as is.
    JSONObject obj = m.optJSONObject("title");
    return new VtnNodeMetaPropertyText(obj);
  }

  public VtnNodeMetaPropertyText metaDescription() {
    JSONObject m = getJSONObject(getObj(), "meta");
    JSONObject obj = m.optJSONObject("description");
    return new VtnNodeMetaPropertyText(obj);
  }

  private JSONObject getActionButtons() {
    JSONObject data = getJSONObject(getObj(), "data");
    JSONObject action_buttons = data.optJSONObject("action_buttons");
    // Falling back to an empty object lets getActionButtonPrimary call optJSONObject without a
    // null check.
    return (action_buttons != null) ? action_buttons : new JSONObject();
  }

  public VtnNodeActionButton getActionButtonPrimary() {
    JSONObject action_buttons = getActionButtons();
    return new VtnNodeActionButton(action_buttons.optJSONObject("primary"));
  }

  public JSONObject metaActionButton() {
    JSONObject m = getJSONObject(getObj(), "meta");
    JSONObject action_buttons = m.optJSONObject("action_buttons");
    return (action_buttons != null) ? action_buttons : new JSONObject();
  }

  public VtnNodeMetaPropertyText metaActionButtonPrimary() {
    JSONObject action_button = metaActionButton();
    return new VtnNodeMetaPropertyText(action_button.optJSONObject("primary"));
  }
}
