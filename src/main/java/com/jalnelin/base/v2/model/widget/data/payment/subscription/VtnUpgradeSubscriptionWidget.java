/*
 * Read-only view over a widget's data object that returns the total amount, currency, plan id and
 * final amount as strings; each getter yields an empty string when its key is missing.
 */
package com.jalnelin.base.v2.model.widget.data.payment.subscription;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnUpgradeSubscriptionWidget extends VtnBaseWidget {

    public VtnUpgradeSubscriptionWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String getTotalAmount() {
        return getData().optString("total_amount", "");
    }

    public String getCurrency() {
        return getData().optString("currency", "");
    }

    public String getPlanId() {
        return getData().optString("plan_id", "");
    }

    public String getFinalAmount() {
        return getData().optString("final_amount", "");
    }
}
