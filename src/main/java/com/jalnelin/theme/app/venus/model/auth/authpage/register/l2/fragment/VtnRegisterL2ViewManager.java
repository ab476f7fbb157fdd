/*
 * Fills the registration screen's hints, headers and button text from the hybrid form widget and
 * switches which of four sections is shown: account form, OTP form, country chooser or the
 * creating-user loader. setupFields and updateLabels copy widget values into the views;
 * togglePageFrame shows one section's root and hides the other three.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l2.fragment;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnRegisterL2ViewManager {

    private final Context mContext;
    private final VtnRegisterL2FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * Each value maps to one section root in togglePageFrame.
     */
    public enum PAGE_FRAME{
        FORM_ACCOUNT,
        FORM_OTP,
        CHOOSE_COUNTRY,
        LOADER_CREATING_USER
    };

    public VtnRegisterL2ViewManager(Context context, VtnRegisterL2FragmentVH vh, VtnHybridFormWidget mVtnHybridFormWidget) {
        mContext   = context;
        mVH  = vh;
        this.mVtnHybridFormWidget = mVtnHybridFormWidget;
    }

    public void setupFields() {
        // The name input is shown only when the widget's title meta field allows it.
        mVH.mFormAccountVH.input_name.setVisibility(mVtnHybridFormWidget.meta_field_title().canShow() ? View.VISIBLE : View.GONE);
    }

    public void updateLabels() {
        mVH.mFormAccountVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.mFormAccountVH.input_name.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_name().getPlaceHolder()));
        mVH.mFormAccountVH.input_phone.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));
        mVH.mFormAccountVH.input_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));
        mVH.mFormAccountVH.input_country.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));
        mVH.mFormAccountVH.input_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));
        mVH.mFormAccountVH.input_confirm_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getPlaceHolder()));
        // LinkMovementMethod makes the URL spans from formatHTMLURLSpan respond to taps.
        mVH.mFormAccountVH.label_terms_agree.setMovementMethod(LinkMovementMethod.getInstance());
        mVH.mFormAccountVH.label_terms_agree.setText(
                VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.field_link_termsLink().getMessage())
        );
        // The label comes from the send-OTP action when its meta field can show, otherwise from
        // the primary action button.
        mVH.mFormAccountVH.btn_action_primary.setText(
                VtnUtils.formatHTML(
                        mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ?
                                mVtnHybridFormWidget.field_action_sendOTP().getLabel() :
                                mVtnHybridFormWidget.getPrimaryActionButton().getLabel()
                )
        );
        // Headers of the hidden sections are set here too, so they already carry text when
        // togglePageFrame shows them.
        mVH.mChooseCountryVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));
        mVH.mFormOtpVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_verify_otp().getLabel()));
        mVH.mFormOtpVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_validateOTPBtn().getLabel()));
        mVH.mFormOtpVH.label_resend_otp.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getLabel()));
    }

    public void togglePageFrame(PAGE_FRAME mTypeFrame){

        // All flags start false and each case sets one to true, so exactly one root ends up
        // visible; for example, FORM_OTP leaves only the OTP form root VISIBLE. A null frame
        // throws NullPointerException at the switch.
        boolean mFormAccountVisible=false, mFormOtpVisible=false, mChooseCountryVisible=false, mLoaderCreatingUserVisible=false;
        switch(mTypeFrame){

            case FORM_ACCOUNT:
                mFormAccountVisible = true;
                mFormOtpVisible = false;
                mChooseCountryVisible = false;
                mLoaderCreatingUserVisible = false;
                break;

            case FORM_OTP:
                mFormOtpVisible = true;
                mFormAccountVisible = false;
                mChooseCountryVisible = false;
                mLoaderCreatingUserVisible = false;
                break;

            case CHOOSE_COUNTRY:
                mChooseCountryVisible = true;
                mFormAccountVisible = false;
                mFormOtpVisible = false;
                mLoaderCreatingUserVisible = false;
                break;

            case LOADER_CREATING_USER:
                mLoaderCreatingUserVisible = true;
                mFormAccountVisible = false;
                mFormOtpVisible = false;
                mChooseCountryVisible = false;
                break;
        }

        // GONE rather than INVISIBLE, so hidden sections take no layout space.
        mVH.mFormAccountVH.root.setVisibility(mFormAccountVisible ?View.VISIBLE :View.GONE);
        mVH.mFormOtpVH.root.setVisibility(mFormOtpVisible ?View.VISIBLE :View.GONE);
        mVH.mChooseCountryVH.root.setVisibility(mChooseCountryVisible ?View.VISIBLE :View.GONE);
        mVH.mRegisteringUserVH.root.setVisibility(mLoaderCreatingUserVisible ?View.VISIBLE :View.GONE);
    }
}
