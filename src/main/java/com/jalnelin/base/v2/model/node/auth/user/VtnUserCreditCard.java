/*
 * Reads a stored credit card from JSON. The number and the expiry month and year come back as
 * strings, "" when absent.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnUserCreditCard extends VtnBaseNode {

    public VtnUserCreditCard(JSONObject obj) {
        super(obj);
    }

    /**
     * Returned as the raw stored string, with no masking or formatting applied here.
     */
    public String getCardNumber() {
        return getObj().optString("card_number", "");
    }

    public String getCardExpiryMonth() {
        return getObj().optString("card_expiry_month", "");
    }

    public String getCardExpiryYear() {
        return getObj().optString("card_expiry_year", "");
    }
}
