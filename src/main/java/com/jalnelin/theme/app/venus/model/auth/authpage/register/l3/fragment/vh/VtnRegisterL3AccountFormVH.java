/*
 * Holds public references to the views of an account registration form so other code can read and
 * set them directly; it has no methods and no behaviour of its own. Apart from mHeaderVH, which is
 * created with the holder, every field starts as null and stays so until assigned from outside, so
 * callers must fill the fields they touch first. Most inputs come as a triple of an EditText, a
 * help TextView and an hld_ container View.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class VtnRegisterL3AccountFormVH {
    public View root;

    /**
     * Created eagerly, so its own fields can be assigned through this reference without a null
     * check; those inner fields still start as null.
     */
    public VtnRegisterL3HeaderL1VH mHeaderVH = new VtnRegisterL3HeaderL1VH();

    public TextView header_text;
    public TextView label_header_description;
    public TextView label_header_subLine;

    public View form_loader;
    public TextView form_alert_message;
    public View hld_form_alert_message;

    public TextView label_phone_prefix;

    public EditText input_name;
    public TextView help_text_name;
    public View hld_input_name;

    public EditText input_last_name;
    public TextView help_text_last_name;
    public View hld_input_last_name;

    public EditText input_nickname;
    public TextView help_text_nickname;
    public View hld_input_nickname;

    public View hld_phone_prefix;
    public EditText input_phone;
    public TextView help_text_phone;
    public View hld_input_phone;

    public EditText input_email;
    public TextView help_text_email;
    public View hld_input_email;


    public EditText input_confirm_email;
    public TextView help_text_confirm_email;
    public View hld_input_confirm_email;

    /**
     * Day, month and year each pair an icon TextView with a value TextView and a container, unlike
     * the EditText inputs above.
     */
    public TextView date_icon;
    public TextView date;
    public View hld_date;

    public TextView month_icon;
    public TextView month;
    public View hld_month;

    public TextView year_icon;
    public TextView year;
    public View hld_year;

    public View hld_date_of_birth;
    public TextView help_text_birthday;

    public EditText input_calendar_dob;
    public TextView help_text_calendar_dob;
    public View hld_input_calendar_dob;

    public EditText input_country;
    public TextView help_text_country;
    public View hld_input_country;

    public EditText input_password;
    public TextView help_text_password;
    public View hld_input_password;

    public EditText input_confirm_password;
    public TextView help_text_confirm_password;
    public View hld_input_confirm_password;

    public TextView label_name;
    public TextView label_last_name;
    public TextView label_nickname;
    public TextView label_phone;
    public TextView label_email;
    public TextView label_confirm_email;
    public TextView label_birthday;
    public TextView label_calendar_dob;
    public TextView label_country;
    public TextView label_password;
    public TextView label_confirm_password;

    public CheckBox agree_checkbox;
    public TextView label_terms_agree;
    public View hld_terms_agree;
    public View hld_btn_skip_register;
    public TextView btn_skip_register;

    public View overlay_trigger_country;

    /**
     * Typed as Button here, whereas the OTP form holds its primary action as a TextView.
     */
    public Button btn_action_primary;
    public View hld_btn_action_primary;
}
