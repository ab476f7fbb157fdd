/*
 * Wraps a change-payment-method JSON object and exposes its title and a Stripe node built from the
 * nested "stripe" object.
 */
package com.jalnelin.base.v2.model.node.changePaymentMethod;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.payment.stripe.VtnNodeStripe;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

public class VtnNodeChangePaymentMethod extends VtnBaseNode {

    public VtnNodeChangePaymentMethod(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getTitle() {
        return getObj().optString("title","");
    }

    public VtnNodeStripe getStripe() {
        // Logs the raw nested object first. When "stripe" is missing or is not an object,
        // optJSONObject yields null, and that null is passed to the Stripe node.
        VtnLog.trace("CHANGE PAYMENT: STRIPE OBJ: "+getObj().optJSONObject("stripe"));
        return new VtnNodeStripe(getObj().optJSONObject("stripe"));
    }

}
