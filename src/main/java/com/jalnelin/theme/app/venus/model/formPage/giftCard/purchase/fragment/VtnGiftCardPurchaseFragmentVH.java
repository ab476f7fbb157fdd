/*
 * Holds the views of the gift card purchase form, grouped by section: card type choice, gift plan
 * and date or custom amount, recipient, send timing, purchaser and billing details, the Stripe
 * card entry and the action buttons. The fields are package-private, so only classes in this
 * package can fill or read them. Most inputs come as an EditText with its label TextView and often
 * a holder view, so a section can be shown or hidden through its holder.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.purchase.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

public class VtnGiftCardPurchaseFragmentVH {
    TextView header_text;

    TextView card_type_section_title;

    /**
     * The subscription and custom-amount card types each have a title, a holder and a background
     * view, so the chosen option can be styled apart from the other.
     */
    TextView card_type_subscription_title;
    View hld_card_type_subscription;
    View bg_subscription;

    TextView card_type_custom_amount_title;
    View hld_card_type_custom_amount;
    View bg_custom_amount;


    /**
     * The plan spinner and its holder are a separate section from the date and custom amount
     * inputs that follow.
     */
    TextView choose_gift_plan_section_title;
    View hld_choose_gift_plan;
    Spinner choose_gift_plan_spinner;
    View hld_plan_spinner;

    View hld_date;
    EditText input_date;
    TextView label_date;

    View hld_custom_amount;
    EditText input_custom_amount;
    TextView label_custom_amount;

    View hld_choose_gift_card_type;


    /**
     * The recipient section takes a name, an email and a free-text message; the message has no
     * label or holder here.
     */
    TextView recipient_section_title;

    EditText  input_recipient_name;
    TextView label_recipient_name;
    View hld_input_name;


    EditText input_recipient_email;
    TextView label_recipient_email;
    View hld_input_email;

    EditText input_recipient_message;


    /**
     * Send now and send later mirror the card type pair: each has a title, a holder and a
     * background.
     */
    TextView send_now_title;
    View hld_send_now;
    View bg_send_now;

    TextView send_later_title;
    View hld_send_later;
    View bg_send_later;

    TextView label_purchase_gift_card;
    View hld_purchase_gift_card;


    View hld_block_payment_message;
    TextView label_block_payment_message;

    TextView email_settings_section_title;
    TextView label_email_settings;
    View hld_loader;
    View hld_input_purchaser_form;

    EditText input_purchaser_email;
    TextView label_purchaser_email;

    EditText input_purchaser_name;
    TextView label_purchaser_name;

    /**
     * These fields hold the purchaser's name, email and postal address lines, each with a label
     * and, for the address fields, a holder.
     */
    EditText input_name;
    TextView label_name;

    EditText input_email;
    TextView label_email;

    EditText input_address_line_1;
    TextView label_address_line_1;
    View hld_input_address_line_1;

    EditText input_address_line_2;
    TextView label_address_line_2;
    View hld_input_address_line_2;

    EditText input_city;
    TextView label_city;
    View hld_input_city;

    EditText input_country;
    TextView label_country;
    View hld_input_country;

    EditText input_state;
    TextView label_state;
    View hld_input_state;

    EditText input_postal_code;
    TextView label_postal_code;
    View hld_input_postal_code;


    View hld_stripe_form;
    View hld_strip_input_form;

    /**
     * Card entry widget from the Stripe Android library, held in its own form holders.
     */
    CardInputWidget vtn_stripe_cardInputWidget;

    View hld_btn_action_primary;
    TextView btn_action_primary;

    View hld_btn_back;

}
