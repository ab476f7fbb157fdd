/*
 * Reads a web payment response: the redirection target, wrapped in the redirection widget type
 * from the PayPal web package, and the payment status URL, each built as a new wrapper from a
 * nested object on every call.
 */
package com.jalnelin.base.v2.model.node.payment.digistore24.web;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.payment.paypal.web.VtnPaypalRedirectionWidget;

import org.json.JSONObject;

public class VtnNodeDigiStore24WebPayment extends VtnBaseNode {

    public VtnNodeDigiStore24WebPayment(JSONObject root) {
        super(root);
    }
    public VtnPaypalRedirectionWidget getRedirectionUrl() {
        return new VtnPaypalRedirectionWidget(getJSONObject(getObj(),"redirection_url"));
    }
    public VtnNodeUrl getPaymentStatusUrl() {
        return new VtnNodeUrl(getJSONObject(getObj(),"payment_status_url"));
    }
}
