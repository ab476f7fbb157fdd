/*
 * Holds one selectable form option as a label and value, each an empty string when its key is
 * missing.
 */
package com.jalnelin.base.v2.model.node.hybrid.form;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeOption extends VtnBaseNode {

  public VtnNodeOption(JSONObject obj) {
    super(obj);
  }

  public String getLabel() {
    return getObj().optString("label", "");
  }

  public String getValue() {
    return getObj().optString("value", "");
  }
}
