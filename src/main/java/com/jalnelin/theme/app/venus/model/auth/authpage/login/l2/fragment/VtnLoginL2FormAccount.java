/*
 * triggerUserLogin is the entry point: it validates the fields, locks the form, shows the loader,
 * then calls the subclass's executeUserLogin. The subclass must later pass the raw JSON to
 * handleOnUserLoginResponse, which unlocks the form and hides the loader before reading the
 * "response" object. An error response fills the alert, and only a success response reaches
 * processOnUserLoginResponse. All view state lives in the shared VtnLoginL2FragmentVH.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

/**
 * Base for the L2 login form. It validates input, drives the loader and alert views, and turns the
 * raw response into page data. Subclasses send the request and handle a successful login.
 */
abstract class VtnLoginL2FormAccount {

    private final Context mContext;
    private final VtnLoginL2FragmentVH mVH;

    public VtnLoginL2FormAccount(final Context mContext, final VtnLoginL2FragmentVH mVH) {
        this.mContext = mContext;
        this.mVH = mVH;
    }

    /**
     * Checks username then password; each failing field gets its own error and the first message
     * fills the shared alert.
     */
    public boolean isValidFormFields() {

        // Errors from an earlier attempt are cleared first, so only fields that fail now are
        // marked.
        mVH.mFormAccountVH.input_username.setError(null);
        mVH.mFormAccountVH.input_password.setError(null);

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_username.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        String alert = null;
        // The alert is hidden up front; showAlert reveals it again only if a check fails.
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

        // A username of digits only is taken as a phone number and skips the email-format check.
        boolean isOnlyDigit = (VtnUtils.isEmptyStr(email)) ? true : ((email.matches("[0-9]+")));

        if (VtnUtils.isEmptyStr(email)) {
            String emailErrorMessage = mContext.getString(R.string.vstr_please_enter_email);
            mVH.mFormAccountVH.input_username.setError(emailErrorMessage);
            alert = emailErrorMessage;
        } else if ((isOnlyDigit == false) && (!VtnUtils.isValidEmail(email))) {
            String emailErrorMessage = mContext.getString(R.string.vstr_please_enter_valid_email);
            mVH.mFormAccountVH.input_username.setError(emailErrorMessage);
            alert = emailErrorMessage;
        }

        // Checked even when the username failed, so both fields can show errors, while the alert
        // keeps the username message; with both empty, the alert reads the enter-email text.
        if (VtnUtils.isEmptyStr(password)) {
            String passwordErrorMessage = mContext.getString(R.string.vstr_please_enter_password);
            mVH.mFormAccountVH.input_password.setError(passwordErrorMessage);
            alert = (alert == null) ? passwordErrorMessage : alert;
        }

        if (alert != null) {
            showAlert(alert);
            return false;
        }
        return true;
    }

    private void showAlert(CharSequence message) {
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormAccountVH.form_alert_message.setText(message);
    }

    private void setFormFieldsEnabledState(boolean isEnabled) {
        mVH.mFormAccountVH.input_username.setEnabled(isEnabled);
        mVH.mFormAccountVH.input_password.setEnabled(isEnabled);
        mVH.mFormAccountVH.btn_login.setEnabled(isEnabled);
    }

    public void triggerUserLogin() {
        if (isValidFormFields() == false) {
            return;
        }

        // The form stays disabled and the loader visible until handleOnUserLoginResponse runs.
        setFormFieldsEnabledState(false);
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);

        executeUserLogin();
    }

    public abstract void executeUserLogin();

    protected abstract void processOnUserLoginResponse(VtnPageData vtnPageData);

    public void handleOnUserLoginResponse(final JSONObject json) {
        if (mContext == null) {
            return;
        }
        // Unlocking happens before the null checks, so a null json or a missing "response" object
        // still restores the form, just with no alert.
        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
        if (json == null) {
            return;
        }

        JSONObject response = json.optJSONObject("response");
        VtnLog.trace("login response: " + response);
        if (response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);

        // A response that is neither error nor success changes nothing beyond the unlocked form.
        if (vtnPageData.isErrorResponse()) {
            showAlert(vtnPageData.getMessage());
        } else if (vtnPageData.isSuccessResponse()) {
            processOnUserLoginResponse(vtnPageData);
        }
    }
}
