/*
 * Builds one input box per OTP digit inside a grid, joins their text into the code, and, once that
 * is non-empty, disables the submit button, shows the loader and calls the subclass's
 * executeOtpFormAction. handleOnOtpFormResponse sends an error reply to the alert banner and a
 * success reply to processOnOtpFormResponse; handleOnResendOtpFormResponse shows a success banner
 * and empties the boxes. otpInputFormList and the grid's children are filled together, entry i
 * being the box inside child i, and getOTP, focus moves and clearing all index the list by child
 * position, so the two must stay the same length. Boxes exist only after renderInputOtpFormView
 * runs.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

abstract class VtnRegisterL2OtpForm {

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;

    /**
     * Null until renderInputOtpFormView runs; each render replaces it with a fresh list.
     */
    private List<EditText> otpInputFormList;
    public VtnRegisterL2OtpForm(Context context, VtnRegisterL2FragmentVH vh) {
        mContext = context;
        mVH  = vh;
    }

    /**
     * Only an empty code is refused; a code with fewer characters than the OTP length, such as 2
     * of 6 boxes filled, still passes to executeOtpFormAction.
     */
    public boolean isValidFormFields() {
        String mOtp = getOTP();

        String mOtp_TRIMMED = VtnUtils.normalizeText(mOtp);

        String mMessage = null;
        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.GONE);

        // Check Otp Field Validation
        if(VtnUtils.isEmptyStr(mOtp_TRIMMED)){
            mMessage = mContext.getString(R.string.vstr_please_enter_otp);
        }


        if(mMessage != null){
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(mMessage);
            return false;
        }
        return true;
    }

    /**
     * Only the button is toggled, so the boxes stay editable while a request is open.
     */
    public void setFormFieldsEnabledState(boolean enable) {
        mVH.mFormOtpVH.btn_action_primary.setEnabled(enable);
    }

    public void triggerOtpFormAction() {

        if(isValidFormFields()==false){
            return;
        }

        // The button is disabled before the request starts, so the re-enable in
        // handleOnOtpFormResponse always comes after it.
        setFormFieldsEnabledState(false);
        mVH.mFormOtpVH.form_loader.setVisibility(View.VISIBLE);
        executeOtpFormAction();
    }


    /**
     * Same early returns as the account form. The button is re-enabled and the loader hidden
     * before them, so the user can retry.
     */
    public void handleOnOtpFormResponse(JSONObject mJSONObject) {
        if (mContext == null) {
            return;
        }
        setFormFieldsEnabledState(true);
        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
        if (mJSONObject == null) {
            return;
        }
        VtnLog.trace(String.valueOf(mJSONObject));
        JSONObject mJSONResponse = mJSONObject.optJSONObject("response");
        if (mJSONResponse == null) {
            return;
        }
        VtnPageData mVtnPageData = new VtnPageData(mJSONResponse);

        if (mVtnPageData.isErrorResponse()) {
            mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormOtpVH.form_alert_message.setText(mVtnPageData.getMessage());
            return;
        }
        if (mVtnPageData.isSuccessResponse()) {
            processOnOtpFormResponse(mVtnPageData);
            return;
        }
    }

    /**
     * Reads no reply: it always shows the resend-success text on the success background, then
     * empties the boxes and returns focus to the first.
     */
    public void handleOnResendOtpFormResponse() {
        mVH.mFormOtpVH.form_loader.setVisibility(View.GONE);
        mVH.mFormOtpVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormOtpVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
        mVH.mFormOtpVH.form_alert_message.setText(VtnUtils.formatHTML(mContext.getResources().getString(R.string.vstr_resend_otp_success)));
        clearOtpInputValues();
    }

    public void renderInputOtpFormView(VtnHybridFormWidget mVtnHybridFormWidget) {
        if(mContext==null){
            return;
        }

        if(mVtnHybridFormWidget== null){
            return;
        }

        // Old boxes are removed and the list rebuilt so a changed OTP length leaves no extra boxes
        // behind.
        mVH.mFormOtpVH.input_otp_gridView.removeAllViews();
        otpInputFormList = new ArrayList<>();
        int mOTPLength = mVtnHybridFormWidget.field_verify_otp().getOtpLength();
        for (int i = 0; i < mOTPLength; i++) {

            // With the grid just emptied it holds i children at step i, so this test passes on
            // each pass and exactly mOTPLength boxes are added; zero or a negative length adds
            // none.
            if (mVH.mFormOtpVH.input_otp_gridView.getChildAt(i) == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                View mView = layoutInflater.inflate(
                        R.layout.vtn_auth_register_l2_section_form_otp_input_section,
                        mVH.mFormOtpVH.input_otp_gridView,
                        false
                );

                EditText mInputOtpEt = mView.findViewById(R.id.input_otp);
                otpInputFormList.add(mInputOtpEt);

                mInputOtpEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Moves focus to the index equal to the joined code length, which is the
                        // first empty box when each box holds one character. Example with length
                        // 4: typing 7 in box 0 gives length 1, so box 1 gets focus; after the
                        // fourth digit the length is 4 and focus stays.
                        if (s.toString().trim().isEmpty() == false) {
                            if(getOTP().length() < mVtnHybridFormWidget.field_verify_otp().getOtpLength()) {
                                setFocusOnOtpInputView(getOTP().length());
                            }
                        }
                    }
                });
                mInputOtpEt.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {

                                // The last filled box sits at joined length minus one when each
                                // holds one character; with nothing typed the index is -1 and the
                                // key is left to the box. Example: with 12 typed in 4 boxes,
                                // delete clears box 1 and focuses it.
                                int prev_index = getOTP().length()-1;
                                if(prev_index<0){
                                    return false;
                                }

                                if(otpInputFormList.get(prev_index).getText().toString().isEmpty() == false){

                                    otpInputFormList.get(prev_index).getText().clear();
                                    setFocusOnOtpInputView(prev_index);
                                }
                            }
                        }
                        // Returning false lets the box still handle the key itself.
                        return false;
                    }
                });

                mVH.mFormOtpVH.input_otp_gridView.addView(mView);
            }
        }

        setFocusOnOtpInputView(0);
    }

    /**
     * Only the box at mIndex stays focusable and clickable, so taps can't put input into any other
     * box; an index past the last box leaves none focusable.
     */
    private void setFocusOnOtpInputView(int mIndex){

        if(otpInputFormList == null){
            return;
        }

        GridLayout mGridLayout = mVH.mFormOtpVH.input_otp_gridView;
        if(mGridLayout == null){
            return;
        }

        if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {

            for(int i=0; i<mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                if(i == mIndex) {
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
     * Clearing fires each box's afterTextChanged with empty text, which moves no focus, so focus
     * is set back to box 0 once after the loop.
     */
    private void clearOtpInputValues(){

        if(otpInputFormList == null){
            return;
        }

        GridLayout mGridLayout = mVH.mFormOtpVH.input_otp_gridView;
        if(mGridLayout == null){
            return;
        }
        if(mVH.mFormOtpVH.input_otp_gridView.getChildCount() > 0) {

            for(int i=0; i<mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
                otpInputFormList.get(i).getText().clear();
            }
            setFocusOnOtpInputView(0);
        }
    }

    /**
     * Joins the boxes in grid order, returning an empty string in place of any text isEmptyStr
     * rejects; with no boxes the result is empty.
     */
    public String getOTP() {

        StringBuilder mOtpBuilder = new StringBuilder();
        for(int i=0; i<mVH.mFormOtpVH.input_otp_gridView.getChildCount(); i++) {
            mOtpBuilder.append(otpInputFormList.get(i).getText().toString());
        }
        String mOtp = mOtpBuilder.toString();

        if(VtnUtils.isEmptyStr(mOtp) == false) {
            return mOtp;
        }
        return "";
    }

    /**
     * Must send the code and pass the reply to handleOnOtpFormResponse, or the button stays
     * disabled and the loader shown.
     */
    public abstract void executeOtpFormAction();

    protected abstract void processOnOtpFormResponse(VtnPageData mVtnPageData);
}
