/*
 * Wraps a coupon JSON object and exposes its "applyURL" entry as a URL node. A missing entry
 * passes null to that node.
 */
package com.jalnelin.base.v2.model.node.coupon;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeCoupon extends VtnBaseNode {

    public VtnNodeCoupon(JSONObject jsonObj) {
        super(jsonObj);
    }

    public VtnNodeUrl getApplyURL() {
        return new VtnNodeUrl(getObj().optJSONObject("applyURL"));
    }

}
