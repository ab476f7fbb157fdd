/*
 * Validates and submits a form step that takes either an email or a phone number.
 * triggerAccountFormAction validates the inputs, shows the loader, locks the inputs and then calls
 * the subclass's executeAccountFormAction. The server reply goes to handleOnAccountFormResponse,
 * which unlocks the form, hides the loader, and then either shows the error text or passes the
 * parsed data to processOnAccountFormResponse. The context and the view holder are fixed at
 * construction and shared by every method.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnForgotPasswordL2AccountForm {

    private final Context mContext;
    private final VtnForgotPasswordL2FragmentVH mVH;

    public VtnForgotPasswordL2AccountForm(
            final Context context, 
            final VtnForgotPasswordL2FragmentVH VH
            ) {

        this.mContext = context;
        this.mVH = VH;
    }

    /**
     * Returns true only when at least one of email or phone is filled and any email that was
     * entered passes VtnUtils.isValidEmail. Old field errors and the alert are cleared first, so a
     * message from an earlier attempt never stays on screen. Example: if both fields are empty,
     * both get an error; if the email is "abc" and the phone is filled, only the invalid-email
     * error is set.
     */
    public boolean isValidFormFields() {

        String message;

        mVH.mFormAccountVH.input_phone.setError(null);
        mVH.mFormAccountVH.input_email.setError(null);

        String phone = VtnUtils.normalizeText(
                mVH.mFormAccountVH.input_phone.getText().toString());

        String email = VtnUtils.normalizeText(
                mVH.mFormAccountVH.input_email.getText().toString());

        message = null;

        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

        if(VtnUtils.isEmptyStr(email) && VtnUtils.isEmptyStr(phone)) {

            message = mContext.getString(R.string.vstr_please_enter_email_or_phone_number);

            String err_email = mContext.getString(R.string.vstr_please_enter_email);
            mVH.mFormAccountVH.input_email.setError(err_email);

            String err_phone = mContext.getString(R.string.vstr_please_enter_phone_number);
            mVH.mFormAccountVH.input_phone.setError(err_phone);
        }

        if(!VtnUtils.isEmptyStr(email) && 
           !VtnUtils.isValidEmail(email)) {

            String err_txt = mContext.getString(R.string.vstr_please_enter_valid_email);
            mVH.mFormAccountVH.input_email.setError(err_txt);
            if(message == null) message = err_txt;

        }

        if(message != null) {
            showErrorMessage(message);
        }

        return (message==null);
    }

    /**
     * Shows the alert wrapper and its text on the error background. Local validation failures and
     * server error messages both use it.
     */
    public void showErrorMessage(final String message) {

        if(mContext == null) {
            return;
        }

        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);

        mVH.mFormAccountVH.form_alert_message.setText(message);
    }

    /**
     * Toggles the phone input, the email input and the primary button together, so no second
     * submit can start while a request is pending.
     */
    public void setFormFieldsEnabledState(boolean activate) {

        mVH.mFormAccountVH.input_phone.setEnabled(activate);
        mVH.mFormAccountVH.input_email.setEnabled(activate);

        mVH.mFormAccountVH.btn_action_primary.setEnabled(activate);
    }

    public abstract void executeAccountFormAction();
    protected abstract void processOnAccountFormResponse(VtnPageData pageData);

    /**
     * Validation runs first, so an invalid form never shows the loader or locks the inputs. After
     * this point, only handleOnAccountFormResponse unlocks the form again.
     */
    public void triggerAccountFormAction() {

        if(!isValidFormFields()) {
            return;
        }

        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);

        setFormFieldsEnabledState(false);

        executeAccountFormAction();
    }

    /**
     * If the parsed reply is neither an error nor a success, the form is unlocked and the loader
     * hidden, but no message is shown and nothing else happens.
     */
    public void handleOnAccountFormResponse(final JSONObject  jsonResponse) {

        if(mContext == null) {
            return;
        }

        // These early returns hide the loader and unlock the form so the user can retry.
        if(jsonResponse == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }

        VtnLog.trace(String.valueOf(jsonResponse));

        final JSONObject response = jsonResponse.optJSONObject("response");

        if(response == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }

        final VtnPageData pageData = new VtnPageData(response);

        setFormFieldsEnabledState(true);

        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

        if(pageData.isErrorResponse()) {

            // The server's message text replaces any validation text in the alert.
            showErrorMessage(pageData.getMessage());

        } else if(pageData.isSuccessResponse()) {

            processOnAccountFormResponse(pageData);

        }
    }
}
