/*
 * Runs the pay-by-mobile number request's UI cycle over the V2 view holder. triggerMobileVerify
 * locks the button and input and shows the loader before the subclass sends the request.
 * handleOnMobileVerifyResponse unlocks them and reads the answer. isValidFormFields is a separate
 * public check, and this form only ever shows its alert in the error style.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

/**
 * The pay-by-mobile number form: a non-empty number is sent through executeMobileVerify (which
 * sends the OTP); a success answer calls processOnMobileVerified.
 */
abstract class VtnFormManagerMobileVerify {

    public abstract void executeMobileVerify();
    protected abstract void processOnMobileVerified();

    private Context mContext;
    private VtnPaymentFragmentV2VH mVH;

    VtnFormManagerMobileVerify(Context context, VtnPaymentFragmentV2VH vh) {
        mContext = context;
        mVH = vh;
    }

    public boolean isValidFormFields() {
        mVH.mFormMobileVH.form_mobile_alert_message.setVisibility(View.GONE);
        // An input that normalizes to empty gets the phone number prompt.
        String phone = VtnUtils.normalizeText(mVH.mFormMobileVH.input_mobile_number.getText().toString());
        if(VtnUtils.isEmptyStr(phone)) {
            showAlert(mContext.getString(R.string.vstr_please_enter_phone_number));
            return false;
        }
        return true;
    }

    private void showAlert(String message) {
        mVH.mFormMobileVH.form_mobile_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormMobileVH.form_mobile_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormMobileVH.form_mobile_alert_message.setText(message);
    }

    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormMobileVH.btn_verify_mobile.setEnabled(enabled);
        mVH.mFormMobileVH.input_mobile_number.setEnabled(enabled);
    }

    public void triggerMobileVerify() {
        // Locking first stops another tap from sending a second request while one is out.
        setFormFieldsEnabledState(false);
        mVH.mFormMobileVH.mobile_form_loader.setVisibility(View.VISIBLE);
        executeMobileVerify();
    }

    public void handleOnMobileVerifyResponse(JSONObject data) {
        // A missing context or answer returns before the unlock, so the form stays locked with its
        // loader showing.
        if(mContext == null || data == null) {
            return;
        }
        // From here on the form is unlocked, whatever the answer holds.
        setFormFieldsEnabledState(true);
        mVH.mFormMobileVH.mobile_form_loader.setVisibility(View.GONE);
        JSONObject obj_response = data.optJSONObject("response");
        if(obj_response == null) {
            return;
        }
        VtnPageData vtnPageData = new VtnPageData(obj_response);
        // An error shows the server message; a success moves on through processOnMobileVerified
        // with no page data passed.
        if(vtnPageData.isErrorResponse()) {
            showAlert(vtnPageData.getMessage());
            return;
        }
        if(vtnPageData.isSuccessResponse()) {
            processOnMobileVerified();
        }
    }
}
