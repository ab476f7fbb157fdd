/*
 * Holds the Razorpay order and subscription ids for one checkout as public fields, next to the
 * order and subscription widgets.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPayOrderWidget;
import com.jalnelin.base.v2.model.widget.data.payment.razorPay.VtnRazorPaySubscriptionWidget;

/**
 * Razorpay payment state for one checkout. The ids start empty, not null.
 */
public class VtnRazorPayParams {
    public String razorpay_order_id = "";
    public String razorpay_subscription_id = "";
    public VtnRazorPayOrderWidget mVtnRazorPayOrderWidget;
    public VtnRazorPaySubscriptionWidget mVtnRazorPaySubscriptionWidget;

    /**
     * Only the two ids go back to empty; both widget references are kept.
     */
    public void clearPaymentValues() {
        this.razorpay_order_id = "";
        this.razorpay_subscription_id = "";
    }
}
