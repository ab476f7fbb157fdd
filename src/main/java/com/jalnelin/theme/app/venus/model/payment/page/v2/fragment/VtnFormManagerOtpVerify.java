/*
 * Runs the OTP check's UI cycle over the V2 view holder, with the same lock, send and unlock order
 * as the mobile number form. Its alert has both an error style and a success style. The success
 * style is used only by showOtpSentMessage, which shows the resend success text.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

/**
 * The OTP form: a non-empty OTP is sent through executeOtpVerify; a success answer calls
 * processOnOtpVerified.
 */
abstract class VtnFormManagerOtpVerify {

    protected abstract void executeOtpVerify();
    protected abstract void processOnOtpVerified();

    private Context mContext;
    private VtnPaymentFragmentV2VH mVH;

    VtnFormManagerOtpVerify(Context context, VtnPaymentFragmentV2VH vh) {
        mContext = context;
        mVH = vh;
    }

    public boolean isValidFormFields() {
        mVH.mFormOtpVH.form_otp_alert_message.setVisibility(View.GONE);
        // An input that normalizes to empty gets the OTP prompt and nothing is sent.
        String otp = VtnUtils.normalizeText(mVH.mFormOtpVH.input_otp.getText().toString());
        if(VtnUtils.isEmptyStr(otp)) {
            showAlert(mContext.getString(R.string.vstr_please_enter_otp), false);
            return false;
        }
        return true;
    }

    private void showAlert(String message, boolean success) {
        mVH.mFormOtpVH.form_otp_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_otp_alert_message.setBackgroundResource(success ? R.drawable.vtn_theme_rounded_bg_form_success : R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormOtpVH.form_otp_alert_message.setText(message);
    }

    /**
     * Reuses the form's alert in green, so it replaces any earlier error message.
     */
    public void showOtpSentMessage() {
        showAlert(mContext.getString(R.string.vstr_resend_otp_success), true);
    }

    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormOtpVH.btn_verify_otp.setEnabled(enabled);
        mVH.mFormOtpVH.input_otp.setEnabled(enabled);
    }

    public void triggerOtpVerify() {
        // Locking first stops another tap from sending a second check while one is out.
        setFormFieldsEnabledState(false);
        mVH.mFormOtpVH.otp_form_loader.setVisibility(View.VISIBLE);
        executeOtpVerify();
    }

    public void handleOnOtpVerifyResponse(JSONObject data) {
        // A missing context or answer returns before the unlock, so the form stays locked with its
        // loader showing.
        if(mContext == null || data == null) {
            return;
        }
        // Unlocked before the response is read, so a missing response object still leaves the OTP
        // editable.
        setFormFieldsEnabledState(true);
        mVH.mFormOtpVH.otp_form_loader.setVisibility(View.GONE);
        JSONObject obj_response = data.optJSONObject("response");
        if(obj_response == null) {
            return;
        }
        VtnPageData vtnPageData = new VtnPageData(obj_response);
        // An error shows the server message in red; a success hands off to processOnOtpVerified
        // with no page data.
        if(vtnPageData.isErrorResponse()) {
            showAlert(vtnPageData.getMessage(), false);
            return;
        }
        if(vtnPageData.isSuccessResponse()) {
            processOnOtpVerified();
        }
    }
}
