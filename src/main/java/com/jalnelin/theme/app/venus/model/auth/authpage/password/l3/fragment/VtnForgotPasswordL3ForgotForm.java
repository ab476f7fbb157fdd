/*
 * Validates and submits the new-password form of a password-reset flow, then shows the server's
 * reply. A caller starts with triggerForgotFormAction, which checks both password fields, disables
 * the form, shows the loader and hands off to the subclass's executeForgotFormAction. The subclass
 * feeds the reply JSON back into handleOnForgotFormResponse, which unlocks the form and shows a
 * red or green alert. On success, processOnForgotFormResponse runs after a delay. All views come
 * from the shared view holder's mFormForgotVH section, and field messages come from the hybrid
 * form widget, with string resources as fallback.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import static com.jalnelin.lib.VtnUtils.isEmptyStr;
import static com.jalnelin.lib.VtnUtils.normalizeText;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnForgotPasswordL3ForgotForm {

    private final Context mContext;
    private final VtnForgotPasswordL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnForgotPasswordL3ForgotForm(Context context,
                                         VtnForgotPasswordL3FragmentVH vh,
                                         VtnHybridFormWidget hybridFormWidget) {
        mContext            = context;
        mVH                 = vh;
        mVtnHybridFormWidget       = hybridFormWidget;
    }

    /**
     * Clears old field errors and hides the alert first, so each call reflects only the current
     * input. The password field is checked before the confirmation field, and the first message
     * found is the one shown in the alert. For example, password "abc" with confirmation "abcd"
     * marks the password as under 8 characters and the confirmation as a mismatch, then shows the
     * length message in the alert and returns false. Each message comes from the widget first and
     * falls back to a string resource only when the widget's text is empty.
     */
    public boolean isValidFormFields() {

        mVH.mFormForgotVH.input_password.setError(null);
        mVH.mFormForgotVH.input_confirm_password.setError(null);

        String password = normalizeText(mVH.mFormForgotVH.input_password.getText().toString());
        String confirm_password = normalizeText(mVH.mFormForgotVH.input_confirm_password.getText().toString());

        String alert_message = null;
        mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormForgotVH.form_alert_message.setVisibility(View.GONE);

        if (isEmptyStr(password) == true) {
            alert_message = mVtnHybridFormWidget.field_password().getRequiredMessage();
            if (isEmptyStr(alert_message) == true) {
                alert_message = mContext.getString(R.string.vstr_please_enter_password);
            }
            mVH.mFormForgotVH.input_password.setError(alert_message);
        } else if (isEmptyStr(password) == false && password.length() < 8) {
            alert_message = mVtnHybridFormWidget.labels().password_limit_small;
            if (isEmptyStr(alert_message) == true) {
                alert_message = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            }
            mVH.mFormForgotVH.input_password.setError(alert_message);
        }

        // The password field's message, if any, stays the one shown in the alert
        String confirm_alert_message;
        if (isEmptyStr(confirm_password) == true) {
            confirm_alert_message = mVtnHybridFormWidget.field_confirm_password().getRequiredMessage();
            if (isEmptyStr(confirm_alert_message) == true) {
                confirm_alert_message = mContext.getString(R.string.vstr_please_enter_confirm_password);
            }
            mVH.mFormForgotVH.input_confirm_password.setError(confirm_alert_message);
            if (alert_message == null) {
                alert_message = confirm_alert_message;
            }
        } else if (password != null && isEmptyStr(confirm_password) == false && password.equals(confirm_password) == false) {
            confirm_alert_message = mVtnHybridFormWidget.labels().confirm_password_mismatch;
            if (isEmptyStr(confirm_alert_message) == true) {
                confirm_alert_message = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            }
            mVH.mFormForgotVH.input_confirm_password.setError(confirm_alert_message);
            if (alert_message == null) {
                alert_message = confirm_alert_message;
            }
        }

        if (alert_message != null) {
            mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormForgotVH.form_alert_message.setText(alert_message);
            return false;
        }
        return true;
    }

    /**
     * Locks or unlocks both password inputs and the submit button together, so no edits or second
     * submit can happen while a request is in flight.
     */
    private void setFormFieldsEnabledState(boolean b) {
        mVH.mFormForgotVH.input_password.setEnabled(b);
        mVH.mFormForgotVH.input_confirm_password.setEnabled(b);
        mVH.mFormForgotVH.btn_action_primary.setEnabled(b);
    }

    public void triggerForgotFormAction(){
        if(isValidFormFields() == false){
            return;
        }

        // Fields stay disabled until handleOnForgotFormResponse gets a reply. A null root or a
        // missing "response" also re-enables the form and hides the loader before returning.
        setFormFieldsEnabledState(false);
        mVH.mFormForgotVH.form_loader.setVisibility(View.VISIBLE);
        executeForgotFormAction();
    }

    public abstract void executeForgotFormAction();

    /**
     * If mContext is null, the method returns before touching any view. A reply whose page data is
     * neither an error nor a success re-enables the form and hides the loader, but shows no alert.
     * A success shows its message at once and hands the page data on only after 1500 ms.
     */
    public void handleOnForgotFormResponse(JSONObject root) {
        if(mContext == null) {
            return;
        }

        if (root == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormForgotVH.form_loader.setVisibility(View.GONE);
            return;
        }

        VtnLog.trace(String.valueOf(root));

        JSONObject response = root.optJSONObject("response");

        if (response == null) {
            setFormFieldsEnabledState(true);
            mVH.mFormForgotVH.form_loader.setVisibility(View.GONE);
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(response);
        setFormFieldsEnabledState(true);

        mVH.mFormForgotVH.form_loader.setVisibility(View.GONE);
        if (mVtnPageData.isErrorResponse()) {
            mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormForgotVH.form_alert_message.setText(mVtnPageData.getMessage());
        } else if (mVtnPageData.isSuccessResponse()) {
            mVH.mFormForgotVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormForgotVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.mFormForgotVH.form_alert_message.setText(mVtnPageData.getMessage());
            int DELAY_TIME = 1500;
            // Drops any delayed callback still queued from an earlier success, so only the latest
            // reply reaches processOnForgotFormResponse.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processOnForgotFormResponse(mVtnPageData);
                }
            }, DELAY_TIME);
        }
    }

    protected abstract void processOnForgotFormResponse(VtnPageData forgotPageData);

    /**
     * Handler() binds to the Looper of the thread that builds this object, so the delayed callback
     * runs on that thread and the form must be created on a thread with a Looper, such as the main
     * thread.
     */
    private Handler mHandler = new Handler();
}
