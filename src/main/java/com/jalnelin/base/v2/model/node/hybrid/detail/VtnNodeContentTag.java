/*
 * Wraps a content tag's JSON as a label and value pair; each getter reads one top-level key and
 * yields an empty string when it is missing.
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeContentTag extends VtnBaseNode {

  public VtnNodeContentTag(JSONObject obj) {
    super(obj);
  }

  public String getLabel() {
    return getObj().optString("label", "");
  }

  public String getValue() {
    return getObj().optString("value", "");
  }
}
