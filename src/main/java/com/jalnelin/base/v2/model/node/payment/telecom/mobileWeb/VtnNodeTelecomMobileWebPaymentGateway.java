/*
 * Holds the two URL nodes of a telecom mobile-web payment: actionURL, which starts the payment,
 * and paymentStatusURL, which checks its result.
 */
package com.jalnelin.base.v2.model.node.payment.telecom.mobileWeb;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeTelecomMobileWebPaymentGateway extends VtnBaseNode {

    public VtnNodeTelecomMobileWebPaymentGateway(JSONObject obj) {
        super(obj);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL"));
    }

    /**
     * Each call builds a new URL node from the "paymentStatusURL" object.
     */
    public VtnNodeUrl getPaymentStatusUrl() {
        return new VtnNodeUrl(getJSONObject(getObj(), "paymentStatusURL"));
    }
}
