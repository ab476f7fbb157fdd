/*
 * Holds view references for a Stripe card form: a section header with a change-payment text, a
 * Stripe CardInputWidget inside its holder, billing fields, a pay button, a loader and an alert
 * message. Fields are public and stay null until something assigns them.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

public class VtnPaymentV3FormStripeVH {
    public View hld_section_header;
    public TextView label_section_header;
    public TextView btn_change_payment;
    public View hld_strip_input_form;
    public CardInputWidget vtn_stripe_cardInputWidget;

    /**
     * Name, email, both address lines, postal code, city, state and country each follow one
     * pattern: an hld_ holder view, an EditText input and a TextView label.
     */
    public View hld_form_stripe;
    public View hld_input_name;
    public EditText input_name;
    public TextView label_name;

    public View hld_input_email;
    public EditText input_email;
    public TextView label_email;

    public View hld_input_address_line_1;
    public EditText input_address_line_1;
    public TextView label_address_line_1;

    public View hld_input_address_line_2;
    public EditText input_address_line_2;
    public TextView label_address_line_2;

    public View hld_input_postal_code;
    public EditText input_postal_code;
    public TextView label_postal_code;

    public View hld_input_city;
    public EditText input_city;
    public TextView label_city;

    public View hld_input_state;
    public EditText input_state;
    public TextView label_state;

    public View hld_input_country;
    public EditText input_country;
    public TextView label_country;

    public View hld_btn_stripe_pay;
    public Button btn_stripe_pay;

    public View form_loader;
    public TextView form_alert_message;
}
