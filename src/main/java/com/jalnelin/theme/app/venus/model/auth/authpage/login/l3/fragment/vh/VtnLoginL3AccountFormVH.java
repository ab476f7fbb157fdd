/*
 * Holds references to the views of a login account form: an alert area, social-login buttons and
 * labels, username and password inputs with help texts, skip and login buttons, forgot-password,
 * create-account and close buttons, and a loader. The class has no constructor or methods, so
 * every field starts null until a caller assigns it.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login.l3.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class VtnLoginL3AccountFormVH {
    public View root;
    /**
     * Kept apart from form_alert_message so the wrapper and the text inside it can be shown or
     * hidden on their own.
     */
    public View hld_form_alert_message;
    public TextView form_alert_message;

    /* - Social media buttons - */
    public View hld_btn_gmail;
    public View hld_btn_facebook;
    public TextView label_form_title;
    public TextView label_form_social_login;
    public TextView label_facebook;
    public TextView label_gmail;
    
    /* - Input Form - */
    public TextView label_username;
    public EditText input_username;
    public TextView help_text_username;
    public TextView label_password;
    public EditText input_password;
    public TextView help_text_password;

    /* - Form Action Buttons - */
    public View hld_btn_skip_login;
    public TextView btn_skip_login;

    public TextView btn_login;

    /* - Form Extra buttons - */
    public View hld_btn_forgot_password;
    public TextView label_forgot_password;
    public View hld_btn_create_account;
    public TextView label_create_account;
    public View hld_btn_close;
    public View btn_close;

    public View form_loader;
}
