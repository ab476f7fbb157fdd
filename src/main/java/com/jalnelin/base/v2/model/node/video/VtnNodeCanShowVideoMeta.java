package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

/**
 * Where the video meta (download details) is fetched: {"url": {"type": "DataURL", "url"}}.
 */
public class VtnNodeCanShowVideoMeta extends VtnBaseNode {

    public VtnNodeCanShowVideoMeta(JSONObject obj) {
        super(obj);
    }

    public String getLabel() {
        return getObj().optString("label", "");
    }

    public String getDataURL() {
        return getUrlOfType("url", "DataURL", "");
    }
}
