/*
 * Read-only view of PayPal payment details, giving type and email as strings that are empty when
 * the field is missing.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserPaypalPaymentDetails extends VtnBaseNode {
    public VtnUserPaypalPaymentDetails(JSONObject obj) {
        super(obj);
    }

    public String getType() {
        return getObj().optString("type", "");
    }

    public String getEmail() {
        return getObj().optString("email", "");
    }
}
