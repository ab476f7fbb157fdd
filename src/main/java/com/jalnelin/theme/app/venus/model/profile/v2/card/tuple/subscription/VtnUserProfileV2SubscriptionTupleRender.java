/*
 * Binds a profile card that lists the user's active subscriptions and offers upgrade, reactivate,
 * cancel and redeem actions. renderCardView caches the card's child views in a holder stored on
 * the view tag. It copies the profile object's user data and widget into fields, sets the title,
 * empty state and upgrade button, then calls renderSubscriptionList to inflate one row per active
 * service into the grid. Taps either open one of two modal dialogs built from VtnNodePopup data or
 * go to abstract hooks, so a subclass decides what upgrading, cancelling, redeeming and
 * reactivating do. The listeners read the shared fields when tapped, so they act on whatever
 * object was bound last.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.subscription;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveServices;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;

import java.util.List;
import java.util.Map;

/**
 * Builds views and routes taps; the abstract hooks declared below receive every action, so a
 * concrete subclass must implement them.
 */
public abstract class VtnUserProfileV2SubscriptionTupleRender
                                    extends VtnBaseTupleRender {

    /**
     * Holder of the card view bound most recently; replaced on each renderCardView call and
     * checked for null before the list or a redeem dialog is built.
     */
    private VtnUserProfileV2SubscriptionTupleVH mVH;
    /**
     * User data of the last bound object; when null, hasSubscriptions returns false and
     * renderSubscriptionList returns early.
     */
    private VtnUserData mVtnUserData;

    /**
     * Reactivation popup chosen by renderReactivateSubscriptionPopup; kept between calls and
     * passed to onVtnTupleReactivateSubscription by that dialog's primary button.
     */
    private VtnNodePopup mVtnNodePopup;
    private VtnBaseProfileObject mVtnBaseProfileObject;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    /**
     * Popup of the redeem row tapped last; the redeem dialog's primary button passes this field,
     * not the dialog's own argument, to onVtnTupleRedeemConfirmation.
     */
    private VtnNodePopup redeemConfirmationPopup;
    private Handler mHandler = new Handler();

    public VtnUserProfileV2SubscriptionTupleRender(Context context) {
        super(context);
    }

    /**
     * Forwards the upgrade tap to the subclass through OnVtnTupleCardClicked.
     */
    @Override
    protected void fireOnVtnTupleCardClicked(View view, Object vtnCardObject, Map<String,String> params) {
        OnVtnTupleCardClicked(view, vtnCardObject, params);
    }

    /**
     * Does nothing unless cardObj is a VtnProfileObjectSubscriptions; the fields set here are the
     * ones every later tap on this card reads.
     */
    public void renderCardView(final View mCardView, Object cardObj) {
        if(cardObj instanceof VtnProfileObjectSubscriptions) {
            mVtnBaseProfileObject = (VtnBaseProfileObject) cardObj;
            mVtnUserData = mVtnBaseProfileObject.getVtnUserData();
            mVtnUserProfileWidget = mVtnBaseProfileObject.getVtnUserProfileWidget();
            // Reset first, so a tag of another type leads to a fresh holder instead of the holder
            // of the previously bound card.
            mVH = null;
            if(mCardView.getTag() instanceof VtnUserProfileV2SubscriptionTupleVH) {
                mVH = (VtnUserProfileV2SubscriptionTupleVH) mCardView.getTag();
            }
            // First bind of this view: each child is looked up once and the holder is stored as
            // the tag, so a reused view skips the lookups.
            if(mVH == null) {
                mVH = new VtnUserProfileV2SubscriptionTupleVH();

                mVH.hld_section_title = mCardView.findViewById(R.id.hld_section_title);
                mVH.label_section_title = (TextView) mCardView.findViewById(R.id.label_section_title);

                mVH.hld_empty_subscriptions = mCardView.findViewById(R.id.hld_empty_subscriptions);
                mVH.hld_active_subscriptions = mCardView.findViewById(R.id.hld_active_subscriptions);
                mVH.empty_subscriptions = (TextView) mCardView.findViewById(R.id.empty_subscriptions);
                mVH.vtn_grid_layout = (GridLayout) mCardView.findViewById(R.id.vtn_grid_layout);

                mVH.hld_action_upgrade = mCardView.findViewById(R.id.hld_action_upgrade);
                mVH.action_upgrade = (TextView) mCardView.findViewById(R.id.action_upgrade);

                mVH.hld_subscription_tuple_loader = mCardView.findViewById(R.id.hld_subscription_tuple_loader);
                mCardView.setTag(mVH);
            }

            mVH.label_section_title.setText(VtnUtils.formatHTML(mVtnBaseProfileObject.getVtnUserProfileWidget().labels().subscriptions));
            // Exactly one of the active list and the empty message is shown, both decided by
            // hasSubscriptions.
            mVH.hld_active_subscriptions.setVisibility(hasSubscriptions() ?  View.VISIBLE:View.GONE);
            mVH.hld_empty_subscriptions.setVisibility(!hasSubscriptions() ?  View.VISIBLE:View.GONE);
            mVH.hld_action_upgrade.setVisibility(!mVtnUserProfileWidget.canShowUpgradeButtonYN()? View.GONE:View.VISIBLE);
            mVH.empty_subscriptions.setText(R.string.vstr_no_active_subscriptions);
            // Read once per bind and captured by the listener, so both the label chosen below and
            // the tap action follow the flag as it was at bind time.
            final boolean isReactiveSubscriptionUser = mVtnUserProfileWidget.hasReactivateSubscription();
            if(isReactiveSubscriptionUser) {
                mVH.action_upgrade.setText(mVtnBaseProfileObject.getVtnUserProfileWidget().labels().reactivate_subscription);
            } else {
                mVH.action_upgrade.setText(mVtnBaseProfileObject.getVtnUserProfileWidget().labels().upgrade);
            }
            mVH.hld_action_upgrade.setOnClickListener(VtnUtils.getDummyOnClickListener());
            // The inner listener returns false after acting; reactivating users get the popup,
            // others are sent to the upgrade URL.
            mVH.hld_action_upgrade.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (isReactiveSubscriptionUser) {
                        renderReactivateSubscriptionPopup(mVtnBaseProfileObject);
                    } else {
                        // Passes the upgrade URL node together with that node's own URL params to
                        // the subclass.
                        fireOnVtnTupleCardClicked(mCardView, mVtnUserProfileWidget.getUpgradeUrl(), mVtnUserProfileWidget.getUpgradeUrl().getUrlParams());
                    }
                    return false;
                }
            }));

            // Runs last because it reads mVH and mVtnUserData, which are only set earlier in this
            // method.
            renderSubscriptionList();
        }
    }

    /**
     * True only when user data exists and its active services list has at least one entry.
     */
    private boolean hasSubscriptions() {
        if(mVtnUserData == null) {
            return false;
        }

        if(mVtnUserData.getUserActiveServices().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the grid from scratch: removes old rows, then inflates one row per active service
     * in list order. Returns early when there is no holder or no user data, which leaves any
     * earlier rows in place.
     */
    private void renderSubscriptionList() {
        if(mVH == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }
        // Clearing first keeps a rebind from stacking a second copy of every row.
        mVH.vtn_grid_layout.removeAllViews();
        final List<VtnUserActiveServices> activeServiceList = mVtnUserData.getUserActiveServices();
        if(activeServiceList != null) {
            for (int i = 0; i < activeServiceList.size(); i++) {
                if (mVH.vtn_grid_layout.getChildAt(i) == null) {
                    // Inflated with the grid as parent for layout params but not attached; it is
                    // added to the grid at the end of the pass.
                    final View lineItemView = LayoutInflater.from(mContext).inflate(R.layout.vtn_user_profile_line_item_subscription_l2, mVH.vtn_grid_layout, false);

                    View hld_plan_name = lineItemView.findViewById(R.id.hld_plan_name);
                    TextView plan_name = (TextView) lineItemView.findViewById(R.id.plan_name);

                    View hld_plan_duration = lineItemView.findViewById(R.id.hld_plan_duration);
                    TextView plan_duration = (TextView) lineItemView.findViewById(R.id.plan_duration);

                    View hld_action_cancel = lineItemView.findViewById(R.id.hld_action_cancel);
                    TextView action_cancel = (TextView) lineItemView.findViewById(R.id.action_cancel);

                    View hld_action_redeem_offer = lineItemView.findViewById(R.id.hld_action_redeem_offer);
                    TextView action_redeem_offer = (TextView) lineItemView.findViewById(R.id.action_redeem_offer);

                    plan_name.setText(getSubscriptionPlanNameStr(activeServiceList.get(i)));
                    plan_duration.setText(getSubscriptionLineItemStr(activeServiceList.get(i)));

                    boolean isStripePartner = activeServiceList.get(i).isStripePartner();
                    boolean isRecurringActive = activeServiceList.get(i).isRecurringActive();
                    // Cancel shows only when the service is both a Stripe partner and
                    // recurring-active; for example isStripePartner true with isRecurringActive
                    // false hides it.
                    hld_action_cancel.setVisibility(isStripePartner && isRecurringActive ? View.VISIBLE : View.GONE);
                    // Non-recurring services get the cancel-request text, start-aligned and not
                    // clickable; recurring ones get the cancel label, end-aligned, focusable and
                    // clickable.
                    if (!isRecurringActive) {
                        action_cancel.setText(VtnUtils.formatHTML(mVtnBaseProfileObject.getVtnUserProfileWidget().labels().cancel_request_text));
                        action_cancel.setFocusable(false);
                        action_cancel.setGravity(Gravity.START);
                        action_cancel.setFocusableInTouchMode(false);
                        action_cancel.setClickable(false);
                    } else {
                        action_cancel.setText(VtnUtils.formatHTML(mVtnBaseProfileObject.getVtnUserProfileWidget().labels().cancel));
                        action_cancel.setFocusable(true);
                        action_cancel.setGravity(Gravity.END);
                        action_cancel.setFocusableInTouchMode(true);
                        action_cancel.setClickable(true);
                    }
                    action_cancel.setOnClickListener(VtnUtils.getDummyOnClickListener());
                    // Copy of the loop index, because the anonymous listeners can only capture a
                    // final or effectively final local.
                    final int index = i;
                    action_cancel.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            // Services that allow the cancel popup go to the V2 hook with their
                            // cancel node; the others pass the raw cancel URL and subscription id
                            // to the older hook.
                            if (activeServiceList.get(index).canShowSubscriptionCancelPopupYN()) {
                                OnVtnTupleCancelCardClickedV2(activeServiceList.get(index).cancelSubscription());
                            } else {
                                String cancelUrl = activeServiceList.get(index).getCancelSubscriptionURL();
                                String subscriptionId = activeServiceList.get(index).getSubscriptionId();
                                OnVtnTupleCancelCardClicked(cancelUrl, subscriptionId);
                            }
                            return false;
                        }
                    }));

                    // The redeem offer action shows only when the service carries a redeem
                    // confirmation popup; its label and listener are set either way.
                    boolean hasRedeemConfirmation = activeServiceList.get(i).hasRedeemConfirmation();
                    hld_action_redeem_offer.setVisibility(hasRedeemConfirmation ? View.VISIBLE : View.GONE);
                    action_redeem_offer.setText(VtnUtils.formatHTML(mVtnBaseProfileObject.getVtnUserProfileWidget().labels().redeem_offer));
                    action_redeem_offer.setOnClickListener(VtnUtils.getDummyOnClickListener());
                    action_redeem_offer.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // The popup is stored in the field before the dialog is shown, because
                            // the dialog's primary button reads the field.
                            redeemConfirmationPopup = activeServiceList.get(index).getRedeemConfirmation();
                            renderRedeemConfirmationPopup(redeemConfirmationPopup);
                            return false;
                        }
                    }));
                    mVH.vtn_grid_layout.addView(lineItemView);
                }
            }
        }
    }

    /**
     * Builds and shows a modal redeem dialog from the popup node. Shows nothing when the holder,
     * context, widget or popup is missing.
     */
    private void renderRedeemConfirmationPopup(final VtnNodePopup alert) {

        if(mVH == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnUserProfileWidget == null) {
            return;
        }

        if (alert == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Inflated without a parent, since the dialog supplies the window the view is placed in.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_subscription_cancel_offer_popup, null, false);
        TextView section_title = (TextView) view.findViewById(R.id.section_title);
        View hld_btn_close = view.findViewById(R.id.hld_btn_close);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);
        TextView sub_line = (TextView) view.findViewById(R.id.sub_line);
        View hld_btn_action_primary = view.findViewById(R.id.hld_btn_action_primary);
        Button btn_action_primary = (Button) view.findViewById(R.id.btn_action_primary);
        View hld_btn_action_secondary = view.findViewById(R.id.hld_btn_action_secondary);
        Button btn_action_secondary = (Button) view.findViewById(R.id.btn_action_secondary);
        builder.setView(view);

        section_title.setText(VtnUtils.formatHTML(alert.getTitle()));

        // The title view is always hidden; the popup title goes into section_title instead.
        title.setVisibility(View.GONE);

        // Description and subline each show only when their text is non-empty; the text is set in
        // both cases.
        description.setVisibility(!VtnUtils.isEmptyStr(alert.getDescription()) ? View.VISIBLE : View.GONE);
        description.setText(VtnUtils.formatHTML(alert.getDescription()));

        sub_line.setVisibility(!VtnUtils.isEmptyStr(alert.getSubline()) ? View.VISIBLE : View.GONE);
        sub_line.setText(VtnUtils.formatHTML(alert.getSubline()));

        // Each button's visibility follows its meta canShow flag, while its label is set
        // regardless.
        hld_btn_action_primary.setVisibility(alert.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        btn_action_primary.setText(alert.getActionButtonPrimary().getLabel());
        hld_btn_action_secondary.setVisibility(alert.metaActionButtonSecondary().canShow() ? View.VISIBLE : View.GONE);
        btn_action_secondary.setText(alert.getActionButtonSecondary().getLabel());

        // The background drawable is applied to the created dialog's window before the dialog is
        // shown.
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);
        mAlertDialog.show();
        // Back presses and taps outside do not close this dialog. Only the close, primary or
        // secondary button dismisses it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        hld_btn_close.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Close and secondary only dismiss the dialog; the primary button also calls the subclass
        // hook.
        hld_btn_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAlertDialog.dismiss();
                return false;
            }
        });

        btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_primary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dismisses first, then hands the hook redeemConfirmationPopup, which was set to
                // this dialog's popup just before the dialog opened.
                mAlertDialog.dismiss();
                onVtnTupleRedeemConfirmation(redeemConfirmationPopup);
                return false;
            }
        });

        btn_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_secondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAlertDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Returns the plan name run through formatHTML, or an empty string when the service is null or
     * its plan name is empty.
     */
    private String getSubscriptionPlanNameStr(VtnUserActiveServices object) {
        String detailStr = "";

        if(object == null) {
            return detailStr;
        }

        String planName = object.getPlanName();
        if (!VtnUtils.isEmptyStr(planName)) {
            detailStr += VtnUtils.formatHTML(planName);
        }
        return detailStr;
    }

    /**
     * Returns the plan subline label run through formatHTMLRaw, or an empty string when the
     * service is null or the subline is empty.
     */
    private String getSubscriptionLineItemStr(VtnUserActiveServices object) {
        String detailStr = "";

        if(object == null) {
            return detailStr;
        }

        String val =  object.labels().plan_subline;
        if (!VtnUtils.isEmptyStr(val)) {
            detailStr += VtnUtils.formatHTMLRaw(val);
        }
        return detailStr;
    }

    /**
     * Called after the redeem dialog's primary button has dismissed it.
     */
    protected abstract void onVtnTupleRedeemConfirmation(VtnNodePopup alert);

    /**
     * Called with the chosen reactivation popup after that dialog's primary button has dismissed
     * it.
     */
    protected abstract void onVtnTupleReactivateSubscription(VtnNodePopup alert);

    /**
     * Picks the reactivation popup: the Stripe one when the widget flags Stripe and provides it,
     * else the PayPal one when Braintree is flagged and provided. If neither matches,
     * mVtnNodePopup keeps any value an earlier call stored, and only a null field stops the
     * dialog.
     */
    private void renderReactivateSubscriptionPopup(final VtnBaseProfileObject vtnBaseProfileObject) {
        if(mContext == null) {
            return;
        }
        if(vtnBaseProfileObject == null) {
            return;
        }
        if(vtnBaseProfileObject.getVtnUserProfileWidget() == null) {
            return;
        }
        if(vtnBaseProfileObject.getVtnUserProfileWidget().hasStripeOnReactivateSubscription()
                && vtnBaseProfileObject.getVtnUserProfileWidget().getReactivateSubscriptionPopupForStripe() != null) {
            mVtnNodePopup = vtnBaseProfileObject.getVtnUserProfileWidget().getReactivateSubscriptionPopupForStripe();
        } else if(vtnBaseProfileObject.getVtnUserProfileWidget().hasBraintreePaymentOnReactivateSubscription()
                && vtnBaseProfileObject.getVtnUserProfileWidget().getReactivateSubscriptionPopupForPaypal() != null) {
            mVtnNodePopup =  vtnBaseProfileObject.getVtnUserProfileWidget().getReactivateSubscriptionPopupForPaypal();
        }
        if(mVtnNodePopup == null) {
            return;
        }

        // Built the same way as the redeem dialog, but from the auto pop-up layout and the popup
        // held in mVtnNodePopup.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.vtn_auto_pop_up_alert_dialog, null, false);

        TextView section_title = (TextView) view.findViewById(R.id.section_title);
        View hld_btn_close = view.findViewById(R.id.hld_btn_close);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);
        TextView sub_line = (TextView) view.findViewById(R.id.sub_line);

        View hld_btn_action_primary = view.findViewById(R.id.hld_btn_action_primary);
        Button btn_action_primary = (Button) view.findViewById(R.id.btn_action_primary);

        View hld_btn_action_secondary = view.findViewById(R.id.hld_btn_action_secondary);
        Button btn_action_secondary = (Button) view.findViewById(R.id.btn_action_secondary);

        builder.setView(view);

        section_title.setText(VtnUtils.formatHTML(mVtnNodePopup.getTitle()));
        title.setVisibility(View.GONE);
        description.setVisibility(!VtnUtils.isEmptyStr(mVtnNodePopup.getDescription()) ? View.VISIBLE : View.GONE);
        description.setText(VtnUtils.formatHTML(mVtnNodePopup.getDescription()));
        sub_line.setVisibility(!VtnUtils.isEmptyStr(mVtnNodePopup.getSubline()) ? View.VISIBLE : View.GONE);
        sub_line.setText(VtnUtils.formatHTML(mVtnNodePopup.getSubline()));
        hld_btn_action_primary.setVisibility(mVtnNodePopup.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        btn_action_primary.setText(mVtnNodePopup.getActionButtonPrimary().getLabel());
        hld_btn_action_secondary.setVisibility(mVtnNodePopup.metaActionButtonSecondary().canShow() ? View.VISIBLE : View.GONE);
        btn_action_secondary.setText(mVtnNodePopup.getActionButtonSecondary().getLabel());

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        hld_btn_close.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_btn_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAlertDialog.dismiss();
                return false;
            }
        });

        btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_primary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAlertDialog.dismiss();
                // Passes the popup chosen above to the subclass after dismissing.
                onVtnTupleReactivateSubscription(mVtnNodePopup);
                return false;
            }
        });

        btn_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_secondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAlertDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Cancel hook for services whose cancel popup may be shown; receives the node returned by
     * cancelSubscription().
     */
    public abstract void OnVtnTupleCancelCardClickedV2(VtnNodeUrl nodeUrl);

    /**
     * Cancel hook for the other services, given the cancel URL and the subscription id.
     */
    public abstract void OnVtnTupleCancelCardClicked(String cancelSubscriptionURL, String subscriptionId);

    /**
     * Receives the upgrade URL node and its params through fireOnVtnTupleCardClicked.
     */
    public abstract void OnVtnTupleCardClicked(View view, Object obj, Map<String, String> params);
}
