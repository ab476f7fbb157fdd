/*
 * Reads a person entry for a section: a title, a square poster URL and a primary action link. The
 * poster lookup walks "thumbnails", then the ratio key, then a width key, swapping each missing
 * object for an empty one.
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodePersonBySection extends VtnBaseNode {

  public VtnNodePersonBySection(JSONObject obj) {
    super(obj);
  }

  public String getTitle() {
    return getObj().optString("title", "");
  }

  private JSONObject getPosterObj() {
    JSONObject obj = getObj().optJSONObject(getThumbKey());
    return (obj != null) ? obj : new JSONObject();
  }

  private final JSONObject getPosterDimenObj(String key) {
    JSONObject obj = getPosterObj().optJSONObject(key);
    return (obj != null) ? obj : new JSONObject();
  }

  public String getPosterURL_r1x1() {
    // For {"thumbnails":{"1x1":{"640":"p.jpg"}}} this gives "p.jpg"; a missing level at any step
    // gives "".
    return getPosterDimenObj("1x1").optString("640", "");
  }

  public boolean hasActions() {
    return getObj().has("actions");
  }

  private JSONObject getActions() {
    return getObj().optJSONObject("actions");
  }

  public VtnNodeUrl getActionButtonPrimary() {
    // getActions returns null when "actions" is missing or not an object, so this needs "actions"
    // to hold an object.
    return new VtnNodeUrl(getActions().optJSONObject("primary"));
  }

  private String getThumbKey() {
    return "thumbnails";
  }
}
