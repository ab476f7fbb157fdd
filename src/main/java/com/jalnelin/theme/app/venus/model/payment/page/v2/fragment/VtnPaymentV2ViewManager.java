/*
 * Drives the views of a checkout payment screen from one checkout widget and tracks two pieces of
 * selection state: the active payment mode and the active plan id. renderPaymentMode is the main
 * entry point. It rebuilds the payment-mode tabs, then calls updateActivePaymentMode, which
 * rebuilds the plan cards and sets which form frames are visible. Touching a tab or a selectable
 * plan card changes the state and re-runs renderPaymentMode, so every selection leads to a full
 * rebuild. The concrete subclass hears about the chosen plan through onActivePlanChanged, and the
 * remaining public methods refresh the bill, upgrade, saved-card, coupon and sign-in sections on
 * demand.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment;

import android.content.Context;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.coupon.VtnNodeCouponData;
import com.jalnelin.base.v2.model.node.input.VtnNodeInputField;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.subscription.VtnUpgradeSubscriptionWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.List;

abstract class VtnPaymentV2ViewManager {

  /**
   * Used to inflate line items, resolve colours and strings, and build a VtnUserProfile for each
   * auth check.
   */
  private Context mContext;
  private VtnPaymentFragmentV2VH mVH;
  private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
  /**
   * Currently selected payment mode; it starts null and renderPaymentMode replaces null with the
   * first mode in the widget's list.
   */
  private VtnNodePaymentMode mActivePaymentMode;
  /**
   * Id of the selected plan within the active mode. It is only ever set to a plan that is neither
   * purchased nor disabled, and it is cleared when the mode changes to one that does not contain
   * it.
   */
  private String mActivePlanId;

  public VtnPaymentV2ViewManager(Context context, VtnPaymentFragmentV2VH vh, VtnCheckoutPaymentWidget vtnCheckoutPaymentWidget) {
    mContext = context;
    mVH = vh;
    mVtnCheckoutPaymentWidget = vtnCheckoutPaymentWidget;
  }

  /**
   * A mode-specific terms text replaces the widget's disclaimer only when the active mode allows
   * it. The checkbox is unchecked on every call, so each mode change asks for consent again.
   */
  public void updateConsentText() {
    mVH.consent_text.setMovementMethod(LinkMovementMethod.getInstance());

    String consentText = mVtnCheckoutPaymentWidget.getDisclaimerText();
    if (mActivePaymentMode != null && mActivePaymentMode.canShowCustomTermsTextYN()) {
      consentText = mActivePaymentMode.getCustomTermsText();
    }

    mVH.consent_checkbox.setChecked(false);
    mVH.consent_text.setText(VtnUtils.formatHTMLURLSpan(consentText));
  }

  public void toggleLoaderVisibility(boolean display) {
    mVH.hld_loader.setVisibility(display ? View.VISIBLE : View.GONE);
  }

  /**
   * Sets fixed default captions first, then lets each payment mode overwrite its section title, so
   * this order decides which text wins.
   */
  public void updateLabels() {
    mVH.label_choose_plan.setText(VtnUtils.formatHTML("CHOOSE PLAN"));

    mVH.mFormCouponVH.label_coupon_code.setText(VtnUtils.formatHTML("COUPON CODE"));
    mVH.mFormCouponVH.input_coupon_code.setHint(VtnUtils.formatHTML("COUPON CODE"));
    mVH.mFormCouponVH.btn_coupon.setText(VtnUtils.formatHTML("APPLY"));
    // Coupon input uses auto-capitals and no suggestions; the flags are OR-ed into a single input
    // type.
    mVH.mFormCouponVH.input_coupon_code.setInputType(
        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
        InputType.TYPE_CLASS_TEXT|
        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    mVH.mPlanUpgradeInfoVH.label_section_header.setText(VtnUtils.formatHTML("COST OF UPGRADE"));

    mVH.mFormMobileVH.label_pay_by_mobile.setText(VtnUtils.formatHTML("PAY BY MOBILE OPERATOR"));
    mVH.mFormMobileVH.btn_verify_mobile.setText(VtnUtils.formatHTML("SUBSCRIBE"));
    mVH.mFormMobileVH.input_mobile_number.setHint(VtnUtils.formatHTML("PHONE NUMBER"));

    mVH.mFormOtpVH.btn_verify_otp.setText(VtnUtils.formatHTML("CONFIRM PAYMENT"));
    mVH.mFormOtpVH.input_otp.setHint(VtnUtils.formatHTML("OTP"));

    mVH.mFormMobileWebVH.label_section_header.setText(VtnUtils.formatHTML("PAY BY MOBILE OPERATOR"));
    mVH.mFormMobileWebVH.input_web_mobile_number.setHint(VtnUtils.formatHTML("PHONE NUMBER"));
    mVH.mFormMobileWebVH.btn_verify_mobile_web.setText(VtnUtils.formatHTML("CONFIRM"));

    mVH.mFormStripeVH.label_pay_by_credit_card.setText(VtnUtils.formatHTML("PAY WITH CREDIT CARD"));
    // The card pay buttons take their caption from the widget's labels rather than a fixed string.
    mVH.mFormStripeVH.btn_stripe_pay.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.labels().stripe_button_text));

    mVH.mUserCardVH.label_section_header.setText(VtnUtils.formatHTML("PAY WITH CREDIT CARD"));
    mVH.mUserCardVH.btn_user_card_confirm.setText(VtnUtils.formatHTML(mVtnCheckoutPaymentWidget.labels().stripe_button_text));

    mVH.mAuthCalloutVH.btn_auth_callout.setText(VtnUtils.formatHTML("LOGIN TO CONTINUE"));

    List<VtnNodePaymentMode> listPaymentMode = mVtnCheckoutPaymentWidget.getPaymentModes();
    if(listPaymentMode != null) {
      for (VtnNodePaymentMode paymentMode : listPaymentMode) {
        updateLabelsForPaymentMode(paymentMode);
      }
    }
  }

  /**
   * Only the card, mobile and mobile-web types change a title, and other types are ignored. The
   * card title goes to both the new-card form and the saved-card header. getType must not return
   * null, because a switch on a null String throws.
   */
  private void updateLabelsForPaymentMode(final VtnNodePaymentMode paymentMode) {
    if(paymentMode == null) {
      return;
    }

    final String section_title  = paymentMode.labels().section_title;
    switch (paymentMode.getType()) {
      case "card_payment":
        mVH.mFormStripeVH.label_pay_by_credit_card.setText(VtnUtils.formatHTML(section_title));
        mVH.mUserCardVH.label_section_header.setText(VtnUtils.formatHTML(section_title));
        break;

      case "mobile_payment":
        mVH.mFormMobileVH.label_pay_by_mobile.setText(VtnUtils.formatHTML(section_title));
        break;

      case "mobile_web_payment":
        mVH.mFormMobileWebVH.label_section_header.setText(VtnUtils.formatHTML(section_title));
        break;
    }
  }

  /**
   * Clears the tab grid before adding views, so getChildAt returns null for every index and each
   * non-null mode gets a fresh tab. A null mode list leaves the grid empty and the active mode
   * unchanged.
   */
  public void renderPaymentMode() {
    mVH.grid_payment_mode.removeAllViews();

    List<VtnNodePaymentMode> listPaymentMode = mVtnCheckoutPaymentWidget.getPaymentModes();
    if(listPaymentMode != null) {
      // The loop body runs at most once, taking the first list element as the default mode.
      if(mActivePaymentMode == null) {
        for (VtnNodePaymentMode paymentMode : listPaymentMode) {
          mActivePaymentMode = paymentMode;
          break;
        }
      }

      for (int index = 0; index < listPaymentMode.size(); index++) {
        View v = mVH.grid_payment_mode.getChildAt(index);
        if (v == null) {
          View linelv = getPaymentModeLineItemView(listPaymentMode.get(index));
          if (linelv != null) {
            mVH.grid_payment_mode.addView(linelv);
          }
        }
      }
    }

    if (mActivePaymentMode != null) {
      updateActivePaymentMode(mActivePaymentMode);
      // The plan chooser is hidden when there is at most one mode and that mode has at most one
      // plan. Example: one mode with one plan gives 1 <= 1 and 1 <= 1, so it is hidden. This
      // branch never sets it back to visible.
      if(listPaymentMode != null &&
          listPaymentMode.size() <= 1 && mActivePaymentMode.getPlans().size() <= 1) {
        mVH.hld_choose_plan.setVisibility(View.GONE);
      }
    }
  }

  private View getPaymentModeLineItemView(final VtnNodePaymentMode paymentMode) {
    if (paymentMode == null) {
      return null;
    }

    LayoutInflater mInflater = LayoutInflater.from(mContext);
    View child = mInflater.inflate(R.layout.vtn_payment_v2_line_item_payment_mode, mVH.grid_payment_mode, false);

    TextView txtPaymentMode = (TextView) child.findViewById(R.id.title);
    View viewInActive = child.findViewById(R.id.divider_inactive);
    View viewActive = child.findViewById(R.id.divider_active);
    // Modes are matched by display name, so two modes sharing a name would both show as active.
    boolean activeState = (mActivePaymentMode != null &&
        mActivePaymentMode.getPaymentModeName().equals(paymentMode.getPaymentModeName()));

    txtPaymentMode.setText(VtnUtils.formatHTML(paymentMode.getPaymentModeName()));
    txtPaymentMode.setTextColor(
        mContext.getResources().getColor(
            activeState ? R.color.apexColorPrimary : R.color.textColorPrimary));

    viewActive.setVisibility(
        activeState ? View.VISIBLE : View.GONE);
    viewInActive.setVisibility(
        activeState ? View.GONE : View.VISIBLE);

    child.setOnClickListener(VtnUtils.getDummyOnClickListener());
    // The touch handler returns false so the touch is not consumed, and it rebuilds the whole
    // screen, including this tab, with the touched mode active.
    child.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mActivePaymentMode = paymentMode;
        renderPaymentMode();

        return false;
      }
    }));

    return child;
  }

  /**
   * Takes the mode as argument, keeps the current plan if that plan belongs to the mode, otherwise
   * falls back to the first plan that is neither purchased nor disabled. It then sets the form
   * frames and notifies the subclass. If no plan qualifies, mActivePlanId stays null, the coupon
   * and summary frames are hidden, and onActivePlanChanged is not called.
   */
  private void updateActivePaymentMode(VtnNodePaymentMode activePaymentModeCode) {
    mActivePaymentMode = activePaymentModeCode;
    if (mActivePaymentMode == null) {
      return;
    }

    boolean activePlanExists = false;
    if(mActivePlanId != null) {
      for (VtnNodePlan planItem : mActivePaymentMode.getPlans()) {
        if (planItem.getPlanId().equals(mActivePlanId)) {
          activePlanExists = true;
          break;
        }
      }
    }

    // If plan doesn't belong in active payment mode, reset active plan
    if(!activePlanExists) {
      mActivePlanId = null;
    }

    // If no active plan, then get a plan which allows to be selected
    if(mActivePlanId == null) {
      for (VtnNodePlan planItem : mActivePaymentMode.getPlans()) {
        if(!planItem.isUserPurchased() && !planItem.isPlanDisabled()) {
          mActivePlanId = planItem.getPlanId();
          break;
        }
      }
    }

    renderPlansForActivePaymentMode(mActivePaymentMode);

    // Coupon and summary frames need all three conditions: a selected plan, coupons available on
    // the widget, and coupons enabled on the mode.
    mVH.frame_coupon.setVisibility(
        mActivePlanId != null &&
        mVtnCheckoutPaymentWidget.isCouponAvailableYN() &&
            mActivePaymentMode.isCouponEnabled() ? View.VISIBLE : View.GONE);
    mVH.frame_payment_summary.setVisibility(
        mActivePlanId != null &&
        mVtnCheckoutPaymentWidget.isCouponAvailableYN() &&
            mActivePaymentMode.isCouponEnabled() ? View.VISIBLE : View.GONE);

    boolean showPaymentMobileBlock = false;
    boolean showPaymentMobileWebBlock = false;
    switch (mActivePaymentMode.getType()) {
      case "card_payment":
        break;

      case "mobile_payment":
        showPaymentMobileBlock = true;
        break;

      case "mobile_web_payment":
        showPaymentMobileWebBlock = true;
        break;
    }

    mVH.frame_payment_mobile.setVisibility(
        showPaymentMobileBlock ? View.VISIBLE : View.GONE);
    mVH.frame_payment_mobile_web.setVisibility(
        showPaymentMobileWebBlock ? View.VISIBLE : View.GONE);

    // The new-card form shows only for card-type modes without saved card details, and the
    // saved-card frame only for card-type modes with them. So at most one of the two card frames
    // is ever visible.
    mVH.frame_payment_credit_card.setVisibility(
        showPaymentMobileBlock || showPaymentMobileWebBlock ||
            mVtnCheckoutPaymentWidget.cardDetailsAvailableYN() ? View.GONE : View.VISIBLE);
    mVH.frame_user_credit_card.setVisibility(
        showPaymentMobileBlock || showPaymentMobileWebBlock ||
            !mVtnCheckoutPaymentWidget.cardDetailsAvailableYN() ? View.GONE : View.VISIBLE);

    // The free-coupon pay button is hidden on every mode change; checkOnFreeCouponApplied is the
    // only place that shows it.
    mVH.hld_btn_free_coupon_pay.setVisibility(View.GONE);

    updateConsentText();
    updateLabelsForPaymentMode(mActivePaymentMode);
    // Runs after all the visibility settings above so that, when the user is signed out, it can
    // hide them again and show the sign-in block instead.
    checkAndUpdateUIOnAuthState();

    if (showPaymentMobileBlock) {
      updateMobileInputPrefixFields(mActivePaymentMode);
    }

    if (showPaymentMobileWebBlock) {
      updateMobileWebInputPrefixFields(mActivePaymentMode);
    }

    // Looks the id up again to pass the full plan object to the subclass hook.
    if(mActivePlanId != null) {
      for (VtnNodePlan planItem : mActivePaymentMode.getPlans()) {
        if (planItem.getPlanId().equals(mActivePlanId)) {
          onActivePlanChanged(planItem, activePaymentModeCode);
          break;
        }
      }
    }
  }

  /**
   * Shows the dial-prefix holder only when the mode's input field is a phone field with a
   * non-empty prefix, and hides it otherwise. getInputField must be non-null here.
   */
  private void updateMobileInputPrefixFields(final VtnNodePaymentMode payModeItem) {
    if (payModeItem == null) {
      return;
    }

    boolean prefixNumberExists = false;
    VtnNodeInputField inputFieldItem = payModeItem.getInputField();
    if(inputFieldItem.isTypePhone()) {
      if(!VtnUtils.isEmptyStr(inputFieldItem.getPrefixNumber())) {
        prefixNumberExists = true;
        mVH.mFormMobileVH.lbl_input_prefix.setText(
            VtnUtils.formatHTML(inputFieldItem.getPrefixNumber()));
      }
    }

    mVH.mFormMobileVH.hld_input_prefix.setVisibility(
        prefixNumberExists ?
            View.VISIBLE : View.GONE);
  }

  /**
   * Same prefix rule as the mobile form, applied to the mobile-web form's prefix views.
   */
  private void updateMobileWebInputPrefixFields(
      final VtnNodePaymentMode payModeItem) {
    if (payModeItem == null) {
      return;
    }

    boolean prefixNumberExists = false;
    VtnNodeInputField inputFieldItem = payModeItem.getInputField();
    if(inputFieldItem.isTypePhone()) {
      if(!VtnUtils.isEmptyStr(inputFieldItem.getPrefixNumber())) {
        prefixNumberExists = true;
        mVH.mFormMobileWebVH.lbl_input_prefix.setText(
            VtnUtils.formatHTML(inputFieldItem.getPrefixNumber()));
      }
    }

    mVH.mFormMobileWebVH.hld_input_prefix.setVisibility(
        prefixNumberExists ?
            View.VISIBLE : View.GONE);
  }

  /**
   * As with the mode tabs, the grid is emptied first, so every non-null plan gets a new card.
   */
  private void renderPlansForActivePaymentMode(final VtnNodePaymentMode activePaymentMode) {
    mVH.grid_plan.removeAllViews();

    if (activePaymentMode == null) {
      return;
    }

    List<VtnNodePlan> listPlanItem = activePaymentMode.getPlans();
    if(listPlanItem != null) {
      for (int index = 0; index < listPlanItem.size(); index++) {
        View v = mVH.grid_plan.getChildAt(index);
        if (v == null) {
          View linelv = getPlanLineItemView(listPlanItem.get(index));
          if (linelv != null) {
            mVH.grid_plan.addView(linelv);
          }
        }
      }

      // With exactly one plan, a second card inflated from the dummy layout is appended to the
      // grid.
      if (listPlanItem.size() == 1) {
        mVH.grid_plan.addView(
            LayoutInflater
                .from(mContext)
                .inflate(
                    R.layout.vtn_payment_v2_line_item_plan_dummy_card, mVH.grid_plan, false));
      }
    }
  }

  /**
   * Builds one plan card. A purchased, enabled plan is styled as the current pack: tertiary
   * background, tag icon, "CURRENT PLAN" status and primary text colour. The active plan gets the
   * accent colour on its border, price and icon.
   */
  private View getPlanLineItemView(final VtnNodePlan planItem) {
    if (planItem == null) {
      return null;
    }

    LayoutInflater mInflater = LayoutInflater.from(mContext);
    View child =
        mInflater
            .inflate(
                R.layout.vtn_payment_v2_line_item_plan_card, mVH.grid_plan, false);

    View hld_card_border = child.findViewById(R.id.hld_card_border);
    View hld_card_content = child.findViewById(R.id.hld_card_content);
    TextView card_header = child.findViewById(R.id.card_header);
    TextView pack_title = child.findViewById(R.id.pack_title);
    TextView pack_duration = child.findViewById(R.id.pack_duration);
    TextView pack_feature = child.findViewById(R.id.pack_feature);
    TextView pack_status = child.findViewById(R.id.pack_status);

    View hld_price = child.findViewById(R.id.hld_price);
    TextView price = child.findViewById(R.id.price);
    TextView currency = child.findViewById(R.id.currency);

    View hld_icon_tick = child.findViewById(R.id.hld_icon_tick);
    TextView icon_tick = child.findViewById(R.id.icon_tick);

    String duration = planItem.getPlanInterval().toUpperCase();
    if (!mVtnCheckoutPaymentWidget.isSVODYN()) {
      duration = planItem.getPlanDuration();
    }
    if (VtnUtils.isEmptyStr(duration)) {
      duration = planItem.getPlanInterval().toUpperCase();
    }

    boolean isActivePlan =
        (mActivePlanId != null && mActivePlanId.equals(planItem.getPlanId()));

    boolean isExistingPack = false;
    String planStatusTxt = "";
    // The same purchased-and-not-disabled test also picks the background and icon below; a
    // disabled purchased plan is styled like any other plan.
    if (planItem.isUserPurchased() && !planItem.isPlanDisabled()) {
      isExistingPack = true;
      planStatusTxt = "CURRENT PLAN";
    }

    int linelv_bg = R.color.surfaceColorSecondary;
    if (!planItem.isPlanDisabled() && planItem.isUserPurchased()) {
      linelv_bg = R.color.surfaceColorTertiary;
    }

    int card_mode_txt;
    card_mode_txt = planItem.isUserPurchased() && !planItem.isPlanDisabled() ?
        R.string.fa_tag : R.string.fa_check_circle;
    icon_tick.setText(card_mode_txt);

    hld_card_content.setBackgroundResource(linelv_bg);
    card_header.setVisibility(
        VtnUtils.isEmptyStr(planItem.getPlanName()) ?
            View.GONE : View.VISIBLE);
    pack_title.setVisibility(
        VtnUtils.isEmptyStr(planItem.getPlanPackNameText()) ?
            View.GONE : View.VISIBLE);
    pack_duration.setVisibility(
        VtnUtils.isEmptyStr(planItem.getPlanDurationText()) ?
            View.GONE : View.VISIBLE);
    pack_feature.setVisibility(
        VtnUtils.isEmptyStr(planItem.getPlanTrailPeriodText()) ?
            View.GONE : View.VISIBLE);
    card_header.setText(
        VtnUtils.formatHTML(planItem.getPlanName()));
    pack_title.setText(
        VtnUtils.formatHTML(planItem.getPlanPackNameText()));
    pack_duration.setText(
        VtnUtils.formatHTML(planItem.getPlanDurationText()));
    pack_feature.setText(
        VtnUtils.formatHTML(planItem.getPlanTrailPeriodText()));
    pack_status.setText(
        VtnUtils.formatHTML(planStatusTxt));

    price.setText(
        VtnUtils.formatHTML(
            planItem.getPlanActualPrice()));
    currency.setText(
        VtnUtils.formatHTML(
            planItem.getPlanCurrencyId()));

    // Example: the active, unpurchased plan uses apexColorPrimary for the border and texts. A
    // current pack that is not active has a textColorSecondary border but textColorPrimary price,
    // currency, icon and status.
    int highlight_clr =
        isActivePlan ? R.color.apexColorPrimary : R.color.textColorSecondary;
    int current_pack_clr =
        isActivePlan ? R.color.apexColorPrimary : R.color.textColorSecondary;
    if (isExistingPack) {
      current_pack_clr = R.color.textColorPrimary;
    }

    // The tick or tag icon holder appears only for the active plan or the current pack.
    hld_icon_tick.setVisibility(isActivePlan || isExistingPack ? View.VISIBLE : View.GONE);
    hld_card_border.setBackgroundColor(
        mContext.getResources().getColor(highlight_clr));
    price.setTextColor(
        mContext.getResources().getColor(isExistingPack ? current_pack_clr : highlight_clr));
    currency.setTextColor(
        mContext.getResources().getColor(isExistingPack ? current_pack_clr : highlight_clr));

    icon_tick.setTextColor(
        mContext.getResources().getColor(isExistingPack ? current_pack_clr : highlight_clr));
    pack_status.setTextColor(
        mContext.getResources().getColor(isExistingPack ? current_pack_clr : highlight_clr));

    child.setOnClickListener(VtnUtils.getDummyOnClickListener());
    // Touches on purchased or disabled plans are ignored; other plans become active and trigger a
    // full rebuild, which also calls onActivePlanChanged with the new plan.
    child.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!planItem.isUserPurchased() && !planItem.isPlanDisabled()) {
          mActivePlanId = planItem.getPlanId();
          renderPaymentMode();
        }

        return false;
      }
    }));

    return child;
  }

  /**
   * Always hides the summary and removes old rows first, so repeated calls do not stack rows. A
   * null plan leaves the summary hidden. Otherwise it adds the actual-price row, the discount row
   * and the total. Example: if the plan's getters return "100", "20" and "80", the rows read TOTAL
   * 100, DISCOUNT - 20 and DUE 80.
   */
  public void updateBillLineItem(final VtnNodePaymentPlan activePlanItem) {
    mVH.frame_payment_summary.setVisibility(View.GONE);
    mVH.mBillItemVH.grid_bill_line_item.removeAllViews();
    mVH.mBillItemVH.hld_lbl_bill_total.removeAllViews();

    if(activePlanItem == null) {
      return;
    }

    mVH.frame_payment_summary.setVisibility(View.VISIBLE);

    View linelv =
        getActualPriceBillLineItemView(mVH.mBillItemVH.grid_bill_line_item, activePlanItem);
    if (linelv != null) {
      mVH.mBillItemVH.grid_bill_line_item.addView(linelv);
    }

    linelv = getDiscountPriceBillLineItemView(mVH.mBillItemVH.grid_bill_line_item, activePlanItem);
    if (linelv != null) {
      mVH.mBillItemVH.grid_bill_line_item.addView(linelv);
    }

    View totalView =
        getTotalPriceBillLineItemView(mVH.mBillItemVH.hld_lbl_bill_total, activePlanItem);
    if (totalView != null) {
      mVH.mBillItemVH.hld_lbl_bill_total.addView(totalView);
    }
  }

  /**
   * Row captioned "TOTAL" holding the plan's actual price; the bill's final amount is in the "DUE"
   * row instead.
   */
  private View getActualPriceBillLineItemView(
      final ViewGroup grid_bill_line_item, final VtnNodePaymentPlan activePlanItem) {
    if (activePlanItem == null) {
      return null;
    }

    LayoutInflater mInflater = LayoutInflater.from(mContext);
    View child =
        mInflater
            .inflate(R.layout.vtn_payment_v2_line_item_bill_row, grid_bill_line_item, false);

    TextView title = child.findViewById(R.id.title);
    TextView price = child.findViewById(R.id.price);
    TextView currency = child.findViewById(R.id.currency);

    title.setText(VtnUtils.formatHTML("TOTAL"));
    price.setText(VtnUtils.formatHTML(activePlanItem.getActualPrice()));
    currency.setText(VtnUtils.formatHTML(activePlanItem.getCurrencyId()));

    return child;
  }

  private View getDiscountPriceBillLineItemView(
      final ViewGroup grid_bill_line_item, final VtnNodePaymentPlan activePlanItem) {
    if (activePlanItem == null) {
      return null;
    }

    LayoutInflater mInflater = LayoutInflater.from(mContext);
    View child =
        mInflater
            .inflate(R.layout.vtn_payment_v2_line_item_bill_row, grid_bill_line_item, false);

    TextView title = child.findViewById(R.id.title);
    TextView price = child.findViewById(R.id.price);
    TextView currency = child.findViewById(R.id.currency);

    // The minus sign is added as text, so the price difference is shown as given, with "- " in
    // front.
    String discountDisplayPrice = "- " + activePlanItem.getPriceDifference();
    title.setText(VtnUtils.formatHTML("DISCOUNT"));
    price.setText(VtnUtils.formatHTML(discountDisplayPrice));
    currency.setText(VtnUtils.formatHTML(activePlanItem.getCurrencyId()));

    return child;
  }

  /**
   * Inflated into the separate total holder, not the line-item grid, using the discount price as
   * the amount due.
   */
  private View getTotalPriceBillLineItemView(
      final ViewGroup hld_lbl_bill_total, final VtnNodePaymentPlan activePlanItem) {
    if (activePlanItem == null) {
      return null;
    }

    LayoutInflater mInflater = LayoutInflater.from(mContext);
    View child =
        mInflater
            .inflate(R.layout.vtn_payment_v2_line_item_bill_total, hld_lbl_bill_total, false);

    TextView title = child.findViewById(R.id.title);
    TextView price = child.findViewById(R.id.price);
    TextView currency = child.findViewById(R.id.currency);
    final String totalPrice = activePlanItem.getDiscountPrice();

    title.setText(VtnUtils.formatHTML("DUE"));
    price.setText(VtnUtils.formatHTML(totalPrice));
    currency.setText(VtnUtils.formatHTML(activePlanItem.getCurrencyId()));

    return child;
  }

  /**
   * Uses only the first saved card. If no card details are available or the list is empty, the
   * label is left unchanged.
   */
  public void checkAndUpdateUserCard() {
    if (!mVtnCheckoutPaymentWidget.cardDetailsAvailableYN()) {
      return;
    }

    List<VtnUserCreditCard> listUserCardItem =
        mVtnCheckoutPaymentWidget.getUser().getUserCardDetails();
    VtnUserCreditCard userCardVO = null;
    if (listUserCardItem != null && listUserCardItem.size() > 0) {
      userCardVO = listUserCardItem.get(0);
    }

    if (userCardVO == null) {
      return;
    }

    mVH.mUserCardVH.label_user_card_number.setText(getUserCardNumberStr(userCardVO));
  }

  /**
   * Returns the card-number caption, a colon and the number, or an empty string when the card or
   * its number is missing.
   */
  private String getUserCardNumberStr(final VtnUserCreditCard cardItem) {
    if (cardItem == null) {
      return "";
    }

    String ret = "";
    String cardNo = cardItem.getCardNumber();
    if (!VtnUtils.isEmptyStr(cardNo)) {
      if (!VtnUtils.isEmptyStr(ret)) {
        ret += "\n";
      }

      ret += VtnUtils.formatHTML(
          mContext.getString(R.string.vstr_caps_card_number) + ": " + cardNo);
    }

    return ret;
  }

  /**
   * Builds a fresh profile on each call so the current sign-in state is read. When signed in, it
   * only hides the sign-in block and leaves the other frames as the caller set them.
   */
  public void checkAndUpdateUIOnAuthState() {
    VtnUserProfile profile = new VtnUserProfile(mContext);
    if (!profile.isAuth()) {
      mVH.frame_coupon.setVisibility(View.GONE);
      mVH.frame_payment_summary.setVisibility(View.GONE);
      mVH.frame_payment_credit_card.setVisibility(View.GONE);
      mVH.frame_payment_mobile.setVisibility(View.GONE);
      mVH.frame_payment_mobile_web.setVisibility(View.GONE);
      mVH.frame_user_credit_card.setVisibility(View.GONE);
      mVH.frame_consent_block.setVisibility(View.GONE);
      mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);

      mVH.frame_auth_block.setVisibility(View.VISIBLE);
    } else {
      mVH.frame_auth_block.setVisibility(View.GONE);
    }
  }

  public void clearPlanUpgradeInfo() {
    mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);
  }

  /**
   * If both the amount and the header text are empty, the upgrade summary is hidden. Otherwise the
   * texts are filled in, but the frame is made visible only for a signed-in user; when signed out
   * its visibility is left unchanged.
   */
  public void updatePlanUpgradeInfo(final VtnUpgradeSubscriptionWidget proratableItemVO) {
    if (proratableItemVO == null) {
      return;
    }

    if (VtnUtils.isEmptyStr(proratableItemVO.getTotalAmount())
        && VtnUtils.isEmptyStr(proratableItemVO.labels().header_text)) {
      mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);
      return;
    }

    VtnUserProfile profile = new VtnUserProfile(mContext);
    if (profile.isAuth()) {
      mVH.frame_upgrade_plan_summary.setVisibility(View.VISIBLE);
    }

    mVH.mPlanUpgradeInfoVH.header_message.setText(
        VtnUtils.formatHTML(proratableItemVO.labels().header_text));
    mVH.mPlanUpgradeInfoVH.label_amount.setText(
        VtnUtils.formatHTML(getUpgradeAmountStr(proratableItemVO)));
  }

  /**
   * Joins amount and currency with a single space and skips whichever is empty. Example: "49.00"
   * and "USD" give "49.00 USD"; a currency alone gives "USD".
   */
  private String getUpgradeAmountStr(
      final VtnUpgradeSubscriptionWidget proratableItemVO) {
    if (proratableItemVO == null) {
      return "";
    }

    String ret = "";

    String totalAmount = proratableItemVO.getTotalAmount();
    if (!VtnUtils.isEmptyStr(totalAmount)) {
      if (!VtnUtils.isEmptyStr(ret)) {
        ret += " ";
      }

      ret += totalAmount;
    }

    String currency = proratableItemVO.getCurrency();
    if (!VtnUtils.isEmptyStr(currency)) {
      if (!VtnUtils.isEmptyStr(ret)) {
        ret += " ";
      }

      ret += currency;
    }

    return ret;
  }

  /**
   * Only a free-payment coupon changes anything. It hides both card frames and shows the free-pay
   * button, captioned with the widget's free-payment text or the default proceed string. A
   * non-free coupon leaves the views as they are.
   */
  public void checkOnFreeCouponApplied(final VtnNodeCouponData dataItem) {
    if (dataItem == null) {
      return;
    }

    if(mVtnCheckoutPaymentWidget == null) {
      return;
    }

    if (dataItem.isFreePayment()) {
      mVH.frame_payment_credit_card.setVisibility(View.GONE);
      mVH.frame_user_credit_card.setVisibility(View.GONE);

      mVH.hld_btn_free_coupon_pay.setVisibility(View.VISIBLE);

      String labelBtnPay = mContext.getResources().getString(R.string.vstr_caps_proceed);
      if (!VtnUtils.isEmptyStr(mVtnCheckoutPaymentWidget.labels().free_payment_button_text)) {
        labelBtnPay = mVtnCheckoutPaymentWidget.labels().free_payment_button_text;
      }

      mVH.btn_free_coupon_pay.setText(VtnUtils.formatHTML(labelBtnPay));
    }
  }

  /**
   * Subclass hook called from updateActivePaymentMode each time a selected plan exists after a
   * render, with the plan and the mode that owns it.
   */
  protected abstract void onActivePlanChanged(
      final VtnNodePlan activePlanItem,
      final VtnNodePaymentMode activePaymentMode);

}
