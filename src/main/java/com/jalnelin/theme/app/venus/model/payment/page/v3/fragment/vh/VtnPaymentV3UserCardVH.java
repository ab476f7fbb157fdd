/*
 * Holds view references for paying with a user's card in two frames. The first shows an existing
 * card: its number label, a message, and change-card and confirm buttons, each with a holder view.
 * The second, for entering another card, holds a Stripe CardInputWidget, the same name, email and
 * address field triples as the Stripe form, and its own pay button.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

public class VtnPaymentV3UserCardVH {
    public View hld_section_header;
    public TextView label_section_header;
    public TextView btn_change_payment;
    public View hld_user_existing_card_frame;
    public View hld_input_user_card_number;
    public TextView label_user_card_number;
    public TextView label_user_card_message;
    public View hld_btn_change_card;
    public View btn_change_card;
    public View hld_btn_user_card_confirm;
    public TextView btn_user_card_confirm;

    /**
     * Views from here on belong to the change-card frame; each billing field keeps the hld_
     * holder, EditText input and TextView label pattern.
     */
    public View hld_change_card_frame;
    public View hld_strip_input_form;

    public CardInputWidget vtn_stripe_cardInputWidget;
    public View hld_change_card_form_stripe;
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

    public View hld_btn_change_card_stripe_pay;
    public View btn_change_card_stripe_pay;
}
