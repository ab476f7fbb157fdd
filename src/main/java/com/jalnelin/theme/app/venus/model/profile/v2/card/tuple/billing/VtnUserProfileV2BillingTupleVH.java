/*
 * Holds the views of a billing card, found once and stored as the card view's tag so later renders
 * reuse them. Several actions pair a holder view with a label text view. The two grid layouts
 * receive one inflated row per card or PayPal entry.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.billing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

public class VtnUserProfileV2BillingTupleVH {
    public View hld_section_title;
    public TextView label_section_title;

    public GridLayout mGridLayout;
    public GridLayout mGridLayoutPaypalPayment;
    public View hld_empty_card;
    public TextView empty_card;
    public ViewGroup hld_active_card;
    public TextView action_change_card;
    public View hld_action_change_card;
    public TextView action_update_paypal_payment;
    public View hld_action_update_paypal_payment;
    public TextView action_update_payment_method;
    public View hld_action_update_payment_method;
}
