/*
 * Wraps a checkout screen's JSON: the plan, coupon, the settings of several payment providers, the
 * user and a set of URLs are each read from their own section of the data object and wrapped in
 * node types, while the yes/no switches come from the meta object with false as their default.
 * Every getter builds a new wrapper from the current JSON on each call, so nothing is cached
 * between calls. hasPaymentModes and getPaymentModes read the same key but answer different
 * questions: the first only tests whether the key exists.
 */
package com.jalnelin.base.v2.model.widget.data.payment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.coupon.VtnNodeCoupon;
import com.jalnelin.base.v2.model.node.payment.braintree.VtnNodeBraintree;
import com.jalnelin.base.v2.model.node.payment.checkout.VtnNodeCheckoutPayment;
import com.jalnelin.base.v2.model.node.payment.digistore24.web.VtnNodeDigiStore24WebPayment;
import com.jalnelin.base.v2.model.node.payment.flutterWave.VtnNodeFlutterWavePay;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.payment.paystack.VtnNodePayStackPay;
import com.jalnelin.base.v2.model.node.payment.paytm.VtnNodePaytmPay;
import com.jalnelin.base.v2.model.node.payment.razorPay.VtnNodeRazorPay;
import com.jalnelin.base.v2.model.node.payment.stripe.VtnNodeStripe;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnCheckoutPaymentWidget extends VtnBaseWidget {
    public VtnCheckoutPaymentWidget(JSONObject jsonObj) {
        super(jsonObj);
    }

    public VtnNodePaymentPlan getPlan() {
        return new VtnNodePaymentPlan(getJSONObjectDataItem("plans"));
    }

    public VtnNodeCoupon getCoupon() {
        return new VtnNodeCoupon(getJSONObjectDataItem("coupon"));
    }

    public VtnNodeCheckoutPayment getCheckoutPayment() {
        return new VtnNodeCheckoutPayment(getJSONObjectDataItem("checkout_payment"));
    }

    public VtnNodeBraintree getBraintreePayment() {
        return new VtnNodeBraintree(getJSONObjectDataItem("braintree_payment"));
    }

    public VtnNodeStripe getStripe() {
        return new VtnNodeStripe(getJSONObjectDataItem("stripe"));
    }

    public VtnNodeRazorPay getRazorPay() {
        return new VtnNodeRazorPay(getJSONObjectDataItem("razorpay_payment"));
    }

    public VtnNodePaytmPay getPaytmPay() {
        return new VtnNodePaytmPay(getJSONObjectDataItem("paytm_payment"));
    }

    public VtnNodePayStackPay getPayStackPay() {
        return new VtnNodePayStackPay(getJSONObjectDataItem("paystack_payment"));
    }

    public VtnNodeDigiStore24WebPayment getDigiStore24() {
        return new VtnNodeDigiStore24WebPayment(getJSONObjectDataItem("digistore24_payment"));
    }

    public VtnNodeFlutterWavePay getFlutterWavePay() {
        return new VtnNodeFlutterWavePay(getJSONObjectDataItem("flutterwave_payment"));
    }

    /**
     * The upgrade, success, login and landing addresses are separate data sections, each wrapped
     * in its own VtnNodeUrl.
     */
    public VtnNodeUrl getUpgradeSubscriptionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("upgradeSubscription"));
    }

    public VtnUserData getUser() {
        return new VtnUserData(getJSONObjectDataItem("user"));
    }

    public VtnNodeUrl getSuccessURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("successURL"));
    }

    public VtnNodeUrl getLoginURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("loginURL"));
    }

    public VtnNodeUrl getLandingURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("landingURL"));
    }

    public String getDisclaimerText() {
        // A value that is not a string comes back in its string form, and a missing or null value
        // gives "".
        return getData().optString("disclaimer_text", "");
    }

    public boolean hasPaymentModes() {
        // True whenever the key exists, even if its value is null, not an array or an empty array,
        // so a true result does not mean getPaymentModes returns any entries.
        return getData().has("payment_modes");
    }

    /**
     * Builds a fresh list on each call. It is empty when no array comes back for "payment_modes",
     * and any element that is not a JSON object is passed to the VtnNodePaymentMode constructor as
     * null; for example [{...}, 5] gives two modes, the second built from null.
     */
    public List<VtnNodePaymentMode> getPaymentModes() {
        List<VtnNodePaymentMode> dataArr = new ArrayList<VtnNodePaymentMode>();
        JSONArray jsonArr = getJSONArrayDataItem("payment_modes");
        if(jsonArr != null) {
            for(int i=0; i<jsonArr.length(); i++) {
                dataArr.add(new VtnNodePaymentMode(jsonArr.optJSONObject(i)));
            }
        }
        return dataArr;
    }

    public boolean cardDetailsAvailableYN() {
        // Like every flag below, this is read from meta, not data, and is false when the key is
        // missing or cannot be read as a boolean.
        return getMeta().optBoolean("cardDetailsAvailableYN", false);
    }

    public boolean isCouponAvailableYN() {
        return getMeta().optBoolean("isCouponAvailableYN", false);
    }

    public boolean isSVODYN() {
        return getMeta().optBoolean("isSVODYN", false);
    }

    public boolean isRazorpayPaymentYN() {
        return getMeta().optBoolean("isRazorpayPaymentYN", false);
    }

    public boolean isPaytmPaymentYN() {
        return getMeta().optBoolean("isPaytmPaymentYN", false);
    }

    public boolean isDigistore24PaymentYN() {
        return getMeta().optBoolean("isDigistore24PaymentYN", false);
    }

    public boolean isInvalidRequestYN() {
        return getMeta().optBoolean("isInvalidRequestYN", false);
    }

    public boolean isAppleInAppPremiumUserYN() {
        // The four in-app premium flags are separate keys, one per store, and none of them is
        // combined with the others here.
        return getMeta().optBoolean("isAppleInAppPremiumUserYN", false);
    }

    public boolean isAmazonInAppPremiumUserYN() {
        return getMeta().optBoolean("isAmazonInAppPremiumUserYN", false);
    }

    public boolean isRokuInAppPremiumUserYN() {
        return getMeta().optBoolean("isRokuInAppPremiumUserYN", false);
    }

    public boolean isGoogleInAppPremiumUserYN() {
        return getMeta().optBoolean("isGoogleInAppPremiumUserYN", false);
    }
}
