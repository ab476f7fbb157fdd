/*
 * Plain holder of view references for a payment form: loaders, a gateway Spinner, Stripe's
 * CardInputWidget, the checkout SDK's PaymentForm, plan labels, consent and alert text, and
 * confirm and proceed buttons. Every field is public, non-final and unset here, so the code that
 * inflates the layout must assign each one before it is read. The class has no logic of its own.
 */
package com.jalnelin.theme.app.venus.model.payment.page.fragment;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.checkout.android_sdk.PaymentForm;
import com.stripe.android.view.CardInputWidget;

class VtnPaymentFragmentVH {

    public View hld_loader;
    public View form_loader;
    public View hld_payment_gateway;
    public Spinner payment_gateway;
    public View hld_form_stripe;
    public View hld_card_number;
    public View hld_user_credit_card;
    public TextView card_number;
    public View vtn_stripe_form_hld;
    public View vtn_checkout_form_hld;
    public View hld_btn_stripe_pay;

    public View btn_confirm_payment;
    public View hld_confirm_payment;
    public View hld_lbl_pay_by_credit_card;
    public TextView label_pay_by_credit_card;
    public View btn_proceed_payment;
    public View hld_proceed_payment;

    /**
     * Typed TextView rather than View, unlike its container hld_btn_stripe_pay, so its label text
     * can be set.
     */
    public TextView btn_stripe_pay;
    public TextView plan_name;
    public TextView plan_currency;
    public TextView plan_price;
    public TextView plan_change;
    public CardInputWidget vtn_stripe_cardInputWidget;
    public PaymentForm mPaymentForm;
    public TextView plan_duration;
    public TextView plan_free_trail;
    public TextView plan_consent_text;
    public TextView form_alert_message;
}
