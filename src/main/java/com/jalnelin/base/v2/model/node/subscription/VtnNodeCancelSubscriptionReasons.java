/*
 * Describes one cancellation reason, with its code, its display label and an input flag, using
 * empty-string or false defaults when keys are missing.
 */
package com.jalnelin.base.v2.model.node.subscription;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCancelSubscriptionReasons extends VtnBaseNode {

    public VtnNodeCancelSubscriptionReasons(JSONObject obj) {
        super(obj);
    }

    public String getCode() {
        return getObj().
                optString("code","");
    }

    /**
     * optBoolean also accepts the strings "true" and "false"; any other value gives false.
     */
    public boolean getInput() {
        return getObj().
                optBoolean("input",false);
    }

    public String getLabel() {
        return getObj().
                optString("label","");
    }

}
