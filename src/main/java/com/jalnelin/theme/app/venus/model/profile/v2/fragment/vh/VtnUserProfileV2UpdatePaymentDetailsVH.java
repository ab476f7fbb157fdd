/*
 * View holder for the payment details form. It has billing name, email, address, city, state,
 * country and postal code inputs, a grid, a payment mode label, a blocking message, a card form
 * and a primary action button. Fields are plain public references that a binder fills; nothing
 * here validates or reads them.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

/**
 * Description: VtnUserProfileV2UpdatePaymentDetailsVH class
 */
public class VtnUserProfileV2UpdatePaymentDetailsVH {

    public View root;

    public TextView label_section_title;

    public View hld_terms_agree;
    public TextView label_terms_agree;

    /**
     * This grid holder is absent from VtnUserProfileV2UpdatePaymentModeVH.
     */
    public View hld_vtn_grid_layout;
    public GridLayout vtn_grid_layout;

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

    public View hld_input_city;
    public EditText input_city;
    public TextView label_city;

    public View hld_input_state;
    public EditText input_state;
    public TextView label_state;

    public View hld_input_country;
    public EditText input_country;
    public TextView label_country;

    public View hld_input_postal_code;
    public EditText input_postal_code;
    public TextView label_postal_code;

    public View hld_payment_mode;
    public TextView label_payment_mode;

    public View hld_block_payment_message;
    public TextView label_block_payment_message;

    public View hld_card_form;
    public CardInputWidget vtn_stripe_cardInputWidget;

    public View hld_btn_action_primary;
    public Button btn_action_primary;

    /**
     * Unlike VtnUserProfileV2UpdatePaymentModeVH, this holder also has hld_active_card beside the
     * two form holders.
     */
    public View hld_strip_form;
    public View hld_active_card;
    public View hld_strip_input_form;

    public VtnUserProfileV2HeaderVH mHeaderVH = new VtnUserProfileV2HeaderVH();

}
