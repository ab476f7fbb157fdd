/*
 * Validates and submits a form with a password field and a confirmation field.
 * triggerForgotFormAction validates the inputs, locks them, shows the loader and calls the
 * subclass's executeForgotFormAction. handleOnForgotFormResponse restores the form and shows the
 * server message: on error it uses the error background. On success it uses the success background
 * and calls processOnForgotFormResponse 1500 ms later through the instance's Handler.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnForgotPasswordL2ForgotForm {

    private final Context mContext;
    private final VtnForgotPasswordL2FragmentVH mVH;

    /**
     * Built with no arguments, so it uses the Looper of the thread that creates this object, and
     * the delayed success callback runs on that thread.
     */
    private Handler mHandler = new Handler();

    public VtnForgotPasswordL2ForgotForm(
            final Context context, 
            final VtnForgotPasswordL2FragmentVH VH
            ) {

        this.mContext = context;
        this.mVH = VH;
    }

    /**
     * The password must be non-empty and at least 8 characters long. The confirmation must be
     * non-empty and equal the password once both are normalized. The password message wins the
     * alert, but the confirmation field still gets its own error. Example: with password "abc" and
     * confirmation "abd", both fields are marked and the alert shows the 8-character message.
     */
    public boolean isValidFormFields() {

        String message;

        mVH.mFormForgotVH.input_password.setError(null);
        mVH.mFormForgotVH.input_confirm_password.setError(null);

        String password = VtnUtils.normalizeText(
                mVH.mFormForgotVH.input_password.getText().toString() 
        );

        String confirm_password = VtnUtils.normalizeText(
                mVH.mFormForgotVH.input_confirm_password.getText().toString()
        );

        message = null;

        mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormForgotVH.form_alert_message.setVisibility(View.GONE);

        if(VtnUtils.isEmptyStr(password)) {
            message = mContext.getString(R.string.vstr_please_enter_password);
            mVH.mFormForgotVH.input_password.setError(message);
        } else if(!VtnUtils.isEmptyStr(password) && 
                  (password.length() < 8)) {
            message = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            mVH.mFormForgotVH.input_password.setError(message);
        }

        if(VtnUtils.isEmptyStr(confirm_password)) {
            String err_txt = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mVH.mFormForgotVH.input_confirm_password.setError(err_txt);
            if(message == null) message = err_txt;
        } else if(password != null && 
                  !VtnUtils.isEmptyStr(confirm_password) && 
                  !password.equals(confirm_password)) {
            String err_txt = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            mVH.mFormForgotVH.input_confirm_password.setError(err_txt);
            if(message == null) message = err_txt;
        }

        if(message != null) {
            mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormForgotVH.form_alert_message.setText(message);
            return false;
        }

        return true;
    }

    /**
     * Toggles both password inputs and the primary button together.
     */
    private void setFormFieldsEnabledState(boolean activate) {

        mVH.mFormForgotVH.input_password.setEnabled(activate);
        mVH.mFormForgotVH.input_confirm_password.setEnabled(activate);

        mVH.mFormForgotVH.btn_action_primary.setEnabled(activate);
    }

    public abstract void executeForgotFormAction();
    protected abstract void processOnForgotFormResponse(VtnPageData pageData);

    /**
     * The inputs are locked before the subclass action runs, so a tap on the disabled button
     * cannot start a second request.
     */
    public void triggerForgotFormAction() {

        if(!isValidFormFields()) {
            return;
        }

        setFormFieldsEnabledState(false);

        mVH.mFormForgotVH.form_loader.setVisibility(View.VISIBLE);

        executeForgotFormAction();
    }

    /**
     * The form is unlocked and the loader hidden before any check, so a null reply, or one without
     * a "response" object, still leaves the form usable, just with no message.
     */
    public void handleOnForgotFormResponse(final JSONObject  jsonResponse) {

        if(mContext == null) {
            return;
        }

        setFormFieldsEnabledState(true);

        mVH.mFormForgotVH.form_loader.setVisibility(View.GONE);

        if(jsonResponse == null) {
            return;
        }

        VtnLog.trace(String.valueOf(jsonResponse));

        final JSONObject response = jsonResponse.optJSONObject("response");

        if(response == null) {
            return;
        }

        final VtnPageData mVtnPageData = new VtnPageData(response);

        // If the reply is neither an error nor a success, the alert stays hidden, as validation
        // left it.
        if(mVtnPageData.isErrorResponse()) {
            mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormForgotVH.form_alert_message.setText(mVtnPageData.getMessage());
        } else if(mVtnPageData.isSuccessResponse()) {
            mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.mFormForgotVH.form_alert_message.setText(mVtnPageData.getMessage());
            // Show the success message briefly before moving on
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    processOnForgotFormResponse(mVtnPageData);
                }
            }, 1500);
        }
    }
}
