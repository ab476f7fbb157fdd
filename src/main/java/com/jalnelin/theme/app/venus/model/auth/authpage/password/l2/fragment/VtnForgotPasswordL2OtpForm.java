/*
 * Builds a row of OTP input boxes and submits the code they hold. renderInputOtpFormView inflates
 * one EditText per digit into the grid and stores them in otpInputFormList in the same order as
 * the grid children. getOTP joins their texts, and the typing and delete listeners use that joined
 * length to decide which box gets focus. triggerOtpFormAction validates the code, disables the
 * button, shows the loader and calls executeOtpFormAction. handleOnOtpFormResponse and
 * handleOnResendOtpFormResponse update the alert after a reply. Methods that read otpInputFormList
 * by grid child index rely on the list and the grid having the same size.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract class VtnForgotPasswordL2OtpForm {

    private final Context mContext;
    private final VtnForgotPasswordL2FragmentVH mVH;

    /**
     * Null until renderInputOtpFormView runs and rebuilt on each render; index i holds the
     * EditText inside grid child i.
     */
    private List<EditText> otpInputFormList;

    public VtnForgotPasswordL2OtpForm(
            final Context context,
            final VtnForgotPasswordL2FragmentVH VH
            ) {

        this.mContext = context;
        this.mVH = VH;
    }

    /**
     * Only checks that some box holds text, so a partly filled code passes. Example: with length
     * 4, typing "12" is valid.
     */
    public boolean isValidFormFields() {

        String message;

        String otp = VtnUtils.normalizeText(getOTP());

        message = null;

        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

        if(VtnUtils.isEmptyStr(otp)) {
            message = mContext.getString(R.string.vstr_please_enter_otp); 
        }

        if(message != null) {
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(message);
            return false;
        }

        return true;
    }

    /**
     * Only the primary button is toggled; the OTP boxes stay editable while a request runs.
     */
    public void setFormFieldsEnabledState(boolean activate) {

        mVH.mFormOtpVH.btn_action_primary.setEnabled(activate);
    }

    public abstract void executeOtpFormAction();
    protected abstract void processOnOtpFormResponse(VtnPageData pageData);

    /**
     * The button is disabled before the subclass action runs, so a repeated tap cannot send the
     * code twice.
     */
    public void triggerOtpFormAction() {

        if(!isValidFormFields()) {
            return;
        }

        setFormFieldsEnabledState(false);

        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

        executeOtpFormAction();
    }

    /**
     * The button is re-enabled and the loader hidden before the reply is checked, so a null or
     * malformed reply still lets the user retry.
     */
    public void handleOnOtpFormResponse(final JSONObject  jsonResponse) {

        if(mContext == null) {
            return;
        }

        setFormFieldsEnabledState(true);

        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

        if(jsonResponse == null) {
            return;
        }

        VtnLog.trace(String.valueOf(jsonResponse));

        final JSONObject response = jsonResponse.optJSONObject("response");

        if(response == null) {
            return;
        }

        final VtnPageData pageData = new VtnPageData(response);

        if(pageData.isErrorResponse()) {

            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(pageData.getMessage());

        } else if(pageData.isSuccessResponse()) {

            processOnOtpFormResponse(pageData);
        }
    }

    /**
     * Shows the resend-success text as HTML, then empties every box and moves focus back to the
     * first one so a fresh code can be typed. The submit button's enabled state is left as it is.
     */
    public void handleOnResendOtpFormResponse() {

        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
        mVH.mFormOtpVH.form_alert_message.setText(
                VtnUtils.formatHTML(mContext.getResources().getString(R.string.vstr_resend_otp_success))
        );

        clearOtpInputValues();
    }

    /**
     * A null context or widget returns early and leaves any existing boxes in place; otherwise the
     * grid and the list are rebuilt together.
     */
    public void renderInputOtpFormView(final VtnHybridFormWidget vtnHybridFormWidget) {

        if(mContext == null) {
            return;
        }

        if(vtnHybridFormWidget == null) {
            return;
        }

        mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
        otpInputFormList = new ArrayList<>();

        // The OTP length is read on every pass; a length of 0 builds no boxes, and the final focus
        // call then finds no children.
        for(int i = 0; i < vtnHybridFormWidget.field_verify_otp().getOtpLength().intValue(); i++) {

            if(mVH.mFormOtpVH.input_otp_gridView.getChildAt(i) != null) {
                continue;
            }

            View otpInputSectionVH = LayoutInflater.from(mContext)
                    .inflate(R.layout.vtn_auth_register_l2_section_form_otp_input_section, 
                             mVH.mFormOtpVH.input_otp_gridView, 
                             false);

            EditText input_otp = (EditText) otpInputSectionVH.findViewById(R.id.input_otp);

            otpInputFormList.add(input_otp);

            // Move focus to the next empty box once a digit is typed
            input_otp.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Focus moves only when this box received non-blank text and the code
                            // is still short. The target index equals the joined length. Example:
                            // with length 4 and two boxes filled, getOTP has length 2, so focus
                            // goes to index 2.
                            if(!s.toString().trim().isEmpty() && 
                                getOTP().length() < vtnHybridFormWidget.field_verify_otp().getOtpLength().intValue()) {
                                setFocusOnOtpInputView(getOTP().length());
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                    }
                );

            // On delete, clear the last filled box and focus it
            input_otp.setOnKeyListener(
                    new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            // Only the key-down of delete is handled, and returning false still
                            // lets the EditText process the key itself.
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {

                                    if(getOTP().length() > 0) {

                                        // Example: with three digits entered, the index is 2, so
                                        // the third box is cleared and focused.
                                        int index = getOTP().length() - 1;

                                        if(!otpInputFormList.get(index).getText().toString().isEmpty()) {
                                            otpInputFormList.get(index).getText().clear();
                                            setFocusOnOtpInputView(index);
                                        }
                                    }
                                }
                            }

                            return false;
                        }
                    }
                );

            mVH.mFormOtpVH.input_otp_gridView.addView(otpInputSectionVH);
        }

        setFocusOnOtpInputView(0);
    }

    /**
     * Makes only the box at position focusable and clickable and switches off the others, so the
     * user cannot tap into a box out of order. A position outside the child range leaves every box
     * unfocusable.
     */
    public void setFocusOnOtpInputView(int position) {

        if(otpInputFormList == null) {
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView == null) {
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for(int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {

                if(i == position) {
                    otpInputFormList.get(i).setFocusableInTouchMode(true);
                    otpInputFormList.get(i).setFocusable(true);
                    otpInputFormList.get(i).setClickable(true);

                    mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).requestFocus();
                } else {
                    otpInputFormList.get(i).setFocusableInTouchMode(false);
                    otpInputFormList.get(i).setFocusable(false);
                    otpInputFormList.get(i).setClickable(false);

                    mVH.mFormOtpVH.input_otp_gridView.getChildAt(i).requestFocus();
                }
            }
        }
    }

    /**
     * Empties every box and refocuses the first; it does nothing before the first render or when
     * the grid is empty.
     */
    private void clearOtpInputValues() {

        if(otpInputFormList == null) {
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView == null) {
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for(int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                otpInputFormList.get(i).getText().clear();
            }

            setFocusOnOtpInputView(0);
        }
    }

    /**
     * Joins the boxes in grid order, and empty boxes add nothing, so boxes "1", "" and "3" give
     * "13". otpInputFormList must be set whenever the grid has children.
     */
    public String getOTP() {

        StringBuilder otp = new StringBuilder();

        for(int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
            otp.append(otpInputFormList.get(i).getText().toString());
        }

        return (VtnUtils.isEmptyStr(otp.toString())) ? "" : otp.toString();
    }
}
