/*
 * Holds a gateway setup read from the node's JSON: a wrapper around the transaction-token endpoint
 * object and a merchant id that is an empty string when missing.
 */
package com.jalnelin.base.v2.model.node.payment.paystack;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodePayStackPay extends VtnBaseNode {

    public VtnNodePayStackPay(JSONObject root) {
        super(root);
    }

    public VtnNodeUrl getTransactionTokenURL() {
        return new VtnNodeUrl(getJSONObject(getObj(),"transactionTokenURL"));
    }

    public String getMerchantId() {
        return getObj().optString("merchant_id", "");
    }
}
