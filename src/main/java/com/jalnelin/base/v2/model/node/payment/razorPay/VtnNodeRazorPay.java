/*
 * Reads the order-creation and subscription-creation endpoints, each wrapped in a new URL node per
 * call. It also reads the client key from the plain key field, which is an empty string when
 * missing.
 */
package com.jalnelin.base.v2.model.node.payment.razorPay;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeRazorPay extends VtnBaseNode {

    public VtnNodeRazorPay(JSONObject root) {
        super(root);
    }

    public VtnNodeUrl getOrderCreateURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "orderCreateURL"));
    }

    public VtnNodeUrl getSubscriptionCreateURL(){
        return new VtnNodeUrl(getJSONObject(getObj(),"subscriptionCreateURL"));
    }

    public String getRazorPayKey() {
        return getObj().optString("key", "");
    }
}
