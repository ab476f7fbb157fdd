/*
 * Holds share buttons. Only the "general" child is exposed, as a share action node.
 */
package com.jalnelin.base.v2.model.node.share;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeShareButtons extends VtnBaseNode {

    public VtnNodeShareButtons(JSONObject obj) {
        super(obj);
    }

    public VtnNodeShareAction getGeneral() {
        return new VtnNodeShareAction(getJSONObject(getObj(), "general"));
    }
}
