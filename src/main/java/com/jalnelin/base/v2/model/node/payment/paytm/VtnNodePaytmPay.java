/*
 * Gives access to two endpoint descriptions in the node's JSON, the action URL and the
 * transaction-token URL. Each is returned as a newly built URL node on every call.
 */
package com.jalnelin.base.v2.model.node.payment.paytm;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodePaytmPay extends VtnBaseNode {

    public VtnNodePaytmPay(JSONObject root) {
        super(root);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "actionURL"));
    }

    public VtnNodeUrl getTransactionTokenURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "transactionTokenURL"));
    }
}
