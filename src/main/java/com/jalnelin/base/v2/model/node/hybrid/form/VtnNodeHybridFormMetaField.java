/*
 * Reads the meta half of a form field: flags for showing, editing, required input, help text,
 * disabled year selection, an "others" text area and mobile or email auth, the id of the "others"
 * choice, and two icons. Every flag defaults to false when absent, so an empty meta object reports
 * all of them as false.
 */
package com.jalnelin.base.v2.model.node.hybrid.form;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.hybrid.meta.icon.VtnNodeMetaPropertyIcon;

import org.json.JSONObject;

public class VtnNodeHybridFormMetaField extends VtnBaseNode {

  public VtnNodeHybridFormMetaField(JSONObject obj) {
    super(obj);
  }

  public boolean canShow() {
    return getObj().optBoolean("canShow", false);
  }

  public boolean canEdit() {
    return getObj().optBoolean("canEdit", false);
  }

  public boolean canMobileAuth() {
    // The flag comes from the key "mobile", not from a key named like the method.
    return getObj().optBoolean("mobile", false);
  }

  public boolean canEmailAuth() {
    return getObj().optBoolean("email", false);
  }

  public boolean canDisableYearSelection() {
    return getObj().optBoolean("disableYearSelection", false);
  }

  public boolean enableOthersTextArea() {
    return getObj().optBoolean("enableOthersTextArea", false);
  }

  public String othersId() {
    return getObj().optString("othersId", "");
  }

  public boolean isRequired() {
    return getObj().optBoolean("required", false);
  }

  public boolean canShowHelpText() {
    return getObj().optBoolean("showHelpText", false);
  }

  public VtnNodeMetaPropertyIcon icon() {
    return new VtnNodeMetaPropertyIcon(getObj().optJSONObject("icon"));
  }

  public VtnNodeMetaPropertyIcon navIcon() {
    return new VtnNodeMetaPropertyIcon(getObj().optJSONObject("nav_icon"));
  }
}
