/*
 * Reads the payment_title and payment_message strings from the widget's data object, each
 * defaulting to an empty string when its key is absent.
 */
package com.jalnelin.base.v2.model.widget.data.payment.confirm;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnPaymentConfirmationWidget extends VtnBaseWidget {
    public VtnPaymentConfirmationWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getPaymentTitle() {
        return getData().optString("payment_title", "");
    }

    public String getPaymentMessage() {
        return getData().optString("payment_message", "");
    }
}
