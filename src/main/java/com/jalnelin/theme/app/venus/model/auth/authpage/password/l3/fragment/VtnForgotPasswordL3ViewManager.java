/*
 * Keeps a multi-step password-recovery screen in step with a hybrid form widget. The widget
 * supplies visibility flags and texts, and this class pushes them into the per-step view holders
 * grouped in the fragment VH. setupFields decides which account inputs exist. updateLabels fills
 * every text slot on every step in one pass, so it must run after all nested holders and their
 * views are assigned, since it dereferences them without checks. togglePageFrame then shows one
 * step's root and hides the rest. The manager stores only the three constructor references and
 * reads the widget again on each call.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnForgotPasswordL3ViewManager {  
    /**
     * Each constant matches one step root in togglePageFrame: six constants, six roots.
     */
    public enum PAGE_FRAME {
        FORM_ACCOUNT,
        FORM_OTP,
        CHOOSE_COUNTRY,
        FORM_FORGOT_PASSWORD,
        FORM_FORGOT_INSTRUCTION,
        FORGOT_CONFIRMATION
    }

    private final Context                           mContext;
    /**
     * Groups the step holders (account, OTP, country, new-password, instruction, confirmation)
     * that every method here writes into.
     */
    private final VtnForgotPasswordL3FragmentVH     mVH;
    /**
     * Source of every show/hide flag (meta_* calls) and every text (field_* calls, title, primary
     * and success actions) used by this class.
     */
    private final VtnHybridFormWidget               mVtnHybridFormWidget;

    public VtnForgotPasswordL3ViewManager(Context ctx, 
                                          VtnForgotPasswordL3FragmentVH vh,
                                          VtnHybridFormWidget widget) {
        mContext             = ctx;
        mVH                  = vh;
        mVtnHybridFormWidget = widget;
    }

    /**
     * Sets GONE rather than INVISIBLE, so a hidden input also gives up its layout space. Each
     * holder follows its field's meta canShow flag.
     */
    public void setupFields() {

        mVH.mFormAccountVH
           .hld_input_email
           .setVisibility(mVtnHybridFormWidget.meta_field_email().canShow() ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .hld_input_phone
           .setVisibility(mVtnHybridFormWidget.meta_field_phoneNumber().canShow() ? View.VISIBLE : View.GONE);

        // The "or" separator appears only when both the email and the phone inputs are shown.
        // Example: email shown and phone hidden gives false && true, so the separator is GONE.
        mVH.mFormAccountVH
           .hld_form_or
           .setVisibility(mVtnHybridFormWidget.meta_field_email().canShow() &&
                          mVtnHybridFormWidget.meta_field_phoneNumber().canShow() ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .hld_input_country
           .setVisibility(mVtnHybridFormWidget.meta_field_countrySelection().canShow() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills texts for all steps at once, hidden ones included, so a later togglePageFrame needs no
     * refill. A label is hidden when its string is empty per isEmptyStr, but its text is still
     * set. Help-text visibility follows meta canShowHelpText and does not look at the help string.
     * The account form's primary button takes the first label that applies: send-instruction if
     * that meta can show, else send-OTP if that can show, else the widget's primary action label.
     */
    public void updateLabels() {
        mVH.mFormAccountVH
           .input_email
           .setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));

        mVH.mFormAccountVH
           .label_email
           .setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_email().getLabel()) ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .label_email
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getLabel()));

        mVH.mFormAccountVH
           .help_text_email
           .setVisibility(mVtnHybridFormWidget.meta_field_email().canShowHelpText() ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .help_text_email
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getHelpText()));

        /*** Phone Number ***/
        mVH.mFormAccountVH
           .input_phone
           .setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));

        mVH.mFormAccountVH
           .label_phone
           .setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_phoneNumber().getLabel()) ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .label_phone
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getLabel()));

        mVH.mFormAccountVH
           .help_text_phone
           .setVisibility(mVtnHybridFormWidget.meta_field_phoneNumber().canShowHelpText() ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .help_text_phone
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getHelpText()));

        /*** Country Selection ***/
        mVH.mFormAccountVH
           .label_country
           .setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_countrySelection().getLabel()) ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .label_country
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

        // The country input's hint reuses the selection field's label, the same string as the
        // label above it and the country picker's header.
        mVH.mFormAccountVH
           .input_country
           .setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

        mVH.mFormAccountVH
           .help_text_country
           .setVisibility(mVtnHybridFormWidget.meta_field_countrySelection().canShowHelpText() ? View.VISIBLE : View.GONE);

        mVH.mFormAccountVH
           .help_text_country
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getHelpText()));

        /*** Primary Action Button ***/
        mVH.mFormAccountVH
           .btn_action_primary
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.meta_send_Instruction().canShow() ? mVtnHybridFormWidget.field_send_instruction().getLabel() :
                                        mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ? mVtnHybridFormWidget.field_action_sendOTP().getLabel() : 
                                        mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));

        /*** Header Text ***/
        mVH.mChooseCountryVH
           .mHeaderVH
           .label_header_text
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));

        /*** Otp Details ***/
        mVH.mFormOtpVH
           .label_form_head_text
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_verify_otp().getLabel()));

        // The resend field feeds two views: its message goes to this tag text, and its label goes
        // to label_resend_otp below.
        mVH.mFormOtpVH
           .label_tag_text_resend_otp
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getMessage()));

        mVH.mFormOtpVH
           .btn_action_primary
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_validateOTPBtn().getLabel()));

        mVH.mFormOtpVH
           .label_resend_otp
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getLabel()));

        // Only this text goes through formatHTMLRaw; the others on the OTP form use formatHTML.
        mVH.mFormOtpVH
           .btn_change_phone
           .setText(VtnUtils.formatHTMLRaw(mVtnHybridFormWidget.field_verify_otp().field_changeLink().getLabel()));


        // The new-password step's title is the widget's own title, not a field label.
        mVH.mFormForgotVH
           .label_form_title
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));

        mVH.mFormForgotVH
           .input_password
           .setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));

        mVH.mFormForgotVH
           .input_confirm_password
           .setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getPlaceHolder()));

        mVH.mFormForgotVH
           .label_password
           .setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_password().getLabel()) ? View.VISIBLE : View.GONE);

        mVH.mFormForgotVH
           .label_password
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getLabel()));
        
        mVH.mFormForgotVH
           .help_text_password
           .setVisibility(mVtnHybridFormWidget.meta_field_password().canShowHelpText() ? View.VISIBLE : View.GONE);
        mVH.mFormForgotVH
           .help_text_password
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getHelpText()));

        mVH.mFormForgotVH
           .label_confirm_password
           .setVisibility(!VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_confirm_password().getLabel()) ? View.VISIBLE : View.GONE);
        mVH.mFormForgotVH
           .label_confirm_password
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getLabel()));
        
        mVH.mFormForgotVH
           .help_text_confirm_password
           .setVisibility(mVtnHybridFormWidget.meta_field_confirm_password().canShowHelpText() ? View.VISIBLE : View.GONE);
        mVH.mFormForgotVH
           .help_text_confirm_password
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getHelpText()));

        // This button takes the primary action label directly, without the
        // send-instruction/send-OTP chain used on the account form.
        mVH.mFormForgotVH
           .btn_action_primary
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getPrimaryActionButton().getLabel()));

        mVH.mForgotConfirmationVH
           .label_form_title
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password_confirmation().getLabel()));

        // The only text here passed through formatHTMLURLSpan.
        mVH.mForgotConfirmationVH
           .label_form_sub_title
           .setText(VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.field_password_confirmation().getMessage()));

        // The confirmation button's text is the label of the widget's success URL entry.
        mVH.mForgotConfirmationVH
           .btn_action_primary
           .setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getSuccessURL().getLabel()));
    }

    /**
     * All six flags start false, and the switch sets exactly the one for frame_type. Every root is
     * then written, so exactly one step is VISIBLE. Example: FORM_OTP leaves only mFormOtpVH.root
     * shown. A null frame_type throws NullPointerException at the enum switch.
     */
    public void togglePageFrame(PAGE_FRAME frame_type) {

        boolean is_show_form_account = false;
        boolean is_show_choose_country = false;
        boolean is_show_form_otp = false;
        boolean is_show_forgot_password_form = false;
        boolean is_show_forgot_password_instruction_form = false;
        boolean is_show_forgot_password_confirmation = false;

        switch(frame_type) {
            case CHOOSE_COUNTRY:
                is_show_choose_country = true;
                break;

            case FORM_ACCOUNT:
                is_show_form_account = true;
                break;

            case FORM_OTP:
                is_show_form_otp = true;
                break;
            
            case FORM_FORGOT_PASSWORD:
                is_show_forgot_password_form = true;
                break;
            
            case FORM_FORGOT_INSTRUCTION:
                is_show_forgot_password_instruction_form = true;
                break;
            
            case FORGOT_CONFIRMATION:
                is_show_forgot_password_confirmation = true;
                break;
        }

        // Each root is written unconditionally, so the step shown before this call is hidden
        // again.
        mVH.mFormAccountVH
           .root
           .setVisibility(is_show_form_account ? View.VISIBLE : View.GONE);

        mVH.mFormOtpVH
           .root
           .setVisibility(is_show_form_otp ? View.VISIBLE : View.GONE);
        
        mVH.mChooseCountryVH
           .root
           .setVisibility(is_show_choose_country ? View.VISIBLE : View.GONE);
        
        mVH.mFormForgotVH
           .root
           .setVisibility(is_show_forgot_password_form ? View.VISIBLE : View.GONE);

        mVH.mFormForgotInstructionVH
           .root
           .setVisibility(is_show_forgot_password_instruction_form ? View.VISIBLE : View.GONE);

        mVH.mForgotConfirmationVH
           .root
           .setVisibility(is_show_forgot_password_confirmation ? View.VISIBLE : View.GONE);
    }
}
