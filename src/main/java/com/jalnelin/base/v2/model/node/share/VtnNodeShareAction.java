/*
 * A share action: the message text and the link to share, each "" when absent.
 */
package com.jalnelin.base.v2.model.node.share;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeShareAction extends VtnBaseNode {

    public VtnNodeShareAction(JSONObject obj) {
        super(obj);
    }

    public String getMessage() {
        return getObj().optString("message", "");
    }

    public String getLink() {
        return getObj().optString("link", "");
    }
}
