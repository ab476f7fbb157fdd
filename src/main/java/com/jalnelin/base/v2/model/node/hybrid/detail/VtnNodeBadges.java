/*
 * Exposes a badge label taken from the node's nested "data" object, falling back to an empty
 * string when "label" is absent there.
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeBadges extends VtnBaseNode {

  public VtnNodeBadges(JSONObject obj) {
    super(obj);
  }

  public String getLabel() {
    JSONObject data = getJSONObject(getObj(), "data");
    return data.optString("label", "");
  }
}
