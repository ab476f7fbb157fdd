/*
 * Groups the view references of the v4 payment screen into plain public fields. They cover the
 * active plan card and its stub, the payment method frame with back button and header, one frame
 * per payment form, and the consent block. Also held are the plan benefit, condition and payment
 * grids, the plan list and a loader. Each instance owns one nested holder per payment form.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.vh;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

public class VtnPaymentFragmentV4VH {
    public View hld_active_plan_card;
    /**
     * The stub reference is separate from hld_active_plan_card because a ViewStub is replaced once
     * inflated; after that, only the inflated view is in the hierarchy.
     */
    public ViewStub active_plan_card_view_stub;

    public View hld_frame_payment_method;
    public View hld_btn_back;
    public View hld_label_header_text;
    public TextView label_header_text;

    public View frame_payment_pay_stack;
    public View frame_payment_flutter_wave;

    public View hld_frame_consent_block;
    public CheckBox consent_checkbox;
    public TextView consent_text;

    public View hld_payment_view;
    public View hld_plan_benefits;
    public View hld_plan_conditions;
    public TextView plan_conditions_text;
    public GridLayout plan_grid_layout;
    public GridLayout benefits_gridlayout;
    public GridLayout payment_gridlayout;

    public View hld_plan_list;

    public View hld_loader;

    /**
     * Both nested holders are created with the outer holder, so they are never null, though their
     * view fields stay null until assigned.
     */
    public VtnPaymentV4PayStackVH mFormPayStackVH      = new VtnPaymentV4PayStackVH();
    public VtnPaymentV4FlutterWaveVH mFormFlutterWaveVH= new VtnPaymentV4FlutterWaveVH();
}
