/*
 * Reads the Paytm transaction token widget. The order id, merchant id, token, amount, callback URL
 * and payment page URL come from the data object, each "" when absent.
 */
package com.jalnelin.base.v2.model.widget.data.payment.paytm;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnPaytmTransactionTokenWidget extends VtnBaseWidget {

    public VtnPaytmTransactionTokenWidget(JSONObject widget) {
        super(widget);
    }

    public String getOrderId() {
        return getData().optString("order_id", "");
    }

    public String getMerchantId() {
        return getData().optString("merchant_id", "");
    }

    public String getTransactionToken() {
        return getData().optString("transaction_token", "");
    }

    /**
     * The amount stays a string as sent, for example "199.00", with no numeric parsing.
     */
    public String getAmount() {
        return getData().optString("amount", "");
    }

    public String getCallbackUrl() {
        return getData().optString("callback_url", "");
    }

    public String getShowPaymentUrl() {
        return getData().optString("show_payment_url", "");
    }
}
