package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3FormStripeVH;

/**
 * The V2 page's Stripe card form: V3's holder plus the "pay by credit card" label.
 */
public class VtnPaymentV2FormStripeVH extends VtnPaymentV3FormStripeVH {
    public View hld_lbl_pay_by_credit_card;
    public TextView label_pay_by_credit_card;
}
