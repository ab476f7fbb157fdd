/*
 * Turns a checkout payment widget and its plans into views of a payment fragment's holder: a
 * header, one card per plan of a payment mode, a card for the active plan, plan benefits and
 * conditions, one row per payment mode, a loader and consent text. The grid-based methods clear
 * their grid before inflating rows, so calling them again replaces rows instead of appending.
 * Touches on a plan's purchase button or a payment-mode row go to two abstract hooks that
 * subclasses implement; a mode touch first records that mode as active. Several methods return
 * early when the context, holder or input is null.
 */
package com.jalnelin.theme.app.venus.model.payment.page.v4.fragment;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.payment.mode.VtnNodePaymentMode;
import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.widget.data.payment.VtnCheckoutPaymentWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.vh.VtnPaymentFragmentV4VH;

import java.util.List;

/**
 * Subclasses supply the two selection hooks; this class only builds and wires views from the
 * context, holder and checkout widget given to the constructor.
 */
abstract class VtnPaymentV4ViewManager {

    private Context mContext;
    private VtnPaymentFragmentV4VH mVH;
    private VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget;
    /**
     * Payment mode of the row last touched; written only by the row's touch callback, just before
     * onPaymentModeSelected runs.
     */
    private VtnNodePaymentMode mActivePaymentMode;

    /**
     * Stores the three references without checking them; nulls are handled later by the early
     * returns in several methods, not rejected here.
     */
    public VtnPaymentV4ViewManager(Context context, VtnPaymentFragmentV4VH mVH, VtnCheckoutPaymentWidget mVtnCheckoutPaymentWidget) {
        this.mContext = context;
        this.mVH = mVH;
        this.mVtnCheckoutPaymentWidget = mVtnCheckoutPaymentWidget;
    }

    /**
     * Does nothing if the context, holder or checkout widget is null; the label is passed through
     * VtnUtils.formatHTML.
     */
    public void setHeader(String label) {
        if(this.mContext == null) {
            return;
        }
        if(this.mVH == null) {
            return;
        }
        if(this.mVtnCheckoutPaymentWidget == null) {
            return;
        }
        mVH.label_header_text.setText(VtnUtils.formatHTML(label));
    }

    /**
     * Clears plan_grid_layout and inflates one card per plan of the mode, in list order. Because
     * the grid was just emptied and at most ii children exist before pass ii, the getChildAt check
     * never finds a child, so every non-null plan gets a card; a null plan list leaves the grid
     * empty.
     */
    public void renderPlanList(VtnNodePaymentMode paymentMode) {
        if(this.mContext == null) {
            return;
        }
        if(this.mVH == null) {
            return;
        }
        if(paymentMode == null) {
            return;
        }
        mVH.plan_grid_layout.removeAllViews();

        final List<VtnNodePlan> planlist = paymentMode.getPlans();
        View lineItemView;
        if(planlist != null) {
            for (int ii = 0; ii < planlist.size(); ii++) {
                if (mVH.plan_grid_layout.getChildAt(ii) == null) {
                    lineItemView = getPlanLineItemView(planlist.get(ii));
                    if (lineItemView != null) {
                        mVH.plan_grid_layout.addView(lineItemView);
                    }
                }
            }
        }
    }

    /**
     * Inflates the card layout against the grid without attaching it, so the caller adds it; a
     * null plan returns null, which the caller skips. The purchase button's holder is hidden for
     * plans the user already bought.
     */
    private View getPlanLineItemView(VtnNodePlan mVtnNodePlan) {
        if(mVtnNodePlan == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View view = inflater.inflate(R.layout.vtn_payment_v4_line_item_plan_card, mVH.plan_grid_layout , false);

        View hld_card_content = view.findViewById(R.id.hld_card_content);

        View hld_plan_name = view.findViewById(R.id.hld_plan_name);
        TextView label_plan_name = view.findViewById(R.id.plan_name);

        View hld_plan_pricing = view.findViewById(R.id.hld_plan_pricing);
        TextView label_plan_pricing = view.findViewById(R.id.plan_pricing);

        View hld_plan_duration = view.findViewById(R.id.hld_plan_duration);
        TextView label_plan_duration = view.findViewById(R.id.plan_duration);

        View hld_plan_description = view.findViewById(R.id.hld_plan_description);
        TextView label_plan_description = view.findViewById(R.id.plan_description);

        View hld_btn_action_primary = view.findViewById(R.id.hld_btn_action_primary);
        Button btn_action_primary = view.findViewById(R.id.btn_action_primary);

        label_plan_name.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanName()));
        // The price reads as currency id, a space, then actual price, e.g. currency id USD and
        // price 9.99 give USD 9.99.
        label_plan_pricing.setText(
                VtnUtils.formatHTML(mVtnNodePlan.getPlanCurrencyId() + " " + mVtnNodePlan.getPlanActualPrice()));
        label_plan_duration.setText(VtnUtils.formatHTML(mVtnNodePlan.getPlanDurationText()));

