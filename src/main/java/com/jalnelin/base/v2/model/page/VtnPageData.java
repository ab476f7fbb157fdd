/*
 * Adds page-specific reads on top of the base page wrapper: a portrait background image URL, a
 * message, pagination through a next URL and its parameters, and a success URL node. Every read
 * goes through the base getData or getJSONObjectDataItem, so absent fields give empty strings,
 * empty maps or empty objects.
 */
package com.jalnelin.base.v2.model.page;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPageData extends VtnBasePageData {

  public VtnPageData(JSONObject pageDataObj) {
    super(pageDataObj);
  }

  protected JSONObject getBackgroundImageObj() {
    JSONObject backgroundImageObj = getJSONObjectDataItem("backgroundImage");
    if (backgroundImageObj == null) {
      backgroundImageObj = new JSONObject();
    }
    return backgroundImageObj;
  }

  private JSONObject getBackgroundImageDimenObj(String dimen) {
    JSONObject tempBackgrundImageObj = getBackgroundImageObj().optJSONObject(dimen);
    if (tempBackgrundImageObj == null) {
      tempBackgrundImageObj = new JSONObject();
    }
    return tempBackgrundImageObj;
  }

  /**
   * Walks data.backgroundImage["3x4"]["1024"]; a gap at any level yields an empty string rather
   * than null.
   */
  public String getPortraitBackgroundImageURL() {
    String backgroundImageURL = getBackgroundImageDimenObj("3x4").optString("1024", "");
    return backgroundImageURL;
  }

  public String getMessage() {
    return getData().optString("message", "");
  }

  public String getPaginateNextUrl() {
    return getData().optString("next_url", "");
  }

  public boolean hasNextUrlParams() {
    return getData().has("next_url_params");
  }

  /**
   * hasNextUrlParams is true even when next_url_params is a string or JSON null; optJSONObject
   * then returns null and the map stays empty. Empty keys are skipped as in the node classes.
   */
  public HashMap<String, String> getNextUrlParams() {
    HashMap<String, String> params = new HashMap<>();
    if (hasNextUrlParams()) {
      JSONObject paramsNode = getData().optJSONObject("next_url_params");
      if (paramsNode != null) {
        JSONArray keysArr = paramsNode.names();
        if (keysArr != null) {
          for (int i = 0; i < keysArr.length(); i++) {
            String key = keysArr.optString(i);
            String value = paramsNode.optString(key, "");
            if (!VtnUtils.isEmptyStr(key)) {
              params.put(key, value);
            }
          }
        }
      }
    }
    return params;
  }

  public VtnNodeUrl getSuccessURL() {
    JSONObject successURLObj = getData().optJSONObject("successURL");
    return new VtnNodeUrl(successURLObj);
  }
}
