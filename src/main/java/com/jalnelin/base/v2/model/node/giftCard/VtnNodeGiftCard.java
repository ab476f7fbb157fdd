/*
 * Wraps a gift card JSON object and exposes its identifier and label as strings that default to
 * empty when absent.
 */
package com.jalnelin.base.v2.model.node.giftCard;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeGiftCard extends VtnBaseNode {

    public VtnNodeGiftCard(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getGiftCardId() {
        return getObj().optString("giftCardId","");
    }

    public String getLabel() {
        return getObj().optString("label","");
    }

}