        String planTrailPeriodText = mVtnNodePlan.getPlanTrailPeriodText();
        label_plan_description.setText(VtnUtils.formatHTMLRaw(planTrailPeriodText));
        // The trial-period holder shows only for non-empty text, so an empty trial text hides it;
        // this text uses formatHTMLRaw while the other fields use formatHTML.
        hld_plan_description.setVisibility(
                !(VtnUtils.isEmptyStr(planTrailPeriodText) ? true : false) ?
                        View.VISIBLE : View.GONE
        );

        hld_btn_action_primary.setVisibility(
                mVtnNodePlan.isUserPurchased() ? View.GONE : View.VISIBLE
        );
        btn_action_primary.setText(VtnUtils.formatHTML(mVtnNodePlan.getPurchaseButtonLabel()));
        // Selection is driven by the touch listener below, wrapped by VtnUtils.getTouchUpListener;
        // its inner callback passes this plan's id and plan to onActivePlanSelected and always
        // returns false.
        btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)  {
                onActivePlanSelected(mVtnNodePlan.getPlanId(), mVtnNodePlan);
                return false;
            }
        }));
        return view;
    }

    /**
     * Fills the card that active_plan_card_view_stub inflates, with the purchase button hidden and
     * the same name, price, duration and trial-text rules as the plan list. A ViewStub inflates
     * only once and then leaves the hierarchy, so this expects one call per holder; a second call
     * would fail.
     */
    public void renderActivePlanCard(VtnNodePlan activePlan){
        if(this.mContext == null) {
            return;
        }
        if(this.mVH == null) {
            return;
        }

        if(activePlan == null) {
            return;
        }
        mVH.active_plan_card_view_stub.setLayoutResource(R.layout.vtn_payment_v4_line_item_plan_card);
        View view = mVH.active_plan_card_view_stub.inflate();


        View hld_card_content = view.findViewById(R.id.hld_card_content);

        View hld_plan_name = view.findViewById(R.id.hld_plan_name);
        TextView label_plan_name = view.findViewById(R.id.plan_name);

        View hld_plan_pricing = view.findViewById(R.id.hld_plan_pricing);
        TextView label_plan_pricing = view.findViewById(R.id.plan_pricing);

        View hld_plan_duration = view.findViewById(R.id.hld_plan_duration);
        TextView label_plan_duration = view.findViewById(R.id.plan_duration);

        View hld_plan_description = view.findViewById(R.id.hld_plan_description);
        TextView label_plan_description = view.findViewById(R.id.plan_description);

        View hld_btn_action_primary = view.findViewById(R.id.hld_btn_action_primary);
        Button btn_action_primary = view.findViewById(R.id.btn_action_primary);

        hld_btn_action_primary.setVisibility(View.GONE);

        // The empty-string prefix turns a null plan name into the text null before logging.
        VtnLog.debug("" + activePlan.getPlanName());

        label_plan_name.setText(VtnUtils.formatHTML(activePlan.getPlanName()));
        label_plan_pricing.setText(
                VtnUtils.formatHTML(activePlan.getPlanCurrencyId() + " " + activePlan.getPlanActualPrice()));
        label_plan_duration.setText(VtnUtils.formatHTML(activePlan.getPlanDurationText()));

        String planTrailPeriodText = activePlan.getPlanTrailPeriodText();
        label_plan_description.setText(VtnUtils.formatHTMLRaw(planTrailPeriodText));
        hld_plan_description.setVisibility(
                !(VtnUtils.isEmptyStr(planTrailPeriodText) ? true : false) ?
                        View.VISIBLE : View.GONE
        );
    }

    /**
     * Shows hld_plan_benefits and rebuilds benefits_gridlayout with one row per benefit. A null or
     * empty benefits list returns before touching the holder, so its visibility stays as it was;
     * as in renderPlanList, the cleared grid means every non-null entry gets a row.
     */
    public void renderPlanBenefits(VtnNodePlan mVtnNodePlan) {
        if(this.mContext == null) {
            return;
        }
        if(this.mVH == null) {
            return;
        }
        if(mVtnNodePlan == null) {
            return;
        }
        if(mVtnNodePlan.getPlanBenefitsList() == null) {
            return;
        }
        if(mVtnNodePlan.getPlanBenefitsList().size() <= 0) {
            return;
        }

        mVH.hld_plan_benefits.setVisibility(View.VISIBLE);
        mVH.benefits_gridlayout.removeAllViews();

        final List<VtnNodeDataPropertyValue> benefition_list = mVtnNodePlan.getPlanBenefitsList();
        View li;
        if(benefition_list != null) {
            for (int ii = 0; ii < benefition_list.size(); ii++) {
                if (mVH.benefits_gridlayout.getChildAt(ii) == null) {
                    li = getPlanBenefitsLineItemView(benefition_list.get(ii));
                    if (li != null) {
                        mVH.benefits_gridlayout.addView(li);
                    }
                }
            }
        }
    }

    /**
     * Inflates a benefit row without attaching it, with a bullet character as separator and the
     * value's formatted text as body; a null value yields null and no row.
     */
    private View getPlanBenefitsLineItemView(final VtnNodeDataPropertyValue mVtnNodeDataPropertyValue){
        if(mVtnNodeDataPropertyValue == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View view = inflater.inflate(R.layout.vtn_payment_v4_line_item_plan_benefits, mVH.benefits_gridlayout , false);

        View hld_benefits = view.findViewById(R.id.hld_benefits);
        TextView label_benefits = view.findViewById(R.id.benefits);

        TextView label_separator = view.findViewById(R.id.separator);

        String benefits = mVtnNodeDataPropertyValue.getFormattedText();

        label_separator.setText(VtnUtils.formatHTML("\u2022"));
        label_benefits.setText(VtnUtils.formatHTML(benefits));

        return view;
    }

    /**
     * Shows hld_plan_conditions only when the plan's additional info has non-empty formatted text,
     * and sets that text either way; a null plan leaves both untouched.
     */
    public void renderPlanConditions(VtnNodePlan mVtnNodePlan) {
        if(mVtnNodePlan == null) {
            return;
        }

        String conditions = mVtnNodePlan.getPlanAdditionalInfo().getFormattedText();
        mVH.hld_plan_conditions.setVisibility(
                !(VtnUtils.isEmptyStr(conditions) ? true : false) ?
                        View.VISIBLE : View.GONE
        );
        mVH.plan_conditions_text.setText(VtnUtils.formatHTML(conditions));
    }

    /**
     * Needs a non-empty plan id and a checkout widget reporting a non-empty list of payment modes;
     * otherwise the payment frame is left as it was. It then shows hld_frame_payment_method,
     * clears payment_gridlayout and adds one row per mode, casting each entry to
     * VtnNodePaymentMode and passing the plan id on to its touch callback.
     */
    public void renderPaymentMethods(final String mActivePlanId) {
        if(this.mContext == null) {
            return;
        }
        if(this.mVH == null) {
            return;
        }
        if(VtnUtils.isEmptyStr(mActivePlanId)) {
            return;
        }
        if(this.mVtnCheckoutPaymentWidget == null) {
            return;
        }
        if(!this.mVtnCheckoutPaymentWidget.hasPaymentModes()) {
            return;
        }
        if(this.mVtnCheckoutPaymentWidget.getPaymentModes() == null) {
            return;
        }
        if(this.mVtnCheckoutPaymentWidget.getPaymentModes().size() == 0) {
            return;
        }

        if(this.mVtnCheckoutPaymentWidget.getPaymentModes().size() > 0) {
            mVH.hld_frame_payment_method.setVisibility(View.VISIBLE);

            mVH.payment_gridlayout.removeAllViews();

            View payment_mode_view;
            for(int ii = 0;ii < this.mVtnCheckoutPaymentWidget.getPaymentModes().size();ii++) {
                if (mVH.payment_gridlayout.getChildAt(ii) == null) {
                    final VtnNodePaymentMode vtnNodePaymentMode = (VtnNodePaymentMode) this.mVtnCheckoutPaymentWidget.getPaymentModes().get(ii);
                    payment_mode_view = getPaymentMethodsLineItemView(vtnNodePaymentMode, ii, mActivePlanId);
                    if (payment_mode_view != null) {
                        mVH.payment_gridlayout.addView(payment_mode_view);
                    }
                }
            }
        }
    }

    /**
     * Inflates a mode row labelled with the mode's button_text; touching its holder stores the
     * mode in mActivePaymentMode, then calls onPaymentModeSelected with the plan id captured from
     * renderPaymentMethods. A null mode returns null.
     */
    private View getPaymentMethodsLineItemView(final VtnNodePaymentMode vtnNodePaymentMode, final int sno, final String mActivePlanId){

        if(vtnNodePaymentMode == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        final View view = inflater.inflate(R.layout.vtn_payment_v4_line_item_payment_mode, mVH.payment_gridlayout , false);

        View hld_payment_mode = view.findViewById(R.id.hld_payment_mode);
        TextView label_payment_mode = view.findViewById(R.id.label_payment_mode);
        label_payment_mode.setText(VtnUtils.formatHTML(vtnNodePaymentMode.labels().button_text));

        hld_payment_mode.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_payment_mode.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)  {
                if(vtnNodePaymentMode != null) {
                    mActivePaymentMode = vtnNodePaymentMode;
                    onPaymentModeSelected(mActivePlanId, mActivePaymentMode);
                }
                return false;
            }
        }));
        return view;
    }

    /**
     * Expects a non-null holder; true shows hld_loader, false sets it to GONE so it takes no
     * layout space.
     */
    public void toggleLoaderVisibility(boolean isVisible) {
        mVH.hld_loader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the consent text: the widget's disclaimer by default, replaced by the mode's custom
     * terms only when the mode allows them and they are non-empty. E.g. disclaimer A and terms B
     * give B when canShowCustomTermsTextYN is true, and A when it is false or B is empty; a null
     * mode keeps A.
     */
    public void updateConsentText(VtnNodePaymentMode vtnNodePaymentMode){

        // LinkMovementMethod lets the URL spans from formatHTMLURLSpan respond to taps.
        mVH.consent_text.setMovementMethod(LinkMovementMethod.getInstance());

        String disclaimer_text = this.mVtnCheckoutPaymentWidget.getDisclaimerText();
        if(vtnNodePaymentMode != null) {
            if (
                    vtnNodePaymentMode.canShowCustomTermsTextYN() &&
                            !VtnUtils.isEmptyStr(vtnNodePaymentMode.getCustomTermsText())
            ) {
                disclaimer_text = vtnNodePaymentMode.getCustomTermsText();
            }
        }

        // The block is hidden for empty text, but the text is still set below.
        mVH.hld_frame_consent_block.setVisibility(
                VtnUtils.isEmptyStr(disclaimer_text) ? View.GONE : View.VISIBLE
        );
        mVH.consent_text.setText(VtnUtils.formatHTMLURLSpan(disclaimer_text));
    }

    /**
     * Called from a plan card's purchase-button touch with that plan's id and plan.
     */
    abstract protected void onActivePlanSelected(final String planId, final VtnNodePlan activePlan);
    /**
     * Called from a payment-mode row's touch with the plan id given to renderPaymentMethods and
     * the touched mode.
     */
    abstract protected void onPaymentModeSelected(final String planId, final VtnNodePaymentMode paymentMode);
}
