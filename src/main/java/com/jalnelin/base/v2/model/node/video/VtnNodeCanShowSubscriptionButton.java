/*
 * The subscription button on a video page. It holds a label and a "url" object that getNavURL
 * wraps as a URL node.
 */
package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A video page button: {"label", "url": URL node}.
 */
public class VtnNodeCanShowSubscriptionButton extends VtnBaseNode {

    public VtnNodeCanShowSubscriptionButton(JSONObject obj) {
        super(obj);
    }

    public String getLabel() {
        return getObj().optString("label", "");
    }

    /**
     * Each call makes a new URL node from the "url" child object.
     */
    public VtnNodeUrl getNavURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }
}
