/*
 * Typed view of an accordion card: title and description come from "data", the icon and primary
 * action from nested data objects, and the active flag from "meta", defaulting to false.
 */
package com.jalnelin.base.v2.model.data.accordion;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.hybrid.data.icon.VtnNodeIconDataPropertyValue;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnAccordionCardData extends VtnCardData {
  public VtnAccordionCardData(JSONObject obj) {
    super(obj);
  }

  @Override
  protected String getTitleKey() {
    return "title";
  }

  public String getDescription() {
    return getData().optString("description", "");
  }

  public VtnNodeIconDataPropertyValue icon() {
    return new VtnNodeIconDataPropertyValue(getJSONObjectDataItem("icon"));
  }

  private JSONObject getActions() {
    return getJSONObjectDataItem("actions");
  }

  public VtnNodeUrl getActionPrimary() {
    JSONObject obj = getActions();
    // A "primary" that is missing or not an object gives null here, which is passed on to
    // VtnNodeUrl as is.
    obj = obj.optJSONObject("primary");
    return new VtnNodeUrl(obj);
  }

  public boolean isActive() {
    return getMeta().optBoolean("isActive", false);
  }
}
