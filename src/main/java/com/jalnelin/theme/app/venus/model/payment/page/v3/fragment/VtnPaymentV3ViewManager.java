/*
 * Keeps the V3 payment screen in step with one checkout widget and the payment mode the user is
 * on. renderPaymentDetailsView sets up the starting screen. A tap on a mode row leads to
 * selectPaymentMode, which picks the plan and hands control to the subclass; the subclass then
 * calls the render, label, consent and bill methods for that mode. mActivePaymentMode and
 * mSelectedGiftCard are the shared state: both reset on a mode change, and gift card ticks and
 * apply answers update the selection and the summary.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.app.view.VtnTextViewAsHtmlView;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.giftCard.VtnNodeGiftCard;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePaymentPlan;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.base.v2.model.widget.data.payment.subscription.VtnUpgradeSubscriptionWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and refreshes the V3 payment page: the widget's plan card, the payment mode list, and the
 * section of the chosen mode (Stripe form or saved card, PayPal, gift cards, coupon, bill). Choosing
 * a mode reports the mode's plan for the widget's plan id (else its first buyable plan) through
 * onActivePlanChanged; gift card choices go out through executeGiftCardApply/Remove.
 */
abstract class VtnPaymentV3ViewManager {

    /**
     * Runs after a mode row is chosen and a plan found; by then mActivePaymentMode and the coupon
     * frame are already updated.
     */
    protected abstract void onActivePlanChanged(VtnNodePlan activePlan, VtnNodePaymentMode paymentMode);
    /**
     * Called after a tick change that leaves mSelectedGiftCard non-empty; the list holds the ids
     * to apply.
     */
    protected abstract void executeGiftCardApply();
    /**
     * Called when the last ticked card is unticked, leaving mSelectedGiftCard empty.
     */
    protected abstract void executeGiftCardRemove();

    /** The gift card ids the user ticked, in tick order. */
    public List<String> mSelectedGiftCard = new ArrayList<>();

    private Context mContext;
    private VtnPaymentFragmentV3VH mVH;
    /**
     * Source of the plan, modes, labels, disclaimer and user; it is set only in the constructor.
     */
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
    /**
     * The mode whose section shows. It is null until a mode is chosen or rendered, and again after
     * updateViewWhenPaymentModeChanged; updateLabels and the gift card error path read it.
     */
    private VtnNodePaymentMode mActivePaymentMode;

    public VtnPaymentV3ViewManager(Context context, VtnPaymentFragmentV3VH vh, VtnCheckoutPaymentWidget widget) {
        mContext = context;
        mVH = vh;
        mVtnCheckoutPaymentWidget = widget;
    }

    public void toggleLoaderVisibility(boolean display) {
        mVH.hld_loader.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * The plan card and the list of payment modes; every payment section stays hidden until a mode
     * is chosen.
     */
    public void renderPaymentDetailsView() {
        // A null plan leaves the plan card's texts as they were; the video name row hides when its
        // text is empty.
        VtnNodePaymentPlan plan = mVtnCheckoutPaymentWidget.getPlan();
        if (plan != null) {
            mVH.plan_name.setText(VtnUtils.formatHTML(plan.getName()));
            mVH.plan_duration.setText(VtnUtils.formatHTML(plan.getDuration()));
            mVH.plan_video_name.setText(VtnUtils.formatHTML(plan.getPlanVideoName()));
            mVH.plan_video_name.setVisibility(VtnUtils.isEmptyStr(plan.getPlanVideoName()) ? View.GONE : View.VISIBLE);
        }
        mVH.plan_loader_msg.setVisibility(View.GONE);
        // Sections are hidden before the mode list is built, so a repeat call starts again from
        // the list.
        hidePaymentSections();
        renderPaymentModes();
        toggleDisclaimerText(false);
        updateConsentText(null);
        // Runs last so that, for a guest, it can hide the mode list and sections the steps above
        // just set.
        checkAndUpdateUIOnAuthState();
    }

    /**
     * Leaves the mode list alone; each caller sets hld_frame_payment_method itself.
     */
    private void hidePaymentSections() {
        mVH.frame_payment_credit_card.setVisibility(View.GONE);
        mVH.frame_user_credit_card.setVisibility(View.GONE);
        mVH.frame_payment_paypal.setVisibility(View.GONE);
        mVH.frame_user_gift_card.setVisibility(View.GONE);
        mVH.frame_coupon.setVisibility(View.GONE);
        mVH.frame_payment_summary.setVisibility(View.GONE);
        mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);
        mVH.frame_payment_mobile.setVisibility(View.GONE);
        mVH.frame_payment_mobile_web.setVisibility(View.GONE);
        mVH.hld_btn_free_coupon_pay.setVisibility(View.GONE);
    }

