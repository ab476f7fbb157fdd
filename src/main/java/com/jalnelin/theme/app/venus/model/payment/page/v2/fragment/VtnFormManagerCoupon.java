/*
 * Runs one coupon request's UI cycle over the shared V2 view holder. isValidFormFields clears the
 * old status and alert and then checks the code. triggerCouponApply locks the button and input and
 * shows the loader before the subclass sends the request, and handleOnCouponApplyResponse undoes
 * that before reading the answer. A success keeps the code locked and marks it applied until
 * clearCoupon resets the form.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.data.VtnCouponPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

/**
 * The V2 page's coupon form (V3 has the same flow in VtnPaymentV3FormManagerCoupon): a non-empty
 * code is sent through executeCouponApply, the answer comes back through
 * handleOnCouponApplyResponse.
 */
abstract class VtnFormManagerCoupon {

    /**
     * Sends the request; here it is called only after validation passes and the form is locked.
     */
    protected abstract void executeCouponApply();
    /**
     * Receives the parsed success page after the form already shows the coupon as applied.
     */
    protected abstract void processOnCouponApplied(VtnCouponPageData data);

    private Context mContext;
    private VtnPaymentFragmentV2VH mVH;

    VtnFormManagerCoupon(Context context, VtnPaymentFragmentV2VH vh) {
        mContext = context;
        mVH = vh;
    }

    public boolean isValidFormFields() {
        mVH.mFormCouponVH.label_coupon_status.setVisibility(View.GONE);
        mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);

        // The code is normalized before the empty test, so an input that normalizes to empty gets
        // the prompt.
        String coupon_code = VtnUtils.normalizeText(mVH.mFormCouponVH.input_coupon_code.getText().toString());
        if(VtnUtils.isEmptyStr(coupon_code)) {
            // An empty code shows the red prompt and no request is sent.
            showAlert(mContext.getString(R.string.vstr_please_enter_coupon_code), false);
            return false;
        }
        return true;
    }

    private void showAlert(String message, boolean success) {
        mVH.mFormCouponVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormCouponVH.form_alert_message.setBackgroundResource(success ? R.drawable.vtn_theme_rounded_bg_form_success : R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormCouponVH.form_alert_message.setText(message);
    }

    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormCouponVH.btn_coupon.setEnabled(enabled);
        mVH.mFormCouponVH.input_coupon_code.setEnabled(enabled);
    }

    public void triggerCouponApply() {
        if(!isValidFormFields()) {
            return;
        }
        // Locking before execute stops a second tap from sending another request while the first
        // is out.
        setFormFieldsEnabledState(false);
        mVH.mFormCouponVH.form_loader.setVisibility(View.VISIBLE);
        executeCouponApply();
    }

    public void handleOnCouponApplyResponse(JSONObject data) {
        // With no context the form is left exactly as it is.
        if(mContext == null) {
            return;
        }
        // Unlocked before the null checks, so an empty or malformed answer still returns the form
        // to editable.
        setFormFieldsEnabledState(true);
        mVH.mFormCouponVH.form_loader.setVisibility(View.GONE);

        if(data == null) {
            return;
        }
        JSONObject obj_response = data.optJSONObject("response");
        if(obj_response == null) {
            return;
        }
        VtnPageData vtnPageData = new VtnPageData(obj_response);

        // An error shows the server message in red and leaves the code editable for another try.
        if(vtnPageData.isErrorResponse()) {
            showAlert(vtnPageData.getMessage(), false);
            return;
        }
        if(vtnPageData.isSuccessResponse()) {
            mVH.mFormCouponVH.label_coupon_status.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.label_coupon_status.setText(R.string.vstr_caps_applied_exclamation);
            // The input is locked again after the unlock above, while the button stays enabled.
            mVH.mFormCouponVH.input_coupon_code.setEnabled(false);
            showAlert(vtnPageData.getMessage(), true);
            processOnCouponApplied(VtnCouponPageData.getInstance(vtnPageData));
        }
    }

    /**
     * Resets the form to its empty, editable state and hides the free-coupon pay button.
     */
    public void clearCoupon() {
        mVH.hld_btn_free_coupon_pay.setVisibility(View.GONE);
        mVH.mFormCouponVH.form_loader.setVisibility(View.GONE);
        mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);
        mVH.mFormCouponVH.label_coupon_status.setVisibility(View.GONE);
        mVH.mFormCouponVH.input_coupon_code.setText("");
        setFormFieldsEnabledState(true);
    }
}
