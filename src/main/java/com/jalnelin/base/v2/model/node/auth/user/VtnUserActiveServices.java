/*
 * Reads a user's active-subscription node, giving empty strings or false for missing fields, plus
 * wrapped URL and popup children.
 */
package com.jalnelin.base.v2.model.node.auth.user;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnUserActiveServices extends VtnBaseNode {
    public VtnUserActiveServices(JSONObject obj) {
        super(obj);
    }

    public String getSubscriptionId() {
        return getObj().optString("subscription_id", "");
    }

    public String getPlanName() {
        return getObj().optString("plan_name", "");
    }

    public String getPlanExpiry() {
        return getObj().optString("plan_expiry", "");
    }

    public boolean isRecurringActive() {
        return getObj().optBoolean("is_recurring_active", false);
    }

    public boolean userInTrailPeriod() {
        return getObj().optBoolean("user_in_trail_period", false);
    }

    public String getCancelSubscriptionURL() {
        // Reads the same child as cancelSubscription, but returns only the URL string, and only
        // when its type is DataURL.
        return getUrlOfType("cancelSubscriptionURL", "DataURL", "");
    }

    public VtnNodeUrl cancelSubscription(){
        // Unlike getJSONObject, optJSONObject passes null to VtnNodeUrl when the key is absent or
        // not an object.
        return new VtnNodeUrl(getObj().optJSONObject("cancelSubscriptionURL"));
    }
    public boolean isStripePartner() {
        // With no default given, optBoolean yields false when the key is absent.
        return getObj().optBoolean("is_stripe_partner");
    }

    public VtnNodePopup getRedeemConfirmation() {
        return new VtnNodePopup(getObj().optJSONObject("redeemConfirmation"));
    }

    public boolean hasRedeemConfirmation() {
        // True whenever the key exists, even if its value is not an object; in that case
        // getRedeemConfirmation passes null.
        return getObj().has("redeemConfirmation");
    }

    public boolean canShowSubscriptionCancelPopupYN() {
        return getObj().optBoolean("canShowSubscriptionCancelPopupYN", false);
    }
}
