/*
 * Wraps one payment-vendor JSON object and exposes its "type" string, returning an empty string
 * when the key is missing.
 */
package com.jalnelin.base.v2.model.node.plan;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeAvailablePaymentVendor extends VtnBaseNode {

    public VtnNodeAvailablePaymentVendor(JSONObject obj) {
        super(obj);
    }

    public String getType() {
        return getObj().
                optString("type","");
    }

}
