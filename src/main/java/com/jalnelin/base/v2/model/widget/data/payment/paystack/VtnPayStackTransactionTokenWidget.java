/*
 * Wraps the widget JSON and exposes the access code and reference token as strings, each falling
 * back to an empty string when its key is absent.
 */
package com.jalnelin.base.v2.model.widget.data.payment.paystack;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnPayStackTransactionTokenWidget extends VtnBaseWidget {

    public VtnPayStackTransactionTokenWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String getAccessCode() {
        return getData().optString("access_code", "");
    }

    public String getReferenceToken() {
        return getData().optString("reference_token", "");
    }
}
