/*
 * Pulls the reference_token string out of the widget's data object, giving an empty string when
 * the key is absent or null.
 */
package com.jalnelin.base.v2.model.widget.data.payment.flutterWave;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnFlutterWaveTransactionTokenWidget extends VtnBaseWidget {
    public VtnFlutterWaveTransactionTokenWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getReferenceToken() {
        return getData().optString("reference_token", "");
    }
}
