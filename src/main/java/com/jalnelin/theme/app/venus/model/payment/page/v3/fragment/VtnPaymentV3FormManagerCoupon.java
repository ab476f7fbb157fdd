/*
 * Drives a coupon form on a payment page. Input is validated, the form is locked and a loader
 * shown, then a subclass runs the request; the response handler unlocks the form and shows either
 * an error or an applied state. Subclasses supply the request, the follow-up after a coupon
 * applies, and a gift-card refresh. clearCoupon re-renders the selected gateway through the shared
 * view manager and returns the form to its entry state. All view access goes through one
 * VtnPaymentFragmentV3VH, whose coupon holder must be bound before any method here runs.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v3.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.data.VtnCouponPageData;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

public abstract class VtnPaymentV3FormManagerCoupon {

    /**
     * Called by triggerCouponApply after validation and locking. Only handleOnCouponApplyResponse
     * or clearCoupon re-enables the form, so the result must reach one of them or the loader stays
     * up.
     */
    protected abstract void executeCouponApply();
    /**
     * Receives coupon data built from a success response, after the form has already been switched
     * to its applied state.
     */
    protected abstract void processOnCouponApplied(VtnCouponPageData data);
    /**
     * Called both after a successful apply and at the end of clearCoupon, so it must cope with a
     * coupon being present or absent.
     */
    protected abstract void renderGiftCardWhenCouponClear();

    private Context mContext;
    private VtnPaymentFragmentV3VH mVH;
    private VtnPaymentV3ViewManager mVtnPaymentV3ViewManager;

    public VtnPaymentV3FormManagerCoupon(Context context,
                                         VtnPaymentFragmentV3VH v3vh,
                                         VtnPaymentV3ViewManager vtnPaymentV3ViewManager) {

        mContext = context;
        mVH = v3vh;
        mVtnPaymentV3ViewManager = vtnPaymentV3ViewManager;
    }


    /**
     * Clears any earlier input error, status label and alert first, so a passing call leaves no
     * stale message. Emptiness after normalizeText is the only check; error_message stays null
     * whenever some text remains.
     */
    public boolean isValidFormFields() {
        String error_message = null;

        mVH.mFormCouponVH.input_coupon_code.setError(null);
        mVH.mFormCouponVH.label_coupon_status.setVisibility(View.GONE);

        String coupon_code = VtnUtils.normalizeText(mVH.mFormCouponVH.input_coupon_code.getText().toString());

        mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);
        if(VtnUtils.isEmptyStr(coupon_code)) {
            error_message = mContext.getString(R.string.vstr_please_enter_coupon_code);
        }

        if(error_message != null) {
            mVH.mFormCouponVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormCouponVH.form_alert_message.setText(error_message);
            return false;
        }
        return true;
    }

    /**
     * Toggles only the apply button and the input; btn_remove_coupon is never changed here.
     */
    private void setFormFieldsEnabledState(boolean enabled) {
        mVH.mFormCouponVH.btn_coupon.setEnabled(enabled);
        mVH.mFormCouponVH.input_coupon_code.setEnabled(enabled);
    }

    /**
     * A validation failure returns before anything is locked, so the user can correct the code
     * straight away.
     */
    public void triggerCouponApply() {
        if(!isValidFormFields()) {
            return;
        }

        // Disabling the button before executeCouponApply stops further taps from starting a second
        // apply while one is pending.
        setFormFieldsEnabledState(false);

        mVH.mFormCouponVH.form_loader.setVisibility(View.VISIBLE);

        executeCouponApply();
    }

    /**
     * Expects the page data wrapped under a "response" key. A null payload or a missing key
     * returns right after unlocking, leaving no message on screen.
     */
    public void handleOnCouponApplyResponse(JSONObject data) {
        if(mContext == null) {
            return;
        }

        // This runs before the error/success branch, so every answer, even an empty one, leaves an
        // enabled form. On success the input is disabled again below.
        setFormFieldsEnabledState(true);
        mVH.mFormCouponVH.form_loader.setVisibility(View.GONE);

        if(data == null) {
            return;
        }

        // optJSONObject yields null for a missing key or a non-object value, and both cases end
        // here.
        JSONObject obj_response = data.optJSONObject("response");
        if(obj_response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(obj_response);

        // On an error the server message is shown and the remove button hidden; the input stays
        // enabled from above, so another code can be tried.
        if(vtnPageData.isErrorResponse()) {

            mVH.mFormCouponVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormCouponVH.form_alert_message.setText(vtnPageData.getMessage());

            mVH.mFormCouponVH.btn_remove_coupon.setVisibility(View.GONE);
            return;
        }

        // A response that is neither an error nor a success ends the method, having only unlocked
        // the form and hidden the loader.
        if (vtnPageData.isSuccessResponse()) {

            mVH.mFormCouponVH.label_coupon_status.setVisibility(View.VISIBLE);
            mVH.mFormCouponVH.label_coupon_status.setText(R.string.vstr_caps_applied_exclamation);

            // Undoes the earlier re-enable for the input only. The apply button is hidden instead,
            // so the applied code cannot be edited until the form is reset.
            mVH.mFormCouponVH.input_coupon_code.setEnabled(false);
            mVH.mFormCouponVH.btn_coupon.setVisibility(View.GONE);

            mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);
            mVH.mFormCouponVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.mFormCouponVH.form_alert_message.setText(vtnPageData.getMessage());

            mVH.mFormCouponVH.btn_remove_coupon.setVisibility(View.VISIBLE);

            // The gift-card refresh runs before processOnCouponApplied, so the subclass sees the
            // gift-card section already updated.
            renderGiftCardWhenCouponClear();

            processOnCouponApplied(VtnCouponPageData.getInstance(vtnPageData));
            return;
        }
    }

    /**
     * Returns with no change if either argument is null. Otherwise the gateway for the mode type
     * is re-rendered first, then the coupon views, both summary frames and the free-coupon button
     * are reset.
     */
    public void clearCoupon(VtnNodePaymentMode nodePaymentMode,
                            VtnCheckoutPaymentWidget selectedWidgetData) {
        if(nodePaymentMode == null)  {
            return;
        }

        if(selectedWidgetData == null)  {
            return;
        }

        // Only "braintree_payment" and "card_payment" re-render a gateway; any other type goes
        // straight to the reset below. A null type throws NullPointerException, as a switch on a
        // String does.
        switch (nodePaymentMode.getType()) {
            case "braintree_payment": {

                mVtnPaymentV3ViewManager.renderPaypalPaymentGateway(nodePaymentMode);

                mVtnPaymentV3ViewManager.updateLabels();
                mVtnPaymentV3ViewManager.toggleDisclaimerText(true);
                break;
            }
            case "card_payment": {

                // A card user with saved details gets the stored-card view, otherwise the Stripe
                // card form. In both cases the gift-card section is rendered next.
                if(selectedWidgetData.cardDetailsAvailableYN()) {
                    mVtnPaymentV3ViewManager.checkAndUpdateUserCard(nodePaymentMode);
                } else {
                    mVtnPaymentV3ViewManager.renderStripePaymentGateway(nodePaymentMode);
                }

                mVtnPaymentV3ViewManager.renderUserGiftCard(nodePaymentMode);

                mVtnPaymentV3ViewManager.updateLabels();
                mVtnPaymentV3ViewManager.toggleDisclaimerText(true);
                break;
            }
        }

        // Hidden for every mode type, including those the switch does not match.
        mVH.hld_btn_free_coupon_pay.setVisibility(View.GONE);

        mVH.mFormCouponVH.form_loader.setVisibility(View.GONE);
        mVH.mFormCouponVH.form_alert_message.setVisibility(View.GONE);
        // With the input emptied, a later triggerCouponApply fails validation until a new code is
        // typed.
        mVH.mFormCouponVH.input_coupon_code.setText("");
        mVH.mFormCouponVH.input_coupon_code.setEnabled(true);
        mVH.mFormCouponVH.btn_coupon.setVisibility(View.VISIBLE);
        mVH.mFormCouponVH.label_coupon_status.setVisibility(View.GONE);
        mVH.mFormCouponVH.btn_remove_coupon.setVisibility(View.GONE);

        mVH.frame_payment_summary.setVisibility(View.GONE);
        mVH.frame_upgrade_plan_summary.setVisibility(View.GONE);

        setFormFieldsEnabledState(true);
        renderGiftCardWhenCouponClear();
    }

}
