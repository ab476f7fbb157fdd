/*
 * Read-only view of the change-card node, giving its title and wrapping its stripe and
 * braintree_payment children as payment and popup nodes.
 */
package com.jalnelin.base.v2.model.node.changeCard;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.payment.braintree.VtnNodeBraintree;
import com.jalnelin.base.v2.model.node.payment.stripe.VtnNodeStripe;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

public class VtnNodeChangeCard extends VtnBaseNode {
    public VtnNodeChangeCard(JSONObject obj){
        super(obj);
    }

    public String getTitle(){
        return getObj().optString("title", "");
    }

    public VtnNodeStripe getStripe() {
        // Logs the raw child before wrapping it. optJSONObject yields null when the child is
        // absent, and that null is what VtnNodeStripe receives.
        VtnLog.trace("STRIPE OBJ: " +getObj().optJSONObject("stripe"));
        return new VtnNodeStripe(getObj().optJSONObject("stripe"));
    }

    public VtnNodeBraintree getBraintreePayment() {
        VtnLog.trace("BRAINTREE PAYMENT OBJ: " +getObj().optJSONObject("braintree_payment"));
        return new VtnNodeBraintree(getObj().optJSONObject("braintree_payment"));
    }

    public VtnNodePopup getPayPalChangeCardPopUp() {
        // Builds the popup from the braintree_payment child, the same object that
        // getBraintreePayment wraps.
        return new VtnNodePopup(getObj().optJSONObject("braintree_payment"));
    }
}
