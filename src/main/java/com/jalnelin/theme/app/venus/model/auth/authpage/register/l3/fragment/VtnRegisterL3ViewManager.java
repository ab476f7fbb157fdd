/*
 * Drives the visible panel and the field text of a registration screen from the configuration held
 * by a hybrid form widget. The constructor keeps a view holder that groups four sub-holders
 * (account form, OTP form, country chooser and user-creation loader) together with the widget.
 * setupFields shows or hides account-form field containers from per-field meta flags. updateLabels
 * copies titles, placeholders, labels, help texts and button captions into views, passing most of
 * them through VtnUtils.formatHTML. togglePageFrame shows the chosen panel's root and hides the
 * other three; the methods share only the three final references and read the widget afresh on
 * every call, so re-calling one after the widget changes refreshes the views it touches.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;

public class VtnRegisterL3ViewManager {


    /**
     * Each constant picks one panel for togglePageFrame: FORM_ACCOUNT maps to mFormAccountVH,
     * FORM_OTP to mFormOtpVH, CHOOSE_COUNTRY to mChooseCountryVH and LOADER_CREATING_USER to
     * mRegisteringUserVH.
     */
    public enum PAGE_FRAME {
        FORM_ACCOUNT,
        FORM_OTP,
        CHOOSE_COUNTRY,
        LOADER_CREATING_USER
    }


    private final Context mContext;
    /**
     * Root holder whose sub-holders are the only views the methods below write to.
     */
    private final VtnRegisterL3FragmentVH mVH;
    /**
     * Single source of every flag and string shown; it is read on each call rather than copied, so
     * results follow its current state.
     */
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    /**
     * References are stored without null checks, so a null holder or widget shows up only later as
     * a NullPointerException inside the other methods.
     */
    public VtnRegisterL3ViewManager(
                            Context mContext,
                            VtnRegisterL3FragmentVH mVH,
                            VtnHybridFormWidget mVtnHybridFormWidget) {
        this.mContext = mContext;
        this.mVH = mVH;
        this.mVtnHybridFormWidget = mVtnHybridFormWidget;
    }

    /**
     * Hidden fields use GONE rather than INVISIBLE so they take no layout space; the email,
     * confirm-email and password containers are not touched here and keep whatever visibility they
     * already have.
     */
    public void setupFields() {

        mVH.mFormAccountVH.hld_input_name.setVisibility(
                mVtnHybridFormWidget.meta_field_name().canShow() ? View.VISIBLE : View.GONE
        );

        // Last name has two meta entries, and the second is consulted only when the first says
        // hidden and hasLastName is true, so the field shows if either allows it. Example:
        // meta_field_last_name false, hasLastName true, meta_field_lastName true gives VISIBLE;
        // with hasLastName false the result stays GONE.
        boolean canshowFieldLastName = mVtnHybridFormWidget.meta_field_last_name().canShow();
        if(!canshowFieldLastName && mVtnHybridFormWidget.hasLastName()) {
            canshowFieldLastName = mVtnHybridFormWidget.meta_field_lastName().canShow();
        }

        mVH.mFormAccountVH.hld_input_last_name.setVisibility(
                canshowFieldLastName ? View.VISIBLE : View.GONE
        );

        mVH.mFormAccountVH.hld_input_nickname.setVisibility(
                mVtnHybridFormWidget.meta_field_nickname().canShow() ? View.VISIBLE : View.GONE
        );

        mVH.mFormAccountVH.hld_input_phone.setVisibility(
                mVtnHybridFormWidget.meta_field_phoneNumber().canShow() ? View.VISIBLE : View.GONE
        );

        mVH.mFormAccountVH.hld_input_country.setVisibility(
                mVtnHybridFormWidget.meta_field_countrySelection().canShow() ? View.VISIBLE : View.GONE
        );

        mVH.mFormAccountVH.hld_input_calendar_dob.setVisibility(
                mVtnHybridFormWidget.meta_field_dob().canShow() ? View.VISIBLE : View.GONE
        );

        // The dropdown date-of-birth container and the calendar date-of-birth container above are
        // driven by separate meta entries, so both, one or neither can be shown.
        mVH.mFormAccountVH.hld_date_of_birth.setVisibility(
                mVtnHybridFormWidget.meta_field_dateDropDown().canShow() ? View.VISIBLE : View.GONE
        );

        // Inverted test: canDisableYearSelection true hides the year picker, false shows it,
        // independent of the dropdown's own canShow flag.
        mVH.mFormAccountVH.hld_year.setVisibility(
                mVtnHybridFormWidget.meta_field_dateDropDown().canDisableYearSelection() ? View.GONE : View.VISIBLE
        );

        mVH.mFormAccountVH.hld_btn_skip_register.setVisibility(
                mVtnHybridFormWidget.meta_field_link_skip().canShow() ? View.VISIBLE : View.GONE
        );

    }

    /**
     * Most fields follow one pattern: hint from the placeholder, label hidden when its text is
     * empty per VtnUtils.isEmptyStr but still given that text, and help text shown by the meta
     * flag rather than by whether the help string is empty.
     */
    public void updateLabels() {

        mVH.mFormAccountVH.header_text.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getTitle()));
        mVH.mFormAccountVH.label_header_subLine.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getSubTitle()));
        mVH.mFormAccountVH.label_header_description.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getDescription()));

        mVH.mFormAccountVH.input_name.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_name().getPlaceHolder()));
        mVH.mFormAccountVH.label_name.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_name().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_name().getLabel()));
        mVH.mFormAccountVH.help_text_name.setVisibility(
                mVtnHybridFormWidget.meta_field_name().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_name.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_name().getHelpText()));

        // Unlike setupFields, which uses field_lastName only as a fallback, here hasLastName true
        // always switches placeholder, label and help text to field_lastName regardless of the
        // first entry's values.
        String field_lastName_placeholder = mVtnHybridFormWidget.field_last_name().getPlaceHolder();
        if(mVtnHybridFormWidget.hasLastName()) {
            field_lastName_placeholder = mVtnHybridFormWidget.field_lastName().getPlaceHolder();
        }
        mVH.mFormAccountVH.input_last_name.setHint(VtnUtils.formatHTML(field_lastName_placeholder));

        String field_lastName_label = mVtnHybridFormWidget.field_last_name().getLabel();
        if(mVtnHybridFormWidget.hasLastName()) {
            field_lastName_label = mVtnHybridFormWidget.field_lastName().getLabel();
        }
        // Visibility is decided on the already-chosen label, so an empty label on whichever entry
        // won hides label_last_name.
        mVH.mFormAccountVH.label_last_name.setVisibility(
                VtnUtils.isEmptyStr(field_lastName_label) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_last_name.setText(VtnUtils.formatHTML(field_lastName_label));

        // Same precedence as the strings above: with hasLastName true the flag from
        // meta_field_lastName replaces the one from meta_field_last_name outright.
        boolean canshowFieldHelpText = mVtnHybridFormWidget.meta_field_last_name().canShowHelpText();
        if(mVtnHybridFormWidget.hasLastName()) {
            canshowFieldHelpText = mVtnHybridFormWidget.meta_field_lastName().canShowHelpText();
        }

        mVH.mFormAccountVH.help_text_last_name.setVisibility(
                canshowFieldHelpText ? View.VISIBLE : View.GONE
        );

        String field_help_text_lastName = mVtnHybridFormWidget.field_last_name().getHelpText();
        if(mVtnHybridFormWidget.hasLastName()) {
            field_help_text_lastName = mVtnHybridFormWidget.field_lastName().getHelpText();
        }
        mVH.mFormAccountVH.help_text_last_name.setText(VtnUtils.formatHTML(field_help_text_lastName));

        mVH.mFormAccountVH.input_nickname.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_nickname().getPlaceHolder()));
        mVH.mFormAccountVH.label_nickname.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_nickname().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_nickname.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_nickname().getLabel()));
        mVH.mFormAccountVH.help_text_nickname.setVisibility(
                mVtnHybridFormWidget.meta_field_nickname().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_nickname.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_nickname().getHelpText()));

        mVH.mFormAccountVH.input_phone.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getPlaceHolder()));
        mVH.mFormAccountVH.label_phone.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_phoneNumber().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_phone.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getLabel()));
        mVH.mFormAccountVH.help_text_phone.setVisibility(
                mVtnHybridFormWidget.meta_field_phoneNumber().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_phone.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_phoneNumber().getHelpText()));

        // Email and confirm-email get labels and help texts here even though setupFields never
        // toggles their containers.
        mVH.mFormAccountVH.input_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getPlaceHolder()));
        mVH.mFormAccountVH.label_email.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_email().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getLabel()));
        mVH.mFormAccountVH.help_text_email.setVisibility(
                mVtnHybridFormWidget.meta_field_email().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_email().getHelpText()));

        mVH.mFormAccountVH.input_confirm_email.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirmEmail().getPlaceHolder()));
        mVH.mFormAccountVH.label_confirm_email.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_confirmEmail().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_confirm_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirmEmail().getLabel()));
        mVH.mFormAccountVH.help_text_confirm_email.setVisibility(
                mVtnHybridFormWidget.meta_field_confirmEmail().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_confirm_email.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirmEmail().getHelpText()));

        mVH.mFormAccountVH.label_country.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_countrySelection().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_country.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));
        mVH.mFormAccountVH.help_text_country.setVisibility(
                mVtnHybridFormWidget.meta_field_countrySelection().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_country.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getHelpText()));

        mVH.mFormAccountVH.label_password.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_password().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getLabel()));
        mVH.mFormAccountVH.help_text_password.setVisibility(
                mVtnHybridFormWidget.meta_field_password().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getHelpText()));

        mVH.mFormAccountVH.label_confirm_password.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_confirm_password().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_confirm_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getLabel()));
        mVH.mFormAccountVH.help_text_confirm_password.setVisibility(
                mVtnHybridFormWidget.meta_field_confirm_password().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_confirm_password.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getHelpText()));

        mVH.mFormAccountVH.input_calendar_dob.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dob().getPlaceHolder()));
        mVH.mFormAccountVH.label_calendar_dob.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_dob().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_calendar_dob.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dob().getLabel()));
        mVH.mFormAccountVH.help_text_calendar_dob.setVisibility(
                mVtnHybridFormWidget.meta_field_dob().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_calendar_dob.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dob().getHelpText()));

        // The dropdown birthday label and help text come from field_dateDropDown, separate from
        // the calendar date-of-birth strings set just above.
        mVH.mFormAccountVH.label_birthday.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_dateDropDown().getLabel()) ? View.GONE : View.VISIBLE
        );
        mVH.mFormAccountVH.label_birthday.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dateDropDown().getLabel()));
        mVH.mFormAccountVH.help_text_birthday.setVisibility(
                mVtnHybridFormWidget.meta_field_dateDropDown().canShowHelpText() ? View.VISIBLE : View.GONE
        );
        mVH.mFormAccountVH.help_text_birthday.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dateDropDown().getHelpText()));

        // Day, month and year pickers each take their own placeholder from the dropdown's
        // selection placeholders object.
        mVH.mFormAccountVH.date.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dateDropDown().field_SelectionPlaceHolders().getDayPlaceholder()));
        mVH.mFormAccountVH.month.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dateDropDown().field_SelectionPlaceHolders().getMonthPlaceholder()));
        mVH.mFormAccountVH.year.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_dateDropDown().field_SelectionPlaceHolders().getYearPlaceholder()));

        // The country input's hint uses the field's label, not a placeholder, so it shows the same
        // text as label_country and the country chooser's header set further down.
        mVH.mFormAccountVH.input_country.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel()));
        mVH.mFormAccountVH.input_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_password().getPlaceHolder()));
        mVH.mFormAccountVH.input_confirm_password.setHint(VtnUtils.formatHTML(mVtnHybridFormWidget.field_confirm_password().getPlaceHolder()));

        // LinkMovementMethod makes the URL spans produced by formatHTMLURLSpan respond to taps;
        // without it the links would render but do nothing when touched.
        mVH.mFormAccountVH.label_terms_agree.setMovementMethod(LinkMovementMethod.getInstance());
        mVH.mFormAccountVH.label_terms_agree.setText(
                VtnUtils.formatHTMLURLSpan(mVtnHybridFormWidget.field_link_termsLink().getMessage())
        );

        // The send-OTP caption wins whenever its meta says it can show; otherwise the generic
        // primary action label is used. Example: canShow true gives
        // field_action_sendOTP().getLabel(), false gives getPrimaryActionButton().getLabel().
        String field_actionButton_label = mVtnHybridFormWidget.meta_field_action_sendOTP().canShow() ?
                mVtnHybridFormWidget.field_action_sendOTP().getLabel() : mVtnHybridFormWidget.getPrimaryActionButton().getLabel();
        mVH.mFormAccountVH.btn_action_primary.setText(
                VtnUtils.formatHTML(field_actionButton_label)
        );

        // The country chooser panel's header reuses the country selection label, so both panels
        // stay in step when that label changes.
        mVH.mChooseCountryVH.mHeaderVH.label_header_text.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_countrySelection().getLabel())
        );

        mVH.mFormAccountVH.btn_skip_register.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_link_skip().getLabel())
        );

        // OTP panel captions are filled here too, so they are ready before togglePageFrame
        // switches to FORM_OTP.
        mVH.mFormOtpVH.btn_action_primary.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_validateOTPBtn().getLabel())
        );

        mVH.mFormOtpVH.label_resend_otp.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_resendOTPBtn().getLabel())
        );

        // The welcome message is passed to setText as is, without formatHTML, unlike the other
        // strings in this method.
        mVH.mRegisteringUserVH.user_register_message_label.setText(
                mVtnHybridFormWidget.labels().welcome_message
        );

    }


    /**
     * Every panel root is rewritten on each call, so the result depends only on f and not on which
     * panel was visible before. A null f makes the enum switch throw a NullPointerException before
     * any visibility changes.
     */
    public void togglePageFrame(PAGE_FRAME f) {

        // All flags start false so that a frame case assigns exactly one of them to true; the
        // explicit false assignments in each case repeat these defaults.
        boolean display_form = false;
        boolean display_otp = false;
        boolean display_country = false;
        boolean display_loader = false;

        switch (f) {

            case FORM_ACCOUNT:  {

                display_form = true;
                display_otp = false;
                display_country = false;
                display_loader = false;

                break ;
            }

            case FORM_OTP:  {

                display_form = false;
                display_otp = true;
                display_country = false;
                display_loader = false;

                break ;
            }

            case CHOOSE_COUNTRY:  {

                display_form = false;
                display_otp = false;
                display_country = true;
                display_loader = false;

                break ;
            }

            case LOADER_CREATING_USER:  {

                display_form = false;
                display_otp = false;
                display_country = false;
                display_loader = true;

                break ;
            }

        }

        // Example: CHOOSE_COUNTRY leaves only display_country true, so mChooseCountryVH.root
        // becomes VISIBLE and the account form, OTP and loader roots become GONE.
        mVH.mFormAccountVH.root.setVisibility(display_form ? View.VISIBLE : View.GONE);
        mVH.mFormOtpVH.root.setVisibility(display_otp ? View.VISIBLE : View.GONE);
        mVH.mChooseCountryVH.root.setVisibility(display_country ? View.VISIBLE : View.GONE);
        mVH.mRegisteringUserVH.root.setVisibility(display_loader ? View.VISIBLE : View.GONE);


    }



}
