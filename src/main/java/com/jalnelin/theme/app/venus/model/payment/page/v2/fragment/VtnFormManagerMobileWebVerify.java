/*
 * Runs the mobile web payment number request over the V2 view holder. triggerMobileVerify locks
 * the button and input and shows the loader, and the subclass then sends the request.
 * handleOnMobileVerifyResponse hides the loader, but it unlocks the form only on a missing
 * response object or an error. setFormFieldsEnabledState is public so that code outside the form
 * can unlock it after a success.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

/**
 * The mobile web payment number form: a non-empty number is sent through executeMobileVerify; a
 * success answer (the page holding the gateway's web address) goes to processOnMobileVerified. The
 * form stays disabled after a success until the payment status re-enables it.
 */
abstract class VtnFormManagerMobileWebVerify {

    public abstract void executeMobileVerify();
    protected abstract void processOnMobileVerified(VtnPageData vtnPageData);

    private Context mContext;
    private VtnPaymentFragmentV2VH mVH;

    VtnFormManagerMobileWebVerify(Context context, VtnPaymentFragmentV2VH vh) {
        mContext = context;
        mVH = vh;
    }

    public boolean isValidFormFields() {
        mVH.mFormMobileWebVH.form_alert_message.setVisibility(View.GONE);
        // An input that normalizes to empty gets the phone number prompt.
        String phone = VtnUtils.normalizeText(mVH.mFormMobileWebVH.input_web_mobile_number.getText().toString());
        if(VtnUtils.isEmptyStr(phone)) {
            showAlert(mContext.getString(R.string.vstr_please_enter_phone_number));
            return false;
        }
        return true;
    }

    private void showAlert(String message) {
        mVH.mFormMobileWebVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormMobileWebVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormMobileWebVH.form_alert_message.setText(message);
    }

    /**
     * Public, unlike the other forms' versions, because a success leaves this form locked for
     * outside code to release.
     */
    public void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormMobileWebVH.btn_verify_mobile_web.setEnabled(enabled);
        mVH.mFormMobileWebVH.input_web_mobile_number.setEnabled(enabled);
    }

    public void triggerMobileVerify() {
        setFormFieldsEnabledState(false);
        mVH.mFormMobileWebVH.form_loader.setVisibility(View.VISIBLE);
        executeMobileVerify();
    }

    public void handleOnMobileVerifyResponse(JSONObject data) {
        // A missing context or answer returns before any change, so the loader and the lock stay
        // in place.
        if(mContext == null || data == null) {
            return;
        }
        JSONObject obj_response = data.optJSONObject("response");
        // A missing response object unlocks the form so the number can be sent again.
        if(obj_response == null) {
            mVH.mFormMobileWebVH.form_loader.setVisibility(View.GONE);
            setFormFieldsEnabledState(true);
            return;
        }
        VtnPageData vtnPageData = new VtnPageData(obj_response);
        // The loader hides on both the error path and the success path.
        mVH.mFormMobileWebVH.form_loader.setVisibility(View.GONE);
        if(vtnPageData.isErrorResponse()) {
            // An error unlocks the form and shows the server message.
            setFormFieldsEnabledState(true);
            showAlert(vtnPageData.getMessage());
            return;
        }
        // A success keeps the form locked and passes the whole page to the subclass.
        if(vtnPageData.isSuccessResponse()) {
            processOnMobileVerified(vtnPageData);
        }
    }
}
