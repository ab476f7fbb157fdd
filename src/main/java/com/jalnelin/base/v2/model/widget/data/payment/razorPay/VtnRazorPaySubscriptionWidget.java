/*
 * Holds a Razorpay subscription as raw JSON and exposes its subscription id.
 */
package com.jalnelin.base.v2.model.widget.data.payment.razorPay;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnRazorPaySubscriptionWidget extends VtnBaseWidget {

    public VtnRazorPaySubscriptionWidget(JSONObject widget) {
        super(widget);
    }

    public JSONObject getSubscriptionNode() {
        return getJSONObjectDataItem("subscription");
    }

    /**
     * Reads "subscription_id" inside data.subscription. It is "" when absent.
     */
    public String getSubscriptionId() {
        return getSubscriptionNode().optString("subscription_id", "");
    }
}
