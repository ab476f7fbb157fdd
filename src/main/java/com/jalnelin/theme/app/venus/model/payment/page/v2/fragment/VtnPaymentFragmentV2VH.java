/*
 * Holds view references for a plan-selection and payment page: a plan grid, consent checkbox,
 * payment-mode grid, per-method frames, summary frames and a free-coupon pay button. Sub-sections
 * are grouped into nested holder objects created at field initialisation, so they are non-null
 * from construction. Their inner fields, and every direct View field here, start null until the
 * layout is bound.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2AuthCalloutVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2BillItemVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormCouponVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormMobileVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormMobileWebVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormOtpVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2FormStripeVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2PlanUpgradeInfoVH;
import com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh.VtnPaymentV2UserCardVH;

class VtnPaymentFragmentV2VH {

    public View hld_loader;

    // Choose Your Plan Section
    public View hld_plan_section;
    public View hld_choose_plan;
    public GridLayout grid_plan;
    public TextView label_choose_plan;



    public CheckBox consent_checkbox;
    public TextView consent_text;

    public View frame_consent_block;
    public View frame_coupon;


    // Choose your Payment Method
    public View hld_payment_mode;
    public GridLayout grid_payment_mode;


    // Selected Payment Method Description
    public View frame_payment_credit_card;
    public View frame_payment_mobile;
    public View frame_payment_mobile_web;

    public View frame_payment_summary;
    public View frame_upgrade_plan_summary;


    /**
     * Built eagerly like the other nested holders, so binding code can fill its fields without
     * creating it first.
     */
    public VtnPaymentV2FormCouponVH mFormCouponVH = new VtnPaymentV2FormCouponVH();
    /**
     * The free-coupon pay button and its container are top-level fields, not part of
     * mFormCouponVH, so code that toggles them needs this holder rather than the coupon holder.
     */
    public TextView btn_free_coupon_pay;
    public View hld_btn_free_coupon_pay;
    public View frame_auth_block;

    public VtnPaymentV2FormMobileVH mFormMobileVH = new VtnPaymentV2FormMobileVH();
    public VtnPaymentV2FormMobileWebVH mFormMobileWebVH = new VtnPaymentV2FormMobileWebVH();
    public VtnPaymentV2FormOtpVH mFormOtpVH = new VtnPaymentV2FormOtpVH();
    public VtnPaymentV2FormStripeVH mFormStripeVH = new VtnPaymentV2FormStripeVH();
    public VtnPaymentV2BillItemVH mBillItemVH = new VtnPaymentV2BillItemVH();
    public VtnPaymentV2UserCardVH mUserCardVH = new VtnPaymentV2UserCardVH();
    public VtnPaymentV2PlanUpgradeInfoVH mPlanUpgradeInfoVH = new VtnPaymentV2PlanUpgradeInfoVH();

    public VtnPaymentV2AuthCalloutVH mAuthCalloutVH = new VtnPaymentV2AuthCalloutVH();

    /**
     * A plain frame kept separate from mUserCardVH; showing or hiding it does not touch the
     * holder's own views.
     */
    public View frame_user_credit_card;
}
