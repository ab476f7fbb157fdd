/*
 * Returns the send-OTP and confirm-OTP endpoints of a mobile payment gateway as new URL nodes.
 * optJSONObject hands VtnNodeUrl null when either key is missing or not an object.
 */
package com.jalnelin.base.v2.model.node.payment.telecom.mobileOtp;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeTelecomMobilePaymentGateway extends VtnBaseNode {

    public VtnNodeTelecomMobilePaymentGateway(JSONObject root) {
        super(root);
    }

    public VtnNodeUrl getSendOtpURL() {
        return new VtnNodeUrl(getObj().optJSONObject("send_otp"));
    }

    public VtnNodeUrl getConfirmOtpURL() {
        return new VtnNodeUrl(getObj().optJSONObject("confirm_otp"));
    }

}
