/*
 * Exposes a trailer's label, video id, key and name as strings, and whether playback may resume,
 * which is false unless "resume_video" is true.
 */
package com.jalnelin.base.v2.model.node.hybrid.detail;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeTrailer extends VtnBaseNode {

  protected static String __KEY_RESUME_VIDEO = "resume_video";

  public VtnNodeTrailer(JSONObject obj) {
    super(obj);
  }

  public String getLabel() {
    return getObj().optString("label", "");
  }

  public String getVideoId() {
    return getObj().optString("video_id", "");
  }

  public String getVideoKey() {
    return getObj().optString("video_key", "");
  }

  public String getVideoTitle() {
    return getObj().optString("video_name", "");
  }

  public boolean canResumeVideo() {
    // optBoolean also accepts the strings "true" and "false", ignoring case; any other value gives
    // false.
    return getObj().optBoolean(__KEY_RESUME_VIDEO, false);
  }
}