    private void renderPaymentModes() {
        // Cleared first so a second render doesn't append duplicate rows.
        mVH.payment_gridlayout.removeAllViews();
        List<VtnNodePaymentMode> modes = mVtnCheckoutPaymentWidget.getPaymentModes();
        if (modes == null || modes.isEmpty()) {
            mVH.hld_frame_payment_method.setVisibility(View.GONE);
            return;
        }
        mVH.hld_frame_payment_method.setVisibility(View.VISIBLE);
        for (VtnNodePaymentMode mode : modes) {
            // Inactive modes get no row, yet they still count for the non-empty check above.
            if (!mode.isPaymentActive()) {
                continue;
            }
            mVH.payment_gridlayout.addView(getPaymentModeLineItemView(mode));
        }
    }

    private View getPaymentModeLineItemView(final VtnNodePaymentMode paymentMode) {
        // Inflated with attachToRoot false, because renderPaymentModes adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_payment_v4_line_item_payment_mode, mVH.payment_gridlayout, false);
        View hld_payment_mode = view.findViewById(R.id.hld_payment_mode);
        TextView label_payment_mode = view.findViewById(R.id.label_payment_mode);
        String label = paymentMode.labels().button_text;
        // An empty button_text falls back to the mode's name.
        label_payment_mode.setText(VtnUtils.formatHTML(VtnUtils.isEmptyStr(label) ? paymentMode.getPaymentModeName() : label));

        // The inner listener calls selectPaymentMode and returns false, so it does not consume the
        // event.
        View.OnTouchListener touch = VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectPaymentMode(paymentMode);
                return false;
            }
        });
        // The row, its holder and its label share one touch listener, so a touch on any of them
        // selects the mode; setting a click listener also makes each view clickable.
        for (View v : new View[]{view, hld_payment_mode, label_payment_mode}) {
            v.setOnClickListener(VtnUtils.getDummyOnClickListener());
            v.setOnTouchListener(touch);
        }
        return view;
    }

    private void selectPaymentMode(VtnNodePaymentMode paymentMode) {
        VtnNodePlan activePlan = null;
        VtnNodePaymentPlan widgetPlan = mVtnCheckoutPaymentWidget.getPlan();
        // First pass looks for the mode's plan with the same id as the widget's plan; with no
        // widget plan, nothing matches here.
        for (VtnNodePlan plan : paymentMode.getPlans()) {
            if (widgetPlan != null && plan.getPlanId().equals(widgetPlan.getPlanId())) {
                activePlan = plan;
                break;
            }
        }
        // Second pass takes the first plan the user hasn't bought and that isn't disabled.
        // Example: plans [A bought, B disabled, C] with widget plan id D give C.
        if (activePlan == null) {
            for (VtnNodePlan plan : paymentMode.getPlans()) {
                if (!plan.isUserPurchased() && !plan.isPlanDisabled()) {
                    activePlan = plan;
                    break;
                }
            }
        }
        // With no usable plan, the mode list stays up and no state changes.
        if (activePlan == null) {
            return;
        }
        mActivePaymentMode = paymentMode;
        // Ticks made under another mode are dropped before the subclass reacts.
        mSelectedGiftCard.clear();
        mVH.hld_frame_payment_method.setVisibility(View.GONE);
        // The coupon frame shows only when both the widget and this mode allow coupons.
        mVH.frame_coupon.setVisibility(mVtnCheckoutPaymentWidget.isCouponAvailableYN() && paymentMode.isCouponEnabled() ? View.VISIBLE : View.GONE);
        // mActivePaymentMode is already set, so methods called from the handler see the new mode.
        onActivePlanChanged(activePlan, paymentMode);
    }

    /**
     * "Change payment": back to the mode list, every payment section hidden.
     */
    public void togglePaymentModeVisibility() {
        hidePaymentSections();
        mVH.hld_frame_payment_method.setVisibility(View.VISIBLE);
    }

    public void toggleUserGiftCardVisibility() {
        // Only hides the gift card frame; renderUserGiftCard is what shows it.
        mVH.frame_user_gift_card.setVisibility(View.GONE);
    }

    public void toggleDisclaimerText(boolean show) {
        String text = mVtnCheckoutPaymentWidget.getDisclaimerText();
        // The text is set even when the block stays hidden; showing it needs both show true and a
        // non-empty disclaimer.
        mVH.hld_disclaimer_text.setVisibility(show && !VtnUtils.isEmptyStr(text) ? View.VISIBLE : View.GONE);
        VtnTextViewAsHtmlView.setHtmlText(mVH.disclaimer_text, text);
    }

    public void updateViewWhenPaymentModeChanged() {
        // Forgets the mode and the ticks, and puts the consent block back on the widget
        // disclaimer, unticked.
        mActivePaymentMode = null;
        mSelectedGiftCard.clear();
        updateConsentText(null);
    }

    public void toggleChangeCardVisibility() {
        // Flips between the saved card view and the change card frame: if the change frame is
        // showing, the saved card comes back, and the other way round.
        boolean changing = mVH.mUserCardVH.hld_change_card_frame.getVisibility() != View.VISIBLE;
        mVH.mUserCardVH.hld_change_card_frame.setVisibility(changing ? View.VISIBLE : View.GONE);
        mVH.mUserCardVH.hld_user_existing_card_frame.setVisibility(changing ? View.GONE : View.VISIBLE);
    }

    /**
     * Custom terms of the mode replace the widget's disclaimer when the mode allows it; the box is
     * cleared each time.
     */
    public void updateConsentText(VtnNodePaymentMode paymentMode) {
        // Needed for links in the HTML terms to respond to taps.
        mVH.consent_text.setMovementMethod(LinkMovementMethod.getInstance());
        String consentText = mVtnCheckoutPaymentWidget.getDisclaimerText();
        // Custom terms win only if the mode allows them and they are non-empty; with a null mode
        // the widget disclaimer is always used.
        if (paymentMode != null && paymentMode.canShowCustomTermsTextYN() && !VtnUtils.isEmptyStr(paymentMode.getCustomTermsText())) {
            consentText = paymentMode.getCustomTermsText();
        }
        // Unticked on every call, so consent given for one mode's terms is never carried to
        // another.
        mVH.consent_checkbox.setChecked(false);
        // The block hides when the chosen text is empty.
        mVH.hld_frame_consent_block.setVisibility(VtnUtils.isEmptyStr(consentText) ? View.GONE : View.VISIBLE);
        mVH.consent_text.setText(VtnUtils.formatHTMLURLSpan(consentText));
    }

    public void updateLabels() {
        String stripeButton = mVtnCheckoutPaymentWidget.labels().stripe_button_text;
        // The widget's Stripe label goes on both the new card button and the saved card button,
        // with or without an active mode.
        if (!VtnUtils.isEmptyStr(stripeButton)) {
            mVH.mFormStripeVH.btn_stripe_pay.setText(VtnUtils.formatHTML(stripeButton));
            mVH.mUserCardVH.btn_user_card_confirm.setText(VtnUtils.formatHTML(stripeButton));
        }
        // Without an active mode, only the button text above is applied.
        if (mActivePaymentMode == null) {
            return;
        }
        String title = mActivePaymentMode.labels().section_title;
        // The section title falls back to the mode name when its label is empty.
        if (VtnUtils.isEmptyStr(title)) {
            title = mActivePaymentMode.getPaymentModeName();
        }
        mVH.mFormStripeVH.label_section_header.setText(VtnUtils.formatHTML(title));
        mVH.mUserCardVH.label_section_header.setText(VtnUtils.formatHTML(title));
        mVH.mFormPaypalVH.label_section_header.setText(VtnUtils.formatHTML(title));
        String buttonText = mActivePaymentMode.labels().button_text;
        // The PayPal button takes the mode's button text only for the braintree_payment type.
        if ("braintree_payment".equals(mActivePaymentMode.getType()) && !VtnUtils.isEmptyStr(buttonText)) {
            mVH.mFormPaypalVH.btn_paypal_pay.setText(VtnUtils.formatHTML(buttonText));
        }
    }

    public void renderStripePaymentGateway(VtnNodePaymentMode paymentMode) {
        // Records the mode and shows only the new card form, with its alert and loader cleared and
        // the pay button visible.
        mActivePaymentMode = paymentMode;
        mVH.frame_user_credit_card.setVisibility(View.GONE);
        mVH.frame_payment_paypal.setVisibility(View.GONE);
        mVH.frame_payment_credit_card.setVisibility(View.VISIBLE);
        mVH.mFormStripeVH.form_alert_message.setVisibility(View.GONE);
        mVH.mFormStripeVH.form_loader.setVisibility(View.GONE);
        mVH.mFormStripeVH.hld_btn_stripe_pay.setVisibility(View.VISIBLE);
    }

    public void renderPaypalPaymentGateway(VtnNodePaymentMode paymentMode) {
        // Records the mode and shows only the PayPal section with its pay button.
        mActivePaymentMode = paymentMode;
        mVH.frame_payment_credit_card.setVisibility(View.GONE);
        mVH.frame_user_credit_card.setVisibility(View.GONE);
        mVH.frame_payment_paypal.setVisibility(View.VISIBLE);
        mVH.mFormPaypalVH.hld_btn_paypal_pay.setVisibility(View.VISIBLE);
    }

    /**
     * The saved card (the first of the user's cards) with its confirm button; without a card the
     * new-card form shows instead.
     */
    public void checkAndUpdateUserCard(VtnNodePaymentMode paymentMode) {
        mActivePaymentMode = paymentMode;
        // Only the first card in the list is ever shown.
        List<VtnUserCreditCard> cards = mVtnCheckoutPaymentWidget.getUser().getUserCardDetails();
        // A user with no saved card gets the new card form instead; mActivePaymentMode is set on
        // either path.
        if (cards == null || cards.isEmpty()) {
            renderStripePaymentGateway(paymentMode);
            return;
        }
        mVH.frame_payment_credit_card.setVisibility(View.GONE);
        mVH.frame_payment_paypal.setVisibility(View.GONE);
        mVH.frame_user_credit_card.setVisibility(View.VISIBLE);
        mVH.mUserCardVH.hld_user_existing_card_frame.setVisibility(View.VISIBLE);
        mVH.mUserCardVH.hld_change_card_frame.setVisibility(View.GONE);
        // An empty number leaves the label blank; otherwise it reads the card number string, then
        // ": " and the number.
        String cardNo = cards.get(0).getCardNumber();
        mVH.mUserCardVH.label_user_card_number.setText(VtnUtils.isEmptyStr(cardNo) ? ""
                : VtnUtils.formatHTML(mContext.getString(R.string.vstr_caps_card_number) + ": " + cardNo));
    }

    /**
     * One checkbox per gift card of the mode; ticking applies the ticked cards, unticking the last
     * one removes them. With allowOneGiftcard a new tick replaces the earlier one.
     */
    public void renderUserGiftCard(VtnNodePaymentMode paymentMode) {
        // Old boxes and the apply summary go first, so a re-render such as the one clearGiftCard
        // triggers starts clean.
        mVH.mUserGiftCardVH.gift_card_grid_layout.removeAllViews();
        mVH.mUserGiftCardVH.hld_gift_apply_payment_summary.setVisibility(View.GONE);
        // A null mode, gift cards switched off, or no gift card to offer all hide the frame.
        if (paymentMode == null || !paymentMode.isGiftCardEnabled() || !paymentMode.hasGiftCard()) {
            mVH.frame_user_gift_card.setVisibility(View.GONE);
            return;
        }
        final boolean onlyOne = paymentMode.getGiftCard().isAllowOneGiftCard();
        List<VtnNodeGiftCard> giftCards = paymentMode.getGiftCard().getGiftCardList();
        if (giftCards == null || giftCards.isEmpty()) {
            mVH.frame_user_gift_card.setVisibility(View.GONE);
            return;
        }
        mVH.frame_user_gift_card.setVisibility(View.VISIBLE);
        for (final VtnNodeGiftCard giftCard : giftCards) {
            CheckBox box = new CheckBox(mContext);
            box.setText(VtnUtils.formatHTML(giftCard.getLabel()));
            box.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
            // Set before the listener is attached, so restoring earlier ticks sends no apply.
            box.setChecked(mSelectedGiftCard.contains(giftCard.getGiftCardId()));
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    onGiftCardTicked(giftCard.getGiftCardId(), checked, onlyOne, button);
                }
            };
            box.setOnCheckedChangeListener(listener);
            // The listener is kept in the tag so onGiftCardTicked can detach it while it unticks
            // this box, then put it back.
            box.setTag(listener);
            mVH.mUserGiftCardVH.gift_card_grid_layout.addView(box);
        }
    }

    private void onGiftCardTicked(String giftCardId, boolean checked, boolean onlyOne, CompoundButton ticked) {
        if (checked) {
            // In single-card mode the list is emptied and each other ticked box is unticked with
            // its listener detached, so those unticks don't each send a remove. Example: A ticked,
            // then B ticked, gives [B] and a single apply.
            if (onlyOne) {
                mSelectedGiftCard.clear();
                ViewGroup grid = mVH.mUserGiftCardVH.gift_card_grid_layout;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View other = grid.getChildAt(i);
                    if (other != ticked && other instanceof CheckBox && ((CheckBox) other).isChecked()) {
                        ((CheckBox) other).setOnCheckedChangeListener(null);
                        ((CheckBox) other).setChecked(false);
                        ((CheckBox) other).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) other.getTag());
                    }
                }
            }
            // Keeps the list free of duplicates if the same box reports checked twice.
            if (!mSelectedGiftCard.contains(giftCardId)) {
                mSelectedGiftCard.add(giftCardId);
            }
        } else {
            // Example with several cards allowed: [A, B] and untick A gives [B] and an apply;
            // untick B then gives [] and a remove.
            mSelectedGiftCard.remove(giftCardId);
        }
        // Each tick change sends one request: a remove when nothing is ticked, an apply otherwise.
        if (mSelectedGiftCard.isEmpty()) {
            executeGiftCardRemove();
        } else {
            executeGiftCardApply();
        }
    }

    /**
     * The gift card apply answer: an error is shown and the ticks are dropped; a success shows the
     * amounts (actual price, balance used, total) and, when nothing is left to pay, the free pay
     * button.
     */
    public void handleOnGiftCardApplyResponse(JSONObject response) {
        // Hidden first so the loader goes away on every path, including a null answer.
        toggleLoaderVisibility(false);
        JSONObject obj = response == null ? null : response.optJSONObject("response");
        if (obj == null) {
            return;
        }
        VtnPageData pageData = new VtnPageData(obj);
        if (pageData.isErrorResponse()) {
            Toast.makeText(mContext, pageData.getMessage(), Toast.LENGTH_SHORT).show();
            // Clearing the list and re-rendering leaves every box unticked, since ticks are
            // restored from mSelectedGiftCard.
            clearGiftCard(mActivePaymentMode, mVtnCheckoutPaymentWidget);
            return;
        }
        // Anything not flagged as an error counts as applied once a data object is present.
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Missing keys read as empty strings through optString. Example: actual_price 10,
        // gift_card_balance_used 4, total_price 6 and currency USD show 10 USD, - 4 USD and 6 USD.
        String currency = data.optString("currency");
        mVH.mUserGiftCardVH.hld_gift_apply_payment_summary.setVisibility(View.VISIBLE);
        mVH.mUserGiftCardVH.value_actual_price.setText(data.optString("actual_price") + " " + currency);
        mVH.mUserGiftCardVH.value_gift_card_balance_used.setText("- " + data.optString("gift_card_balance_used") + " " + currency);
        mVH.mUserGiftCardVH.value_total_price.setText(data.optString("total_price") + " " + currency);
        // A missing is_free_payment reads false and hides the free pay button.
        checkOnFreeCouponApplied(data.optBoolean("is_free_payment"));
    }

    public void clearGiftCard(VtnNodePaymentMode paymentMode, VtnCheckoutPaymentWidget widget) {
        mSelectedGiftCard.clear();
        mVH.hld_btn_free_coupon_pay.setVisibility(View.GONE);
        // The widget is only null-checked; the boxes are redrawn from the mode.
        if (paymentMode != null && widget != null) {
            renderUserGiftCard(paymentMode);
        }
    }

    public void checkOnFreeCouponApplied(boolean isFreePayment) {
        // A paid total only hides the free pay button and leaves the payment forms as they are.
        if (!isFreePayment) {
            mVH.hld_btn_free_coupon_pay.setVisibility(View.GONE);
            return;
        }
        // A free payment hides the card and PayPal forms, leaving the free pay button as the way
        // to proceed.
        mVH.frame_payment_credit_card.setVisibility(View.GONE);
        mVH.frame_user_credit_card.setVisibility(View.GONE);
        mVH.frame_payment_paypal.setVisibility(View.GONE);
        mVH.hld_btn_free_coupon_pay.setVisibility(View.VISIBLE);
        String label = mContext.getString(R.string.vstr_caps_proceed);
        // The widget's free payment label replaces the default proceed text when it is set.
        if (!VtnUtils.isEmptyStr(mVtnCheckoutPaymentWidget.labels().free_payment_button_text)) {
            label = mVtnCheckoutPaymentWidget.labels().free_payment_button_text;
        }
        mVH.btn_free_coupon_pay.setText(VtnUtils.formatHTML(label));
    }

    /**
     * The coupon's bill: actual price, discount and the amount due; null hides it.
     */
    public void updateBillLineItem(VtnNodePaymentPlan plan) {
        // Both containers are emptied before rows are added, so repeated calls never stack rows.
        mVH.frame_payment_summary.setVisibility(View.GONE);
        mVH.mBillItemVH.grid_bill_line_item.removeAllViews();
        mVH.mBillItemVH.hld_lbl_bill_total.removeAllViews();
        if (plan == null) {
            return;
        }
        mVH.frame_payment_summary.setVisibility(View.VISIBLE);
        // Rows take their values straight from the plan, with nothing computed here. Example:
        // actual 100, difference 20 and discount price 80 show TOTAL 100, DISCOUNT - 20 and DUE
        // 80.
        mVH.mBillItemVH.grid_bill_line_item.addView(getBillRow(R.layout.vtn_payment_v2_line_item_bill_row, mVH.mBillItemVH.grid_bill_line_item, "TOTAL", plan.getActualPrice(), plan.getCurrencyId()));
        mVH.mBillItemVH.grid_bill_line_item.addView(getBillRow(R.layout.vtn_payment_v2_line_item_bill_row, mVH.mBillItemVH.grid_bill_line_item, "DISCOUNT", "- " + plan.getPriceDifference(), plan.getCurrencyId()));
        mVH.mBillItemVH.hld_lbl_bill_total.addView(getBillRow(R.layout.vtn_payment_v2_line_item_bill_total, mVH.mBillItemVH.hld_lbl_bill_total, "DUE", plan.getDiscountPrice(), plan.getCurrencyId()));
    }

    private View getBillRow(int layout, ViewGroup parent, String title, String price, String currency) {
        // Each layout must hold title, price and currency text views; the row is returned
        // unattached for the caller to add.
        View child = LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) child.findViewById(R.id.title)).setText(VtnUtils.formatHTML(title));
        ((TextView) child.findViewById(R.id.price)).setText(VtnUtils.formatHTML(price));
        ((TextView) child.findViewById(R.id.currency)).setText(VtnUtils.formatHTML(currency));
        return child;
    }

    public void clearPlanUpgradeInfo() {
        mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);
    }

    public void updatePlanUpgradeInfo(VtnUpgradeSubscriptionWidget upgrade) {
        // A null upgrade leaves the summary as it was.
        if (upgrade == null) {
            return;
        }
        // The summary hides when there is neither an amount nor a header.
        if (VtnUtils.isEmptyStr(upgrade.getTotalAmount()) && VtnUtils.isEmptyStr(upgrade.labels().header_text)) {
            mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);
            return;
        }
        // Only a signed-in user makes the summary visible; for a guest the texts are still filled
        // but visibility is not changed.
        if (new VtnUserProfile(mContext).isAuth()) {
            mVH.frame_upgrade_plan_summary.setVisibility(View.VISIBLE);
        }
        mVH.mPlanUpgradeInfoVH.header_message.setText(VtnUtils.formatHTML(upgrade.labels().header_text));
        String amount = upgrade.getTotalAmount();
        if (!VtnUtils.isEmptyStr(upgrade.getCurrency())) {
            // The currency is appended after a space, or stands alone when the amount is empty:
            // 49.00 and INR give 49.00 INR, empty and INR give INR; an empty currency leaves the
            // amount as it is.
            amount = VtnUtils.isEmptyStr(amount) ? upgrade.getCurrency() : amount + " " + upgrade.getCurrency();
        }
        mVH.mPlanUpgradeInfoVH.label_amount.setText(VtnUtils.formatHTML(amount));
    }

    /**
     * A guest sees the login block instead of the payment sections.
     */
    private void checkAndUpdateUIOnAuthState() {
        // For a signed-in user only the login block is hidden; the sections are left as they are.
        if (new VtnUserProfile(mContext).isAuth()) {
            mVH.frame_auth_block.setVisibility(View.GONE);
            return;
        }
        // A guest loses the sections, the mode list and the consent block, not just the sections.
        hidePaymentSections();
        mVH.hld_frame_payment_method.setVisibility(View.GONE);
        mVH.frame_consent_block.setVisibility(View.GONE);
        mVH.frame_auth_block.setVisibility(View.VISIBLE);
    }
}
