/*
 * Read-only view of a gift-card node, exposing its title and subline, each an empty string when
 * missing.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserGiftCard extends VtnBaseNode {
    public VtnUserGiftCard(JSONObject obj) {
        super(obj);
    }

    public String getTitle() {
        return getObj().optString("title", "");
    }

    public String getSubLine() {
        return getObj().optString("subline", "");
    }
}
