/*
 * Describes one payment mode as read from the node's JSON: its type and name, the plans under it,
 * coupon and gift-card switches, custom terms text, and a phone input field with its prefix. It
 * also holds nested gateway nodes for the mobile OTP and mobile web flows. Scalar getters fall
 * back to empty strings or false, while nested getters wrap sub-objects in new node instances on
 * every call.
 */
package com.jalnelin.base.v2.model.node.payment.mode;

import com.jalnelin.base.v2.model.data.giftCard.VtnGiftCardData;
import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.input.VtnNodeInputField;
import com.jalnelin.base.v2.model.node.payment.telecom.mobileOtp.VtnNodeTelecomMobilePaymentGateway;
import com.jalnelin.base.v2.model.node.payment.telecom.mobileWeb.VtnNodeTelecomMobileWebPaymentGateway;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodePaymentMode extends VtnBaseNode {

    public VtnNodePaymentMode(JSONObject root) {
        super(root);
    }

    public String getType() {
        return getObj().optString("type", "");
    }

    public String getPaymentModeName() {
        return getObj().optString("mode_name", "");
    }

    /**
     * Builds the plan list in array order. A missing or non-array plans key gives an empty list
     * rather than null.
     */
    public List<VtnNodePlan> getPlans() {
        List<VtnNodePlan> plans = new ArrayList<VtnNodePlan>();
        JSONArray planJsonArray = getObj().optJSONArray("plans");
        if (planJsonArray != null) {
            for (int i = 0; i < planJsonArray.length(); i++) {
                plans.add(new VtnNodePlan(planJsonArray.optJSONObject(i)));
            }
        }
        return plans;
    }

    public boolean isCouponEnabled() {
        return getObj().optBoolean("isCouponEnabled", false);
    }

    public boolean isGiftCardEnabled() {
        return getObj().optBoolean("isGiftCardEnabled", false);
    }

    public String getVendorId() {
        return getObj().optString("vendor_id", "");
    }

    /**
     * The flag and the terms text are read from separate keys, so text can be present while this
     * returns false.
     */
    public boolean canShowCustomTermsTextYN() {
        return getObj().optBoolean("canShowCustomTermsTextYN", false);
    }

    public String getCustomTermsText() {
        return getObj().optString("custom_terms_text", "");
    }

    public VtnNodeInputField getInputField() {
        return new VtnNodeInputField(getJSONObject(getObj(), "input_field"));
    }

    public String getPhoneNumberPrefix() {
        return getObj().optString("phone_number_prefix", "");
    }

    public VtnNodeTelecomMobilePaymentGateway getMobilePaymentGateway() {
        return new VtnNodeTelecomMobilePaymentGateway(getJSONObject(getObj(), "mobile_payment_gateway"));
    }

    public VtnNodeTelecomMobileWebPaymentGateway getMobileWebPaymentGateway() {
        return new VtnNodeTelecomMobileWebPaymentGateway(getJSONObject(getObj(), "mobile_web_payment_gateway"));
    }

    public boolean isPaymentActive() {
        return getObj().optBoolean("payment_active", false);
    }

    /**
     * True whenever the giftCard key exists, even if it holds JSON null or a non-object. In that
     * case getGiftCard passes null to the VtnGiftCardData constructor.
     */
    public boolean hasGiftCard(){
        return getObj().has("giftCard");
    }

    public VtnGiftCardData getGiftCard(){
        return new VtnGiftCardData(getObj().optJSONObject("giftCard"));
    }
}
