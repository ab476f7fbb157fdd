/*
 * Validates and submits the account step, where the user enters an email or phone number.
 * triggerAccountFormAction validates, shows the loader, locks the inputs and calls the subclass's
 * executeAccountFormAction. handleOnAccountFormResponse unlocks the form and hides the loader. It
 * then shows the server message in the alert banner or passes a successful VtnPageData to
 * processOnAccountFormResponse. Errors go onto the individual inputs and into one banner, which
 * each validation pass clears first.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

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

abstract class VtnForgotPasswordL3AccountForm {

    private final Context mContext;
    private final VtnForgotPasswordL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;
    private final VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;

    public VtnForgotPasswordL3AccountForm(Context context,
                                          VtnForgotPasswordL3FragmentVH vh,
                                          VtnHybridFormWidget vtnHybridFormWidget,
                                          VtnLibraryBridgeCMPSibbo vtnLibraryBridgeCMPSibbo) {

        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
        mVtnLibraryBridgeCMPSibbo = vtnLibraryBridgeCMPSibbo;
    }

    public boolean isValidFormFields() {
        String accountView_email = null;
        String accountView_phone = null;
        String errorMessage = null;

        // Clearing old field errors and the banner first means a passing check leaves no error
        // showing.
        mVH.mFormAccountVH.input_phone.setError(null);
        mVH.mFormAccountVH.input_email.setError(null);

        String phone = VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());

        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);

        // Consent is checked before the inputs. When CMP is on, the bridge is available, GDPR
        // applies and storing information is not allowed, the form fails even with valid input.
        // The widget's label is preferred over the bundled string.
        if( VtnCmpUtils.isCmpEnabled(mContext) &&
            mVtnLibraryBridgeCMPSibbo.isAvailable() &&
            VtnGDPRUtils.isGDPRApplies(mContext) &&
            !VtnGDPRUtils.canStoreAndAccessInformation(mContext)) {

            errorMessage = mVtnHybridFormWidget.labels().accept_terms_conditions_for_cookie_consent;
            if(VtnUtils.isEmptyStr(errorMessage)) {
                errorMessage = mContext.getString(R.string.vstr_please_accept_your_cookie_consent_for_store_and_access_information_on_a_device);
            }
        }

        // Whether the phone field shows decides which message an empty form ends with.
        boolean acceptEmailOrPhone = mVtnHybridFormWidget.meta_field_phoneNumber().canShow();

        // Entered only when both normalized inputs are empty; filling either one skips this
        // branch.
        if (VtnUtils.isEmptyStr(email) && VtnUtils.isEmptyStr(phone)) {
            accountView_email = mVtnHybridFormWidget.field_email().getRequiredMessage();
            if(VtnUtils.isEmptyStr(accountView_email)) {
                accountView_email = mContext.getString(R.string.vstr_please_enter_email);
            }
            mVH.mFormAccountVH.input_email.setError(accountView_email);

            if(errorMessage == null) {
                errorMessage = accountView_email;
            }

            // Message kept when only the email field is accepted
            String emailOnlyMessage = null;
            // With the phone field hidden, the message chosen so far is kept, so the phone message
            // below cannot replace it.
            if(!acceptEmailOrPhone) {
                emailOnlyMessage = errorMessage;
            }

            accountView_phone = mVtnHybridFormWidget.field_phoneNumber().getRequiredMessage();
            if(VtnUtils.isEmptyStr(accountView_phone)) {
                accountView_phone = mContext.getString(R.string.vstr_please_enter_phone_number);
            }
            mVH.mFormAccountVH.input_phone.setError(accountView_phone);

            // Result of this branch: with phone hidden, the banner shows the consent message if
            // one was set, else the email-required text. With phone shown, it shows the
            // phone-required text.
            errorMessage = accountView_phone;
            if(emailOnlyMessage != null) {
                errorMessage = emailOnlyMessage;
            }

            String fallbackMessage;
            if(acceptEmailOrPhone) {
                fallbackMessage = mContext.getString(R.string.vstr_please_enter_email_or_phone_number);
            } else {
                fallbackMessage = mVtnHybridFormWidget.field_email().getRequiredMessage();
                if(VtnUtils.isEmptyStr(fallbackMessage)) {
                    fallbackMessage = mContext.getString(R.string.vstr_please_enter_email);
                }
            }

            if(errorMessage == null) {
                errorMessage = fallbackMessage;
            }
        }

        // Email format is checked only when email is non-empty. Its message reaches the banner
        // only if nothing, such as the consent message, was set before.
        if (!VtnUtils.isEmptyStr(email) && !VtnUtils.isValidEmail(email)) {

            accountView_email = mVtnHybridFormWidget.labels().enter_valid_email;
            if(VtnUtils.isEmptyStr(accountView_email)) {
                accountView_email = mContext.getString(R.string.vstr_please_enter_valid_email);
            }
            mVH.mFormAccountVH.input_email.setError(accountView_email);

            if(errorMessage == null) {
                errorMessage = accountView_email;
            }
        }

        if(errorMessage != null) {
            showErrorMessage(errorMessage);
            return false;
        }

        return true;
    }

    /**
     * Nothing is shown without a context; making both views visible undoes the GONE set at the
     * start of validation.
     */
    public void showErrorMessage(String errorMessage) {
        if(mContext == null) {
            return;
        }

        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);

        mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormAccountVH.form_alert_message.setText(errorMessage);
    }

    /**
     * The primary button is disabled too, so the form cannot be submitted again until
     * handleOnAccountFormResponse re-enables it.
     */
    public void setFormFieldsEnabledState(boolean isEnable) {
        mVH.mFormAccountVH.input_phone.setEnabled(isEnable);
        mVH.mFormAccountVH.input_email.setEnabled(isEnable);
        mVH.mFormAccountVH.btn_action_primary.setEnabled(isEnable);
    }

    public void triggerAccountFormAction() {

        if(!isValidFormFields()) {
            return;
        }

        // The loader and locked inputs set here are undone in handleOnAccountFormResponse.
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        setFormFieldsEnabledState(false);

        executeAccountFormAction();
    }

    public abstract void executeAccountFormAction();

    public void handleOnAccountFormResponse(JSONObject response) {
        if(mContext == null) {
            return;
        }

        // A null reply, or one with no nested "response" object, only unlocks the form and shows
        // no message.
        if(response == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }

        VtnLog.trace(String.valueOf(response));

        response = response.optJSONObject("response");
        if (response == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);
            return;
        }
        VtnPageData vtnLoggedInPageData = new VtnPageData(response);

        // The form is unlocked before dispatch, so a response that is neither an error nor a
        // success leaves the form usable with no message.
        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

        if (vtnLoggedInPageData.isErrorResponse()) {

            showErrorMessage(vtnLoggedInPageData.getMessage());

        } else if (vtnLoggedInPageData.isSuccessResponse()) {

            processOnAccountFormResponse(vtnLoggedInPageData);
        }
    }

    protected abstract void processOnAccountFormResponse(VtnPageData vtnLoggedInPageData);
}
