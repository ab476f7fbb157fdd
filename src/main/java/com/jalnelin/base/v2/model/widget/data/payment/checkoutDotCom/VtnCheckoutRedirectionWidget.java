package com.jalnelin.base.v2.model.widget.data.payment.checkoutDotCom;

import com.jalnelin.base.v2.model.widget.data.payment.paypal.web.VtnPaypalRedirectionWidget;

import org.json.JSONObject;

/**
 * Checkout.com's 3-D Secure redirection: the same actionURL widget as PayPal's.
 */
public class VtnCheckoutRedirectionWidget extends VtnPaypalRedirectionWidget {

    public VtnCheckoutRedirectionWidget(JSONObject widget) {
        super(widget);
    }
}
