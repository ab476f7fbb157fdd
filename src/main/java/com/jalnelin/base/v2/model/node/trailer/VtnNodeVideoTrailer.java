/*
 * Wraps one video trailer JSON object and exposes its video key, name and label as strings, each
 * read with optString so a missing field yields an empty string.
 */
package com.jalnelin.base.v2.model.node.trailer;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeVideoTrailer extends VtnBaseNode {

  public VtnNodeVideoTrailer(JSONObject videoTrailerObj) {
    super(videoTrailerObj);
  }

  public String getVideoKey() {
    String videoKey = getObj().optString("video_key", "");
    return videoKey;
  }

  public String getTitle() {
    String title = getObj().optString("video_name", "");
    return title;
  }

  public String getLabel() {
    String label = getObj().optString("label", "");
    return label;
  }
}
