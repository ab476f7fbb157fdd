/*
 * A saved checkout card: its id, the last four digits and the expiry month and year, each kept as
 * a string, "" when absent.
 */
package com.jalnelin.base.v2.model.node.payment.checkout;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeCheckoutCard extends VtnBaseNode {

    public VtnNodeCheckoutCard(JSONObject obj) {
        super(obj);
    }

    public String getCardId() {
        return getObj().optString("card_id", "");
    }

    /**
     * Only these four digits are stored here, not the full card number.
     */
    public String getLast4() {
        return getObj().optString("last4", "");
    }

    public String getExpMonth() {
        return getObj().optString("expiry_month", "");
    }

    public String getExpYear() {
        return getObj().optString("expiry_year", "");
    }
}
