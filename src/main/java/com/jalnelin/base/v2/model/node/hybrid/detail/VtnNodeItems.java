/*
 * Reads one article-like item from its JSON: title, link, image, description and both raw and
 * formatted dates as strings, plus an optional "youtube" object carrying iframe HTML and a show
 * flag. The video getters all go through getYouTubeObj, so a missing or non-object "youtube" value
 * yields "" and false.
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeItems extends VtnBaseNode {

  protected static String __KEY_ARTICLE_IMAGE = "article_image";
  protected static String __KEY_FORMATTED_DATE = "formatted_date";
  protected static String __KEY_PUB_DATE = "pubDate";
  protected static String __KEY_YOUTUBE = "youtube";
  protected static String __KEY_IFRAME_HTML = "iframe_html";

  public VtnNodeItems(JSONObject obj) {
    super(obj);
  }

  public String getTitle() {
    return getObj().optString("title", "");
  }

  public String getLink() {
    return getObj().optString("link", "");
  }

  public String getArticleImage() {
    return getObj().optString(__KEY_ARTICLE_IMAGE, "");
  }

  public String getDescription() {
    return getObj().optString("description", "");
  }

  public String getPubDate() {
    return getObj().optString(__KEY_PUB_DATE, "");
  }

  public String getFormattedDate() {
    return getObj().optString(__KEY_FORMATTED_DATE, "");
  }

  public boolean hasYouTubeObj() {
    // True whenever the key exists, even if its value is not an object, in which case
    // getYouTubeObj still returns null.
    return getObj().has(__KEY_YOUTUBE);
  }

  public JSONObject getYouTubeObj() {
    return (hasYouTubeObj()) ? getObj().optJSONObject(__KEY_YOUTUBE) : null;
  }

  public String getIFrameHtml() {
    return (getYouTubeObj() != null) ? getYouTubeObj().optString(__KEY_IFRAME_HTML, "") : "";
  }

  public boolean canShow() {
    return (getYouTubeObj() != null) ? getYouTubeObj().optBoolean("canShow", false) : false;
  }
}
