/*
 * Runs the one-time-code step of the password-reset flow. It builds one single-digit input per
 * code position and handles focus and delete keys between them. It also validates, submits and
 * shows the reply. renderInputOtpFormView must run first, because it fills otpInputFormList in the
 * same order as the grid's children, and getOTP, focus and clear all index both of them with the
 * same i. Submission goes through triggerOtpFormAction and the subclass's executeOtpFormAction,
 * and the reply comes back through handleOnOtpFormResponse. A resend reply goes to
 * handleOnResendOtpFormResponse, which shows a success alert and empties the digits.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import static com.jalnelin.lib.VtnUtils.formatHTML;
import static com.jalnelin.lib.VtnUtils.isEmptyStr;
import static com.jalnelin.lib.VtnUtils.normalizeText;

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
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract class VtnForgotPasswordL3OtpForm {

    private final Context mContext;
    private final VtnForgotPasswordL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnForgotPasswordL3OtpForm(Context context,
                               VtnForgotPasswordL3FragmentVH vh,
                               VtnHybridFormWidget hybridFormWidget) {
        mContext                    = context;
        mVH                         = vh;
        mVtnHybridFormWidget        = hybridFormWidget;
    }

    /**
     * Checks only that some code was entered, not that every position is filled. A partial code
     * such as "12" out of 6 digits passes.
     */
    public boolean isValidFormFields() {

        String otp = normalizeText(getOTP());

        String alert_message = null;
        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

        if (isEmptyStr(otp) == true) {
            alert_message = mVtnHybridFormWidget.field_verify_otp().getRequiredMessage();
            if (isEmptyStr(alert_message) == true) {
                alert_message = mContext.getString(R.string.vstr_please_enter_otp);
            }
        }

        if (alert_message != null) {
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(alert_message);
            return false;
        }
        return true;
    }

    /**
     * Toggles only the submit button. The digit inputs stay editable during a request.
     */
    public void setFormFieldsEnabledState(boolean b) {
        mVH.mFormOtpVH.btn_action_primary.setEnabled(b);
    }

    /**
     * executeOtpFormAction runs right away. Only the keyboard hiding waits 1000 ms, and it is
     * posted on a new Handler each call, so earlier pending hides are not cancelled.
     */
    public void triggerOtpFormAction(){
        if (isValidFormFields() == false) {
            return;
        }

        setFormFieldsEnabledState(false);
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);

        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVH.mFormOtpVH.hld_input_otp != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mVH.mFormOtpVH.input_otp_gridView.getWindowToken(), 0);
                }
            }
        }, 1000);

        executeOtpFormAction();
    }

    public abstract void executeOtpFormAction();

    /**
     * The button and loader are reset before the null checks, so every reply that gets past the
     * context check leaves the form usable. An error also empties all digits and moves focus back
     * to the first one.
     */
    public void handleOnOtpFormResponse(JSONObject root) {
        if(mContext == null) {
            return;
        }

        setFormFieldsEnabledState(true);

        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);

        if (root == null) {
            return;
        }

        VtnLog.trace(String.valueOf(root));

        JSONObject response = root.optJSONObject("response");

        if (response == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(response);
        if (mVtnPageData.isErrorResponse()) {
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(mVtnPageData.getMessage());
            clearOtpInputValues();
        } else if (mVtnPageData.isSuccessResponse()) {
            processOnOtpFormResponse(mVtnPageData);
        }
    }

    /**
     * A non-empty otp_success label from the widget overrides the string resource. The text is
     * passed through formatHTML before display.
     */
    public void handleOnResendOtpFormResponse() {
        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
        String alert_message = mContext.getResources().getString(R.string.vstr_resend_otp_success);
        if(isEmptyStr(mVtnHybridFormWidget.labels().otp_success) == false) {
            alert_message = mVtnHybridFormWidget.labels().otp_success;
        }
        mVH.mFormOtpVH.form_alert_message.setText(formatHTML(alert_message));
        clearOtpInputValues();
    }

    protected abstract void processOnOtpFormResponse(VtnPageData otpPageData);

    /**
     * The parameter shadows the field of the same name, and the listeners built here use the
     * widget passed in. After removeAllViews, child i never exists yet, so each of the otpLength
     * iterations inflates one cell. For example, a length of 6 gives cells 0 to 5 in both the grid
     * and the list.
     */
    public void renderInputOtpFormView(VtnHybridFormWidget mVtnHybridFormWidget) {

        if (mContext == null) {
            return;
        }

        if (mVtnHybridFormWidget == null) {
            return;
        }

        mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
        otpInputFormList = new ArrayList<>();

        int otpLength = mVtnHybridFormWidget.field_verify_otp().getOtpLength();
        for (int i = 0; i < otpLength; i++) {
            if (mVH.mFormOtpVH.input_otp_gridView.getChildAt(i) == null) {
                View mInputOtpItemview =
                        LayoutInflater
                                .from(mContext)
                                .inflate(R.layout.vtn_auth_register_l3_section_form_otp_input_section,
                                        mVH.mFormOtpVH.input_otp_gridView, false);

                EditText input_otp = mInputOtpItemview.findViewById(R.id.input_otp);
                otpInputFormList.add(input_otp);

                input_otp.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Move focus to the next empty digit once this one is filled
                        if (!s.toString().trim().isEmpty() && getOTP().length() < mVtnHybridFormWidget.field_verify_otp().getOtpLength()) {
                            setFocusOnOtpInputView(getOTP().length());
                        }

                    }
                });

                input_otp.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Ignore repeated delete events arriving within 100 ms
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 100) {
                                return false;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            // Clears the last filled cell, whose index is one less than the code
                            // length. For example, "123" clears cell 2 and focuses it. Returning
                            // false lets the key event keep its default handling.
                            if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0 && getOTP().length() > 0) {
                                int focused_index = getOTP().length() - 1;
                                if (otpInputFormList.get(focused_index).getText().toString().isEmpty() == false) {
                                    otpInputFormList.get(focused_index).getText().clear();
                                    setFocusOnOtpInputView(focused_index);
                                }
                            }
                        }
                        return false;
                    }
                });

                mVH.mFormOtpVH.input_otp_gridView.addView(mInputOtpItemview);
            }
        }
        setFocusOnOtpInputView(0);
    }

    /**
     * Only the cell at focused_index is left focusable and clickable, so the user cannot tap into
     * any other digit. An index at or past the child count, such as 6 with 6 cells, leaves no cell
     * focusable.
     */
    public void setFocusOnOtpInputView(int focused_index) {

        if (otpInputFormList == null) {
            return;
        }

        if (otpInputFormList.size() == 0) {
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView == null) {
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                if (i == focused_index) {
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
     * Empties every cell in grid order, then returns focus to the first cell.
     */
    private void clearOtpInputValues() {

        if (otpInputFormList == null) {
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView == null) {
            return;
        }

        if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {
            for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                otpInputFormList.get(i).getText().clear();
            }
            setFocusOnOtpInputView(0);
        }
    }

    /**
     * Builds the code by joining each cell's text in grid order. An all-empty result is returned
     * as "".
     */
    public String getOTP() {
        StringBuilder otp_txt = new StringBuilder();

        for (int i = 0; i < mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
            otp_txt.append(otpInputFormList.get(i).getText().toString());
        }

        if (isEmptyStr(otp_txt.toString()) == true) {
            return "";
        }

        return otp_txt.toString();
    }

    /**
     * Rebuilt on each render. Entry i is the input inside grid child i.
     */
    private List<EditText> otpInputFormList;
    /**
     * Time, from SystemClock.elapsedRealtime in milliseconds, of the last delete that was acted
     * on. It is shared by all cells, so the 100 ms gate applies across the whole code.
     */
    private long mLastClickTime = 0;

}
