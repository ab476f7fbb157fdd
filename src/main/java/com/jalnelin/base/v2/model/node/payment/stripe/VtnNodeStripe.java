/*
 * Reads a card payment setup from the node's JSON: the user's email, a publishable key, endpoint
 * URLs, an optional form, zip-code and reCAPTCHA switches, and a payment block with its message.
 * Two URLs come back as plain strings through the base node's getUrlOfType. The rest are wrapped
 * in new URL, form or recaptcha nodes on each call.
 */
package com.jalnelin.base.v2.model.node.payment.stripe;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.recaptcha.VtnNodeRecaptcha;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;

import org.json.JSONObject;

public class VtnNodeStripe extends VtnBaseNode {

    public VtnNodeStripe(JSONObject root) {
        super(root);
    }

    public String getUserEmail() {
        return getObj().optString("user_email", "");
    }

    public String getPublishableKey() {
        return getObj().optString("publishable_key", "");
    }

    /**
     * Delegates to getUrlOfType with the type DataURL and an empty string as the last argument,
     * and getPaymentTrackingUrl does the same for its own key.
     */
    public String getAddCardURL() {
        return getUrlOfType("addCardURL", "DataURL", "");
    }

    /**
     * Uses optJSONObject directly, so a missing or non-object actionURL reaches VtnNodeUrl as
     * null.
     */
    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getObj().optJSONObject("actionURL"));
    }

    public VtnNodeUrl upgradePlanDetailsURL(){
        return new VtnNodeUrl(getObj().optJSONObject("upgradePlanDetailsURL"));
    }

    public boolean isZipCodeEnable() {
        return getObj().optBoolean("enableZipCode",false);
    }

    /**
     * Checks only that the key is present. A form key holding a non-object still returns true, and
     * getStripeForm then passes null.
     */
    public boolean hasStripeForm(){
        return getObj().has("form");
    }

    public VtnHybridFormWidget getStripeForm(){
        return new VtnHybridFormWidget(getObj().optJSONObject("form"));
    }

    public String getPaymentTrackingUrl() {
        return getUrlOfType("paymentTrackingUrl", "DataURL", "");
    }

    public boolean isBlockPayment(){
        return getObj().optBoolean("blockPayment",false);
    }

    public String getBlockedMessage(){
        return getObj().optString("blockedMessage","");
    }

    public boolean canEnableRecaptchaYN(){
        return getObj().optBoolean("enableRecaptcha",false);
    }

    public VtnNodeRecaptcha getRecaptcha(){
        return new VtnNodeRecaptcha(getObj().optJSONObject("recaptcha"));
    }

}
