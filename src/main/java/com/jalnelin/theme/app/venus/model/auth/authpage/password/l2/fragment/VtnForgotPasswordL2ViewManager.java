/*
 * Drives the views of the second-level forgot-password fragment from a VtnHybridFormWidget.
 * setupFields shows or hides the email and phone inputs, and updateLabels copies each title, hint
 * and button label into the VH's frame holders. togglePageFrame leaves exactly one of the five
 * frames visible. The manager only writes to views and keeps nothing beyond the references it is
 * given, so its calls can be repeated after construction.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l2.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnForgotPasswordL2ViewManager {

    private final Context mContext;
    private final VtnForgotPasswordL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnForgotPasswordL2ViewManager(Context context,
                                          VtnForgotPasswordL2FragmentVH vh,
                                          VtnHybridFormWidget vtnHybridFormWidget) {

        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    public void setupFields() {
        // A field hidden by its meta entry is set to GONE rather than INVISIBLE, so it takes no
        // layout space; the email and phone checks are independent.
        mVH.mFormAccountVH.hld_input_email.setVisibility(mVtnHybridFormWidget.meta_field_email().canShow() ? View.VISIBLE : View.GONE);
        mVH.mFormAccountVH.hld_input_phone.setVisibility(mVtnHybridFormWidget.meta_field_phoneNumber().canShow() ? View.VISIBLE : View.GONE);
    }

    public void updateLabels() {
        mVH.mFormAccountVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));

        mVH.mFormAccountVH.input_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));
        mVH.mFormAccountVH.input_phone.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));
        // The country input's hint and the country chooser's header both use the country selection
        // label, not a placeholder.
        mVH.mFormAccountVH.input_country.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

        // If the sendOTP action can show, the account button reads the sendOTP label; otherwise it
        // uses the primary action label, the same one the forgot-password form's button uses.
        String btnTitle = (mVtnHybridFormWidget.meta_field_action_sendOTP().canShow()) ? mVtnHybridFormWidget.field_action_sendOTP().getLabel() : mVtnHybridFormWidget.getPrimaryActionButton().getLabel();
        mVH.mFormAccountVH.btn_action_primary.setText(VtnUtils.formatHTML(btnTitle));

        mVH.mChooseCountryVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

        mVH.mFormOtpVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_verify_otp().getLabel()));
        mVH.mFormOtpVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_validateOTPBtn().getLabel()));
        mVH.mFormOtpVH.label_resend_otp.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getLabel()));

        mVH.mFormForgotVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.mFormForgotVH.input_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));
        mVH.mFormForgotVH.input_confirm_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getPlaceHolder()));
        mVH.mFormForgotVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));

        mVH.mForgotConfirmationVH.label_form_title.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password_confirmation().getLabel()));
        // Only the sub-title goes through formatHTMLURLSpan; every other text here uses
        // formatHTML.
        mVH.mForgotConfirmationVH.label_form_sub_title.setText(VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.field_password_confirmation().getMessage()));
    }

    /**
     * All five roots are set on every call, so any frame not chosen is hidden. For example,
     * FORM_OTP leaves only mFormOtpVH.root VISIBLE and the other four GONE.
     */
    public void togglePageFrame(PAGE_FRAME pageFrame) {
        boolean toggleForm = false;
        boolean toggleOtpForm = false;
        boolean toggleCountry = false;
        boolean toggleForgotForm = false;
        boolean toggleForgotConfirmation = false;

        // A null pageFrame throws NullPointerException here. An enum constant added without a case
        // would leave every flag false and hide all frames.
        switch (pageFrame) {
            case FORM_ACCOUNT:
                toggleForm = true;
                break;
            case FORM_OTP:
                toggleOtpForm = true;
                break;
            case CHOOSE_COUNTRY:
                toggleCountry = true;
                break;
            case FORM_FORGOT_PASSWORD:
                toggleForgotForm = true;
                break;
            case FORGOT_CONFIRMATION:
                toggleForgotConfirmation = true;
                break;
        }
        mVH.mFormAccountVH.root.setVisibility(toggleForm ? View.VISIBLE : View.GONE);
        mVH.mFormOtpVH.root.setVisibility(toggleOtpForm ? View.VISIBLE : View.GONE);
        mVH.mChooseCountryVH.root.setVisibility(toggleCountry ? View.VISIBLE : View.GONE);
        mVH.mFormForgotVH.root.setVisibility(toggleForgotForm ? View.VISIBLE : View.GONE);
        mVH.mForgotConfirmationVH.root.setVisibility(toggleForgotConfirmation ? View.VISIBLE : View.GONE);
    }

    public enum PAGE_FRAME {
        FORM_ACCOUNT,
        FORM_OTP,
        CHOOSE_COUNTRY,
        FORM_FORGOT_PASSWORD,
        FORGOT_CONFIRMATION;
    }
}
