/*
 * Reads a timer node: its starting value as a string and a primary action link found under
 * "actions".
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeTimer extends VtnBaseNode {

  protected static String __KEY_START_VALUE = "start_value";

  public VtnNodeTimer(JSONObject obj) {
    super(obj);
  }

  public String getStartValue() {
    // optString turns a numeric start_value into its text form, so 90 comes back as "90".
    return getObj().optString(__KEY_START_VALUE, "");
  }

  private JSONObject getActions() {
    return getJSONObject(getObj(), "actions");
  }

  public VtnNodeUrl getPrimaryAction() {
    return new VtnNodeUrl(getActions().optJSONObject("primary"));
  }
}
