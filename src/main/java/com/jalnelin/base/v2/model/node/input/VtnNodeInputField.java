/*
 * Describes an input field by its type and a number prefix, and says whether the field is a phone
 * field.
 */
package com.jalnelin.base.v2.model.node.input;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeInputField extends VtnBaseNode {

    public VtnNodeInputField(JSONObject obj) {
        super(obj);
    }

    public String getType() {
        return getObj().optString("type", "");
    }

    public String getPrefixNumber() {
        return getObj().optString("prefix_number", "");
    }

    /**
     * The match ignores case, so "Phone" or "PHONE" match. A missing type reads as "" and never
     * matches.
     */
    public boolean isTypePhone() {
        return "phone".equalsIgnoreCase(getType());
    }
}
