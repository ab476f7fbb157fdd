/*
 * View holder for a payment mode form that shares most of its fields with
 * VtnUserProfileV2UpdatePaymentDetailsVH: billing name, email and address inputs, a blocking
 * message, a Stripe card form and a primary button. It drops the grid, the payment mode label and
 * the active card view. It adds an update-payment-method action.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

/**
 * Description: VtnUserProfileV2UpdatePaymentModeVH class
 */
public class VtnUserProfileV2UpdatePaymentModeVH {

    public View root;

    public TextView label_section_title;

    public View hld_terms_agree;
    public TextView label_terms_agree;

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

    public View hld_block_payment_message;
    public TextView label_block_payment_message;

    public View hld_card_form;
    public CardInputWidget vtn_stripe_cardInputWidget;

    public View hld_btn_action_primary;
    public Button btn_action_primary;

    /**
     * This action pair is the one member not found in VtnUserProfileV2UpdatePaymentDetailsVH.
     */
    public View hld_action_update_payment_method;
    public TextView action_update_payment_method;

    /**
     * Only two stripe form holders appear here; the details holder also has hld_active_card.
     */
    public View hld_strip_form;
    public View hld_strip_input_form;

    public VtnUserProfileV2HeaderVH mHeaderVH = new VtnUserProfileV2HeaderVH();

}
