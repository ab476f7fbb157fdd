/*
 * Renders the billing section of a user profile: saved credit cards, PayPal payment details, an
 * empty-state message and three action buttons. The subclass supplies the button handling through
 * the abstract fire methods. renderCardView stores the tuple's user data, widget and view holder
 * in fields, and the private helpers then read those fields to set visibility and to fill two
 * grids with one inflated row per entry. The fields are overwritten on every call, so the helpers
 * reflect the card rendered last and must run after renderCardView has set them.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserPaypalPaymentDetails;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;

import java.util.List;
import java.util.Map;

abstract public class VtnUserProfileV2BillingTupleRender extends VtnBaseTupleRender {

    /**
     * Each of these is called from a touch listener wired in renderCardView, with the card view,
     * the billing tuple and null params.
     */
    abstract public void fireOnVtnChangeCardBtnClicked(View card_view, Object tuple_object, Map<String, String> params);
    abstract public void fireOnVtnPaypalPaymentModeBtnClicked(View card_view, Object tuple_object, Map<String, String> params);
    abstract public void fireOnVtnUpdatePaymentBtnClicked(View card_view, Object tuple_object, Map<String, String> params);

    /**
     * Each renderCardView call sets these and the helper methods read them, so they hold the state
     * of the card rendered last.
     */
    private VtnUserProfileV2BillingTupleVH mVH = null;
    private VtnUserProfileWidget mVtnUserProfileWidget = null;
    private VtnUserData mVtnUserData = null;

    public VtnUserProfileV2BillingTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View card_view, Object tuple_object) {

            VtnProfileObjectBilling mVtnProfileObjectBilling;
            // A non-billing object returns before any field is assigned, so the fields keep the
            // previous card's values.
            if (tuple_object instanceof VtnProfileObjectBilling) {
                mVtnProfileObjectBilling = (VtnProfileObjectBilling) tuple_object;
                mVtnUserData = mVtnProfileObjectBilling.getVtnUserData();
                mVtnUserProfileWidget = mVtnProfileObjectBilling.getVtnUserProfileWidget();
            } else {
                return;
            }

            mVH = null;
            // The tag caches the holder, so the view lookups run only on a card view's first
            // render.
            if (card_view.getTag() instanceof VtnUserProfileV2BillingTupleVH) {
                mVH = (VtnUserProfileV2BillingTupleVH) card_view.getTag();
            }
            if (mVH == null) {
                mVH = new VtnUserProfileV2BillingTupleVH();
                mVH.hld_section_title = card_view.findViewById(R.id.hld_section_title);
                mVH.label_section_title = (TextView) card_view.findViewById(R.id.label_section_title);
                mVH.empty_card = (TextView) card_view.findViewById(R.id.empty_card);
                mVH.hld_empty_card = card_view.findViewById(R.id.hld_empty_card);
                mVH.hld_active_card = (ViewGroup) card_view.findViewById(R.id.hld_active_card);

                mVH.hld_action_change_card = card_view.findViewById(R.id.hld_action_change_card);
                mVH.action_change_card = (TextView) card_view.findViewById(R.id.action_change_card);

                mVH.mGridLayout = (GridLayout) card_view.findViewById(R.id.vtn_grid_layout);
                mVH.mGridLayoutPaypalPayment = (GridLayout) card_view.findViewById(R.id.vtn_grid_layout_paypal_payment);

                mVH.hld_action_update_paypal_payment = card_view.findViewById(R.id.hld_action_update_paypal_payment);
                mVH.action_update_paypal_payment = (TextView) card_view.findViewById(R.id.action_update_paypal_payment);

                mVH.hld_action_update_payment_method = card_view.findViewById(R.id.hld_action_update_payment_method);
                mVH.action_update_payment_method = (TextView) card_view.findViewById(R.id.action_update_payment_method);

                card_view.setTag(mVH);
            }

            // The two active flags need both saved data and the matching provider on the widget,
            // while the empty flag looks only at the data. Example: one saved card, no PayPal
            // entry and hasStripe false give card-active false, PayPal-active false and empty
            // false, so the card list shows but the change-card button stays hidden.
            boolean mIsBillingCardActive = (hasUserCard() && mVtnUserProfileWidget.hasStripe());
            boolean mIsBillingPaypalActive = (hasUserPaypalPaymentDetails() && mVtnUserProfileWidget.hasBraintreePayment());
            boolean mIsEmptyBillingInfo = ((hasUserCard() || hasUserPaypalPaymentDetails())?false:true);

            mVH.label_section_title.setText(VtnUtils.formatHTML(mVtnProfileObjectBilling.getVtnUserProfileWidget().labels().billing_details));
            // The card list holder follows hasUserCard alone, so saved cards stay visible even
            // when Stripe is off.
            mVH.hld_active_card.setVisibility((hasUserCard())?View.VISIBLE:View.GONE);

            mVH.hld_action_change_card.setVisibility((mIsBillingCardActive)?View.VISIBLE:View.GONE);
            mVH.action_change_card.setVisibility((mIsBillingCardActive)?View.VISIBLE:View.GONE);
            mVH.action_change_card.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangeCard().labels().button_text));

            mVH.hld_empty_card.setVisibility((mIsEmptyBillingInfo)?View.VISIBLE:View.GONE);
            // The empty-state text always comes from a string resource, not from the widget
            // labels.
            mVH.empty_card.setText(R.string.vstr_no_active_card);

            mVH.hld_action_update_paypal_payment.setVisibility((mIsBillingPaypalActive)?View.VISIBLE:View.GONE);
            mVH.action_update_paypal_payment.setVisibility((mIsBillingPaypalActive)?View.VISIBLE:View.GONE);
            mVH.action_update_paypal_payment.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangeCard().labels().update_paypal_payment));

            // This button's visibility depends only on the widget flag, not on any saved payment
            // data.
            mVH.hld_action_update_payment_method.setVisibility((mVtnUserProfileWidget.canShowChangeToCreditCardYN())?View.VISIBLE:View.GONE);
            mVH.action_update_payment_method.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangePaymentMethod().labels().change_to_credit_card));

            // Rows are rebuilt after the visibility is set, and both helpers rely on mVH and
            // mVtnUserData assigned above.
            renderBillingCardList();
            renderBillingPaypalPayments();

            mVH.hld_action_change_card.setOnClickListener(VtnUtils.getDummyOnClickListener());
            // The click listener set first makes the holder clickable in Android, so it keeps
            // receiving touch events. The touch listener itself is wrapped by
            // VtnUtils.getTouchUpListener.
            mVH.hld_action_change_card.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    fireOnVtnChangeCardBtnClicked(card_view, tuple_object, null);
                    return false;
                }
            }));

            mVH.hld_action_update_paypal_payment.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_action_update_paypal_payment.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    fireOnVtnPaypalPaymentModeBtnClicked(card_view, tuple_object, null);
                    return false;
                }
            }));

            // Unlike the other two actions, handling here is attached to the label text view, not
            // to its holder hld_action_update_payment_method.
            mVH.action_update_payment_method.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.action_update_payment_method.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    fireOnVtnUpdatePaymentBtnClicked(card_view, tuple_object, null);
                    return false;
                }
            }));
    }

    /**
     * Returns false when no user data has been stored; otherwise returns true when the card list
     * has at least one entry.
     */
    private boolean hasUserCard() {
        if(mVtnUserData == null) {
            return false;
        }
        return (mVtnUserData.getUserCardDetails().size() > 0)?true:false;
    }

    /**
     * Same rule as hasUserCard, applied to the PayPal payment list.
     */
    private boolean hasUserPaypalPaymentDetails() {
        if(mVtnUserData == null) {
            return false;
        }
        return (mVtnUserData.getUserPaypalPaymentDetails().size() > 0)?true:false;
    }

    /**
     * Clears the grid and then adds one row per card. After the clear, getChildAt(i) is null
     * whenever i is not below the current child count, so every non-null card gets a row even if
     * an earlier entry was skipped. Example: [A, null, B] adds A at i=0 and skips i=1; at i=2 the
     * grid holds one child, so B is added.
     */
    private void renderBillingCardList() {
        if(mVH == null) { return; }
        if(mVtnUserData == null) { return; }

        mVH.mGridLayout.removeAllViews();

        List<VtnUserCreditCard> mVtnUserCreditCardList = mVtnUserData.getUserCardDetails();
        if(mVtnUserCreditCardList == null) { return; }

        for(int i = 0; i < mVtnUserCreditCardList.size(); i++ ) {
            if(mVH.mGridLayout.getChildAt(i) == null) {
                View mLineItem = getUserCardLineItemView(mVtnUserCreditCardList.get(i));
                if(mLineItem != null) {
                    mVH.mGridLayout.addView(mLineItem);
                }
            }
        }
    }

    private View getUserCardLineItemView(VtnUserCreditCard mVtnUserCreditCard) {

        if (mVH == null) { return null; }
        if(mVtnUserCreditCard == null) {
            return null;
        }

        // Inflating against the grid with attachToRoot false gives the row layout params from the
        // grid and leaves the add to the caller.
        View line_item = LayoutInflater.from(mContext)
                            .inflate(R.layout.vtn_user_profile_l2_line_item_credit_card,
                                           mVH.mGridLayout, false);

        TextView vtn_card_number = (TextView) line_item.findViewById(R.id.card_number);
        TextView vtn_card_expiry_date = (TextView) line_item.findViewById(R.id.card_expiry_date);

        vtn_card_number.setText(mVtnUserCreditCard.getCardNumber());
        // Month and year are joined as returned, with a slash and a fixed English prefix, then
        // passed through formatHTML.
        vtn_card_expiry_date.setText(VtnUtils.formatHTML("Expiry Date: " + mVtnUserCreditCard.getCardExpiryMonth() + "/" + mVtnUserCreditCard.getCardExpiryYear()));

        return line_item;
    }

    /**
     * The same clear-then-add pass as renderBillingCardList, for PayPal entries in their own grid.
     */
    private void renderBillingPaypalPayments() {
        if(mVH == null) { return; }
        if(mVtnUserData == null) { return; }

        mVH.mGridLayoutPaypalPayment.removeAllViews();

        List<VtnUserPaypalPaymentDetails> mVtnUserPaypalPaymentDetailsList = mVtnUserData.getUserPaypalPaymentDetails();
        if(mVtnUserPaypalPaymentDetailsList == null) { return; }

        for(int i = 0; i < mVtnUserPaypalPaymentDetailsList.size(); i++ ) {
            if(mVH.mGridLayoutPaypalPayment.getChildAt(i) == null) {
                View mLineItem = getUserPaypalPaymentDetailsLineItemView(mVtnUserPaypalPaymentDetailsList.get(i));
                if(mLineItem != null) {
                    mVH.mGridLayoutPaypalPayment.addView(mLineItem);
                }
            }
        }
    }

    private View getUserPaypalPaymentDetailsLineItemView(VtnUserPaypalPaymentDetails mVtnUserPaypalPaymentDetails) {
        if (mVH == null) { return null; }
        if(mVtnUserPaypalPaymentDetails == null) { return null; }

        View line_item = LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_user_profile_l2_line_item_paypal_payment_details,
                        mVH.mGridLayoutPaypalPayment, false);

        TextView payment_type = (TextView) line_item.findViewById(R.id.payment_type);
        TextView user_email = (TextView) line_item.findViewById(R.id.user_email);

        payment_type.setText(mVtnUserPaypalPaymentDetails.getType());
        // An empty email hides its view, but the bracketed text is still set.
        user_email.setVisibility((VtnUtils.isEmptyStr(mVtnUserPaypalPaymentDetails.getEmail())?View.GONE:View.VISIBLE));
        user_email.setText(VtnUtils.formatHTML("(" + mVtnUserPaypalPaymentDetails.getEmail() + ")"));

        return line_item;
    }
}
