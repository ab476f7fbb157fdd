/*
 * Holds view references for a plan and payment page: a plan card with description, conditions,
 * benefits grid and disclaimer, a payment-method grid, consent controls, a free-coupon pay button,
 * and frames for card, PayPal, mobile, summary, upgrade, auth, stored-card and gift-card sections.
 * Seven nested holders are created with the object, so they are non-null from construction, while
 * every plain View or TextView field starts null until the layout is bound.
 * VtnPaymentV3FormManagerCoupon reads mFormCouponVH, hld_btn_free_coupon_pay and both summary
 * frames through this holder, so those must be bound before coupon handling runs.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3BillItemVH;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3FormCouponVH;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3FormPaypalVH;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3FormStripeVH;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3PlanUpgradeInfoVH;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3UserCardVH;
import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3UserGiftCardVH;

class VtnPaymentFragmentV3VH {

    public View hld_loader;

    public View hld_plan_card;
    public TextView plan_loader_msg;
    public TextView plan_name;
    public TextView plan_duration;
    public TextView plan_video_name;
    public GridLayout benefits_gridlayout;
    public View hld_plan_benefits;
    public GridLayout payment_gridlayout;
    public View frame_consent_block;
    public View hld_frame_payment_method;
    public CheckBox consent_checkbox;
    public TextView consent_text;
    /**
     * A TextView so its label can be set; the coupon manager hides its container
     * hld_btn_free_coupon_pay, not this view.
     */
    public TextView btn_free_coupon_pay;
    public View hld_btn_free_coupon_pay;
    public View hld_plan_description;
    public View hld_plan_conditions;
    public View hld_frame_consent_block;
    public TextView plan_description;
    public TextView plan_conditions_text;
    public View hld_disclaimer_text;
    public TextView disclaimer_text;
    public View frame_coupon;

    /**
     * Created at field initialisation, so callers can read mFormCouponVH and the others without a
     * null check; only their inner views need binding.
     */
    public VtnPaymentV3FormCouponVH mFormCouponVH = new VtnPaymentV3FormCouponVH();
    public VtnPaymentV3FormStripeVH mFormStripeVH = new VtnPaymentV3FormStripeVH();
    public VtnPaymentV3UserCardVH mUserCardVH = new VtnPaymentV3UserCardVH();
    public VtnPaymentV3UserGiftCardVH mUserGiftCardVH = new VtnPaymentV3UserGiftCardVH();
    public VtnPaymentV3FormPaypalVH mFormPaypalVH = new VtnPaymentV3FormPaypalVH();
    public VtnPaymentV3BillItemVH mBillItemVH = new VtnPaymentV3BillItemVH();
    public VtnPaymentV3PlanUpgradeInfoVH mPlanUpgradeInfoVH = new VtnPaymentV3PlanUpgradeInfoVH();

    public View frame_payment_credit_card;
    public View frame_payment_paypal;
    public View frame_payment_mobile;
    public View frame_payment_mobile_web;
    /**
     * Both summary frames are hidden by clearCoupon whatever the payment mode type is.
     */
    public View frame_payment_summary;
    public View frame_upgrade_plan_summary;
    public View frame_auth_block;
    public View frame_user_credit_card;
    public View frame_user_gift_card;

}
