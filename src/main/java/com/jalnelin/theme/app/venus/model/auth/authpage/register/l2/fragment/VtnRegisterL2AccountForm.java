/*
 * Validates the account step of registration, shows per-field errors and a single alert banner,
 * and, once input passes, locks the form behind a loader and hands off to the subclass's
 * executeAccountFormAction. The reply comes back through handleOnAccountFormResponse, which
 * unlocks the form and sends an error reply to the banner and a success reply to
 * processOnAccountFormResponse. Fields and button stay disabled and the loader visible from
 * triggerAccountFormAction until that handler runs, so each request must end in one call to it.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnRegisterL2AccountForm {

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;

    public VtnRegisterL2AccountForm(Context context, VtnRegisterL2FragmentVH vh) {
        mContext = context;
        mVH  = vh;
    }

    /**
     * Every check runs even after one fails, so each bad field gets its own error, while the
     * banner gets only the first message in the order name, phone, email, password, confirm.
     * Example: an empty name plus a 5-character password marks both fields, and the banner shows
     * the name message. Errors are cleared first so a field corrected since the last attempt loses
     * its old error.
     */
    public boolean isValidFormFields() {
        mVH.mFormAccountVH.input_name.setError(null);
        mVH.mFormAccountVH.input_phone.setError(null);
        mVH.mFormAccountVH.input_email.setError(null);
        mVH.mFormAccountVH.input_password.setError(null);
        mVH.mFormAccountVH.input_confirm_password.setError(null);

        String mName = VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());
        String mPhone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String mEmail = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String mPassword = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        String mConfirmPassword = VtnUtils.normalizeText(mVH.mFormAccountVH.input_confirm_password.getText().toString());

        String message = null;
        // The banner is hidden up front so a passing form leaves no message from an earlier
        // attempt.
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

        // Check Name Validation
        if(VtnUtils.isEmptyStr(mName)){
            message = mContext.getString(R.string.vstr_please_enter_name);
            mVH.mFormAccountVH.input_name.setError(message);
        }

        // Check Phone Validation
        if(VtnUtils.isEmptyStr(mPhone)){
            String str_message = mContext.getString(R.string.vstr_please_enter_phone_number);
            mVH.mFormAccountVH.input_phone.setError(str_message);
            if(message == null){
                message = str_message;
            }
        }

        // Check Email Validation
        if(VtnUtils.isEmptyStr(mEmail)){
            String str_message = mContext.getString(R.string.vstr_please_enter_email);
            mVH.mFormAccountVH.input_email.setError(str_message);
            if(message == null){
                message = str_message;
            }
        } else {
            // Format is checked only for a non-empty email, so a blank one gets just the
            // enter-email message.
            if(VtnUtils.isValidEmail(mEmail) == false) {
                String str_message = mContext.getString(R.string.vstr_please_enter_valid_email);
                mVH.mFormAccountVH.input_email.setError(str_message);
                if (message == null) {
                    message = str_message;
                }
            }
        }

        // Check Password Validation
        if(VtnUtils.isEmptyStr(mPassword)){
            String str_message = mContext.getString(R.string.vstr_please_enter_password);
            mVH.mFormAccountVH.input_password.setError(str_message);
            if(message == null){
                message = str_message;
            }
        }else if(mPassword !=null && mPassword.length()<8){
            String str_message = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            mVH.mFormAccountVH.input_password.setError(str_message);
            if(message == null){
                message = str_message;
            }
        }

        // Check Confirm Password Validation
        if(VtnUtils.isEmptyStr(mConfirmPassword)){
            String str_message = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mVH.mFormAccountVH.input_confirm_password.setError(str_message);
            if(message == null){
                message = str_message;
            }
        }else if(mPassword !=null && !VtnUtils.isEmptyStr(mConfirmPassword) && !mPassword.equals(mConfirmPassword)){
            String str_message = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            mVH.mFormAccountVH.input_confirm_password.setError(str_message);
            if(message == null){
                message = str_message;
            }
        }

        if(message != null) {
            showErrorMessage(message);
            return false;
        }
        return true;
    }

    /**
     * Also shows server error text from handleOnAccountFormResponse; with a null context no view
     * is touched.
     */
    public void showErrorMessage(String message) {
        if (mContext == null) {
            return;
        }
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormAccountVH.form_alert_message.setText(message);
    }

    /**
     * The primary button is included so a second submit can't start while a request is open.
     */
    public void setFormFieldsEnabledState(boolean enable) {
        mVH.mFormAccountVH.input_name.setEnabled(enable);
        mVH.mFormAccountVH.input_phone.setEnabled(enable);
        mVH.mFormAccountVH.input_email.setEnabled(enable);
        mVH.mFormAccountVH.input_password.setEnabled(enable);
        mVH.mFormAccountVH.input_confirm_password.setEnabled(enable);
        mVH.mFormAccountVH.btn_action_primary.setEnabled(enable);
    }

    public void triggerAccountFormAction() {

        // Invalid input returns before the loader shows, so no request starts.
        if(isValidFormFields()==false){
            return;
        }

        // Locking happens before the request starts, so the unlock in handleOnAccountFormResponse
        // comes after it even if the reply arrives before executeAccountFormAction returns.
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        setFormFieldsEnabledState(false);

        executeAccountFormAction();
    }

    /**
     * If the context is null, this returns at once. A null reply or a missing "response"
     * re-enables the form and hides the loader before returning, so the user can retry.
     */
    public void handleOnAccountFormResponse(JSONObject mJSONObject) {

        if (mContext == null) {
            return;
        }
        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
        if (mJSONObject == null) {
            return;
        }
        VtnLog.trace(String.valueOf(mJSONObject));
        // Only the nested response object is read; its error and success flags decide the branch
        // below.
        JSONObject mJSONResponse = mJSONObject.optJSONObject("response");
        if (mJSONResponse == null) {
            return;
        }
        VtnPageData mVtnPageData = new VtnPageData(mJSONResponse);

        // The form was re-enabled before dispatch so the error path leaves it usable. A reply that
        // is neither error nor success only re-enables, with no message.
        if (mVtnPageData.isErrorResponse()) {
            showErrorMessage(mVtnPageData.getMessage());
            return;
        }
        if (mVtnPageData.isSuccessResponse()) {
            processOnAccountFormResponse(mVtnPageData);
            return;
        }
    }

    /**
     * Must start the request and pass its reply to handleOnAccountFormResponse, or the form stays
     * locked under the loader.
     */
    public abstract void executeAccountFormAction();

    /**
     * Runs only for a success reply, after the form is already unlocked and the loader hidden.
     */
    protected abstract void processOnAccountFormResponse(VtnPageData mVtnPageData);
}
