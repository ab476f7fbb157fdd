/*
 * Validates the login form and drives the login request. triggerUserLogin runs isValidFormFields,
 * then disables the inputs, shows the loader and hands the request to the subclass through
 * executeUserLogin. handleOnUserLoginResponse takes the JSON reply and re-enables the form. It
 * shows a server error in the shared alert area, or passes a successful result to
 * processOnUserLoginResponse. All state lives in the shared view holder, so the form stays
 * disabled until handleOnUserLoginResponse runs after each executeUserLogin.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.mobile.model.bridge.library.cmp.VtnCmpUtils;
import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnLoginL3FormAccount {

    private final Context mContext;
    private final VtnLoginL3FragmentVH mVH;
    private final VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    public VtnLoginL3FormAccount(final Context mContext,
                                 final VtnLoginL3FragmentVH mVH,
                                 final VtnLibraryBridgeCMPSibbo vtnLibraryBridgeCMPSibbo,
                                 final VtnHybridFormWidget mVtnHybridFormWidget) {
        this.mContext = mContext;
        this.mVH = mVH;
        this.mVtnLibraryBridgeCMPSibbo = vtnLibraryBridgeCMPSibbo;
        this.mVtnHybridFormWidget = mVtnHybridFormWidget;
    }
    /**
     * Clears old field errors and hides the alert first, so each call reflects only the current
     * input. Every check runs, so both fields can show an error at once. Only one alert text is
     * shown, picked in order: cookie consent first, then the username message, then the password
     * message. For example, an empty username and empty password with no consent problem mark both
     * fields and show the username message. Returns false whenever any alert is set.
     */
    public boolean isValidFormFields() {

        mVH.mFormAccountVH.input_username.setError(null);
        mVH.mFormAccountVH.input_password.setError(null);

        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_username.getText().toString());
        String password = VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());

        String alert_message = null;
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

        // The consent check applies only when CMP is enabled and the bridge is available. If GDPR
        // applies and storing information is not allowed, validation fails even when both fields
        // are correctly filled.
        if ((VtnCmpUtils.isCmpEnabled(mContext)) && (mVtnLibraryBridgeCMPSibbo.isAvailable())) {
            if (VtnGDPRUtils.isGDPRApplies(mContext) && (!VtnGDPRUtils.canStoreAndAccessInformation(mContext))) {
                alert_message = mVtnHybridFormWidget.labels().accept_terms_conditions_for_cookie_consent;
                if (VtnUtils.isEmptyStr(alert_message)) {
                    alert_message = mContext.getString(R.string.vstr_please_accept_your_cookie_consent_for_store_and_access_information_on_a_device);
                }
            }
        }
        String alert = alert_message;

        // An all-digit username such as "123456" skips the email format check. "abc" must pass
        // isValidEmail. An empty value counts as true, but the empty branch below handles it
        // first.
        boolean isOnlyDigit = (VtnUtils.isEmptyStr(email)) ? true : ((email.matches("[0-9]+")));

        if (VtnUtils.isEmptyStr(email)) {

            String emailErrorMessage = mVtnHybridFormWidget.field_email().getRequiredMessage();
            if (VtnUtils.isEmptyStr(emailErrorMessage)) {
                emailErrorMessage = mContext.getString(R.string.vstr_please_enter_email);
            }

            mVH.mFormAccountVH.input_username.setError(emailErrorMessage);
            // Keeps an earlier alert, such as the consent message, ahead of this one.
            alert = (alert == null) ? emailErrorMessage : alert;

        } else if ((isOnlyDigit == false) && (!VtnUtils.isValidEmail(email))) {

            String emailErrorMessage = mVtnHybridFormWidget.labels().enter_valid_email;
            if (VtnUtils.isEmptyStr(emailErrorMessage)) {
                emailErrorMessage = mContext.getString(R.string.vstr_please_enter_valid_email);
            }

            mVH.mFormAccountVH.input_username.setError(emailErrorMessage);
            alert = (alert == null) ? emailErrorMessage : alert;
        }

        if (VtnUtils.isEmptyStr(password)) {

            String passwordErrorMessage = mVtnHybridFormWidget.field_password().getRequiredMessage();
            if (VtnUtils.isEmptyStr(passwordErrorMessage)) {
                passwordErrorMessage = mContext.getString(R.string.vstr_please_enter_password);
            }

            mVH.mFormAccountVH.input_password.setError(passwordErrorMessage);
            alert = (alert == null) ? passwordErrorMessage : alert;
        }

        if (alert != null) {
            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(alert);
            return false;
        }
        return true;
    }
    private void setFormFieldsEnabledState(boolean isEnabled) {
        mVH.mFormAccountVH.input_username.setEnabled(isEnabled);
        mVH.mFormAccountVH.input_password.setEnabled(isEnabled);
        mVH.mFormAccountVH.btn_login.setEnabled(isEnabled);
    }
    /**
     * Does nothing when validation fails, leaving the form enabled with its error messages
     * showing.
     */
    public void triggerUserLogin() {

        if (isValidFormFields() == false) {
            return;
        }

        // The login button is disabled along with the inputs, so it cannot be tapped again while
        // the request is pending.
        setFormFieldsEnabledState(false);
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);

        executeUserLogin();
    }
    public abstract void executeUserLogin();
    protected abstract void processOnUserLoginResponse(VtnPageData vtnPageData);
    public void handleOnUserLoginResponse(final JSONObject json) {

        // mContext is final and set only in the constructor, so this returns early only when it
        // was constructed with null, before any view is touched.
        if (mContext == null) {
            return;
        }

        // The form is re-enabled before branching, so every outcome leaves it usable. A response
        // that is neither error nor success only restores the form.
        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

        if (json == null) {
            return;
        }

        // The payload must sit under the "response" key. A missing or non-object value ends the
        // method, with the form already restored.
        JSONObject response = json.optJSONObject("response");
        VtnLog.trace("login response: " + response);
        if (response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);

        // An error reply reuses the same alert area and error background as local validation,
        // showing the server's message.
        if (vtnPageData.isErrorResponse()) {
            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(vtnPageData.getMessage());

        } else if (vtnPageData.isSuccessResponse()) {
            processOnUserLoginResponse(vtnPageData);
        }
    }
}
