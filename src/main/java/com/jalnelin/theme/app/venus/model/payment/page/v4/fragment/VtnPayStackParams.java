/*
 * Holds PayStack payment state: reference token and access code strings, both starting empty, and
 * a transaction-token widget.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment;

import com.jalnelin.base.v2.model.widget.data.payment.paystack.VtnPayStackTransactionTokenWidget;

public class VtnPayStackParams {
    public String paystack_reference_token = "";
    public String paystack_access_code = "";
    public VtnPayStackTransactionTokenWidget mVtnPayStackTransactionTokenWidget;

    /**
     * Empties both strings but keeps the widget reference.
     */
    public void clearPaymentValues() {
        this.paystack_reference_token = "";
        this.paystack_access_code = "";
    }
}
