/*
 * Drives a one-time-password entry form made of a row of single-character text boxes, one per
 * digit of the configured OTP length. renderInputOtpFormView inflates the boxes into the view
 * holder's grid and keeps them in a parallel list, so it must run before getOTP and the focus and
 * clear helpers, which index that list by the grid's child count. triggerOtpFormAction validates
 * the input, disables the button, shows the loader and hands off to the subclass's
 * executeOtpFormAction. The reply arrives through handleOnOtpFormResponse, which restores the form
 * and then either shows the error and clears the boxes or passes success data to
 * processOnOtpFormResponse. The validation, error and resend paths all share one alert holder and
 * message view.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract class VtnRegisterL3OtpForm {

    /**
     * Holds each inflated box's EditText in grid order, so index i matches grid child i. It is
     * null until the first render.
     */
    private List<EditText> otpInputFormList;

    /**
     * Holds the SystemClock.elapsedRealtime value of the last delete key that was handled, shared
     * by every box's key listener. Starting at zero means the first delete is never throttled.
     */
    private long mLastClickTime = 0;
    private final Context mContext;
    private final VtnRegisterL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnRegisterL3OtpForm(Context context, VtnRegisterL3FragmentVH vh, VtnHybridFormWidget vtnHybridFormWidget) {
        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;

    }

    /**
     * Hides any earlier alert, then fails only when the joined OTP is empty after normalizing, so
     * a partly filled code still passes. The message comes from the verify field's required
     * message, or from the string resource when that is empty.
     */
    public boolean isValidFormFields() {
        String strOtp = null;
        String mErrorMessage = null;
        strOtp =  VtnUtils.normalizeText(getOTP());

        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

        if(VtnUtils.isEmptyStr(strOtp)) {
            mErrorMessage = mVtnHybridFormWidget.field_verify_otp().getRequiredMessage();
            if(VtnUtils.isEmptyStr(mErrorMessage)) {
                mErrorMessage = mContext.getString(R.string.vstr_please_enter_otp);
            }
        }

        if(mErrorMessage != null) {
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(mErrorMessage);
            return false;
        }
        return true;
    }


    public void setFormFieldsEnabledState(boolean isEnabled) {
        mVH.mFormOtpVH.btn_action_primary.setEnabled(isEnabled);
    }

    /**
     * Returns with no side effects when validation fails. Otherwise it disables the button and
     * shows the loader before executeOtpFormAction runs, so a second tap cannot resubmit until
     * handleOnOtpFormResponse re-enables it. The keyboard is hidden by a Runnable posted for 1500
     * ms later, while the action itself starts at once.
     */
    public void triggerOtpFormAction() {

        if(!isValidFormFields()) return;

        setFormFieldsEnabledState(false);
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable(){
            public void run() {

                if(mVH.mFormOtpVH.hld_input_otp != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mVH.mFormOtpVH.input_otp_gridView.getWindowToken(), 0);
                }

            }
        }, 1500);

        executeOtpFormAction();
    }

    public void handleOnOtpFormResponse(JSONObject json) {

        if(mContext == null) return;
        setFormFieldsEnabledState(true);
        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
        // The button is re-enabled and the loader hidden before these early returns, so a
        // missing json or response object does not leave the form disabled.
        if(json == null) return;

        VtnLog.trace(String.valueOf(json));

        JSONObject response = json.optJSONObject("response");
        if(response == null) return;

        // A response that is neither an error nor a success leaves the form enabled with no
        // message shown.
        VtnPageData vtnPageData = new VtnPageData(response);
        if (vtnPageData.isErrorResponse()) {

           mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
           mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
           mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
           mVH.mFormOtpVH.form_alert_message.setText(vtnPageData.getMessage());

            // After an error every box is emptied and focus returns to the first box, so the code
            // can be typed again.
            clearOtpInputValues();
        } else if (vtnPageData.isSuccessResponse()) {
            processOnOtpFormResponse(vtnPageData);
        }

    }

    /**
     * Shows a success-styled alert using the widget's otp_success label, or the resend-success
     * string when that label is empty, run through formatHTML, and then clears the boxes. Unlike
     * handleOnOtpFormResponse, it does not change the button's enabled state.
     */
    public void handleOnResendOtpFormResponse() {

        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
        mVH.mFormOtpVH.form_alert_message.setText(VtnUtils.formatHTML(
                (VtnUtils.isEmptyStr(mVtnHybridFormWidget.labels().otp_success)?mContext.getResources().getString(R.string.vstr_resend_otp_success):mVtnHybridFormWidget.labels().otp_success)));

        clearOtpInputValues();
    }

    /**
     * Empties the grid and rebuilds the list, then inflates one box per digit; an OTP length of 6
     * gives boxes 0 to 5. Each box gets a watcher that moves focus forward and a key listener that
     * handles delete, and focus ends on box 0.
     */
    public void renderInputOtpFormView(VtnHybridFormWidget vtnHybridFormWidget) {

        if(mContext == null) return;
        if(vtnHybridFormWidget == null) return;

        mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
        otpInputFormList = new ArrayList<>();


        for(int i=0; i < vtnHybridFormWidget.field_verify_otp().getOtpLength(); i++) {

            if( mVH.mFormOtpVH.input_otp_gridView.getChildAt(i) == null) {

                View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_auth_register_l2_section_form_otp_input_section, mVH.mFormOtpVH.input_otp_gridView, false);

                EditText ehOtpInput = (EditText) view.findViewById(R.id.input_otp);

                otpInputFormList.add(ehOtpInput);

                final VtnHybridFormWidget mVtnHybridFormWidget = vtnHybridFormWidget;
                ehOtpInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable editableText) {

                        String strValue = editableText.toString().trim();

                        // Move focus to the next empty box once a digit is entered
                        if (!strValue.isEmpty() && getOTP().length() < mVtnHybridFormWidget.field_verify_otp().getOtpLength()) {
                            // The focus target is the number of characters entered so far. With 2
                            // of 6 digits typed, getOTP has length 2, so box 2 gets focus.
                            setFocusOnOtpInputView(getOTP().length());
                        }
                    }
                });

                ehOtpInput.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Ignore repeated delete events fired within 100 ms
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 100) {
                                return false;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // Delete removes the last character of the joined OTP, not the text of
                            // the box that got the key. With 3 characters entered, index 2 is
                            // cleared and focused. Returning false lets the EditText still receive
                            // the key event.
                            if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0 && getOTP().length() > 0) {

                                int nOtpLength = getOTP().length() - 1;

                                if (!otpInputFormList.get(nOtpLength).getText().toString().isEmpty()) {
                                    otpInputFormList.get(nOtpLength).getText().clear();
                                    setFocusOnOtpInputView(nOtpLength);
                                }
                            }
                        }
                        return false;
                    }
                });

                mVH.mFormOtpVH.input_otp_gridView.addView(view);
            }

        }

        setFocusOnOtpInputView(0);
    }



    /**
     * Makes only the box at nCurrentPos focusable and clickable and turns this off for the others,
     * so a touch cannot move input to another box. It loops over the grid's child count and uses
     * the same i for the list, so the two must stay in step.
     */
    private void setFocusOnOtpInputView(int nCurrentPos) {

        if(otpInputFormList == null) return;
        if(mVH.mFormOtpVH.input_otp_gridView == null) return;

        if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {

            for(int i=0; i<mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {

                if(i == nCurrentPos) {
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
     * Empties every box and then focuses box 0. It does nothing when no boxes have been rendered.
     */
    private void clearOtpInputValues() {

        if(otpInputFormList == null) return;
        if(mVH.mFormOtpVH.input_otp_gridView == null) return;

        if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {

            for(int i=0; i<mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                otpInputFormList.get(i).getText().clear();
            }
            setFocusOnOtpInputView(0);
        }
    }

    /**
     * Joins the text of all boxes in grid order, and empty boxes add nothing. Its length is what
     * the watcher and the delete handler use as the next position.
     */
    public String getOTP() {

        StringBuilder sb = new StringBuilder();

        for(int i=0; i<mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
            sb.append(otpInputFormList.get(i).getText().toString());
        }

        return (VtnUtils.isEmptyStr(sb.toString())?"":sb.toString());
    }

    /**
     * Called by triggerOtpFormAction after validation passes, with the button already disabled and
     * the loader showing.
     */
    public abstract void executeOtpFormAction();
    /**
     * Receives page data only when isSuccessResponse holds. The button is re-enabled and the
     * loader hidden before this is called.
     */
    protected abstract void processOnOtpFormResponse(VtnPageData vtnPageData);

}
