package com.jalnelin.base.v2.model.node.download;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

/**
 * Where a download-history change is posted: {"url": {"type": "DataURL", "url"}}.
 */
public class VtnNodeCanAddDownloadHistory extends VtnBaseNode {

    public VtnNodeCanAddDownloadHistory(JSONObject obj) {
        super(obj);
    }

    public String getDataURL() {
        return getUrlOfType("url", "DataURL", "");
    }
}
