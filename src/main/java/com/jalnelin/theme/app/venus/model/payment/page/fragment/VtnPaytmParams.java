/*
 * Holds the Paytm values for one checkout as public mutable fields that callers read and write
 * directly, next to the transaction token widget. Nothing here validates or synchronizes access.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import com.jalnelin.base.v2.model.widget.data.payment.paytm.VtnPaytmTransactionTokenWidget;

/**
 * Paytm payment state for one checkout. The strings start empty, not null.
 */
public class VtnPaytmParams {
    public String paytm_order_id = "";
    public String paytm_merchant_id = "";
    public String paytm_transaction_token = "";
    public String paytm_order_amount = "";
    public String paytm_callback_url = "";
    public String paytm_show_paymentUrl = "";
    public VtnPaytmTransactionTokenWidget mVtnPaytmTransactionTokenWidget;

    /**
     * Resets only the six strings to empty; the token widget reference is kept as it is.
     */
    public void clearPaymentValues() {
        this.paytm_order_id = "";
        this.paytm_merchant_id = "";
        this.paytm_transaction_token = "";
        this.paytm_order_amount = "";
        this.paytm_callback_url = "";
        this.paytm_show_paymentUrl = "";
    }
}
