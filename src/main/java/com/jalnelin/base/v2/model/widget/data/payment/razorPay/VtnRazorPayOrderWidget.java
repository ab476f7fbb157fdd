/*
 * Holds a Razorpay order as raw JSON and exposes the order id from it.
 */
package com.jalnelin.base.v2.model.widget.data.payment.razorPay;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnRazorPayOrderWidget extends VtnBaseWidget {

    public VtnRazorPayOrderWidget(JSONObject widget) {
        super(widget);
    }

    public JSONObject getOrderNode() {
        return getJSONObjectDataItem("order");
    }

    /**
     * Reads "order_id" inside data.order. It is "" when absent.
     */
    public String getOrderId() {
        return getOrderNode().optString("order_id", "");
    }
}
