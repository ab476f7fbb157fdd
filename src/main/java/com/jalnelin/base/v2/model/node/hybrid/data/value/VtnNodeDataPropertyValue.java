/*
 * Reads a property value node's display fields from its JSON, returning an empty string for any
 * missing "formatted_text" or "label" key.
 */
package com.jalnelin.base.v2.model.node.hybrid.data.value;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeDataPropertyValue extends VtnBaseNode {

  public VtnNodeDataPropertyValue(JSONObject obj) {
    super(obj);
  }

  public String getFormattedText() {
    return getObj().optString("formatted_text", "");
  }

  public String getLabel() {
    return getObj().optString("label", "");
  }
}
