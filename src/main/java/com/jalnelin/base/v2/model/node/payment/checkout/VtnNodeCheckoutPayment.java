/*
 * Reads a card checkout payment setup from the node's JSON object: a public key, the user's email,
 * a 3-D Secure flag, two endpoint wrappers and the user's saved cards. Every getter reads the JSON
 * again and builds new wrapper objects, so nothing is cached between calls.
 */
package com.jalnelin.base.v2.model.node.payment.checkout;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeCheckoutPayment extends VtnBaseNode {

    public VtnNodeCheckoutPayment(JSONObject root) {
        super(root);
    }

    public String getPublicKey() {
        return getObj().optString("public_key", "");
    }

    public String getUserEmail() {
        return getObj().optString("user_email", "");
    }

    public VtnNodeUrl getCardTokenDataURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "getCardToken"));
    }

    public VtnNodeUrl getPaymentStatusURL() {
        return new VtnNodeUrl(getJSONObject(getObj(), "payment_status_url"));
    }

    public boolean isThreeDsEnabled(){
        return getObj().optBoolean("isThreeDsEnabled", false);
    }

    /**
     * Returns an empty list, never null, when user_card_details is missing or not an array. Cards
     * are wrapped in array order, and an element that is not an object reaches the
     * VtnNodeCheckoutCard constructor as null.
     */
    public List<VtnNodeCheckoutCard> getUserCardDetails(){
        List<VtnNodeCheckoutCard> userCardDetails = new ArrayList<VtnNodeCheckoutCard>();
        JSONArray userCardJsonArray = getObj().optJSONArray("user_card_details");
        if(userCardJsonArray != null){
            for(int i = 0; i<userCardJsonArray.length(); i++){
                userCardDetails.add(new VtnNodeCheckoutCard(userCardJsonArray.optJSONObject(i)));
            }
        }
        return userCardDetails;
    }

}
