/*
 * Typed view of one channel EPG entry whose title lives under "epg_name"; start and end are
 * returned as raw strings without parsing, and the state flags come from "meta".
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;

import org.json.JSONObject;

public class VtnChannelEpgCardData extends VtnCardData {
  public VtnChannelEpgCardData(JSONObject obj) {
    super(obj);
  }

  @Override
  protected String getTitleKey() {
    return "epg_name";
  }

  public String getStart() {
    return getData().optString("start", "");
  }

  public String getEnd() {
    return getData().optString("end", "");
  }

  private JSONObject getActionButtons() {
    return getJSONObjectDataItem("action_buttons");
  }

  public VtnNodeActionButton getPrimaryActionButton() {
    JSONObject obj = getActionButtons();
    // A missing "primary" button yields null, which goes to VtnNodeActionButton unchanged.
    obj = obj.optJSONObject("primary");
    return new VtnNodeActionButton(obj);
  }

  public boolean isActiveYN() {
    // Both flags default to false when "meta" or the key is absent.
    return getMeta().optBoolean("isActiveYN", false);
  }

  public boolean isUpNextYN() {
    return getMeta().optBoolean("isUpNextYN", false);
  }
}
