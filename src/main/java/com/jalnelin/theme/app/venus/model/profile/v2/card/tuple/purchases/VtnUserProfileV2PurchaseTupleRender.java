/*
 * Binds a purchases card. renderCardView first stores the profile's user data and the view holder
 * in fields. It then either shows an action row that opens the active-purchases action, or shows
 * an empty-state message and a grid with one line item per active transaction. The private helpers
 * read those fields rather than taking them as parameters, so they only work after renderCardView
 * has set them, and binding another card overwrites them. A touch on the action row goes through
 * fireOnVtnTupleCardClicked to the abstract OnVtnTupleCardClicked.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.purchases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveTransaction;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;

import java.util.List;
import java.util.Map;

public abstract class VtnUserProfileV2PurchaseTupleRender extends VtnBaseTupleRender {

    /**
     * Routes the base class's click hook to the abstract method that subclasses implement.
     */
    @Override
    protected void fireOnVtnTupleCardClicked(View mCardView, Object mObject, Map<String,String> mURLParams) {
        OnVtnTupleCardClicked(mCardView, mObject, mURLParams);
    }

    public abstract void OnVtnTupleCardClicked(View mCardView, Object mObject, Map<String,String> mURLParams);

    /**
     * Both fields are reset on each renderCardView call and shared with every helper below.
     */
    private VtnUserProfileV2PurchaseTupleVH mVH;
    private VtnUserData mVtnUserData;

    /**
     * Each guard makes this a no-op when a field or argument is missing. The canShow check repeats
     * the caller's test, so the row is never shown when the widget says it should be hidden.
     */
    private void renderActionPurchaseList(final View mCardView, final VtnBaseProfileObject mVtnBaseProfileObject) {

        if(mVH == null) {
            return;
        }

        if(mVtnUserData == null) {
            return;
        }

        if(mCardView == null) {
            return;
        }

        if(mVtnBaseProfileObject == null) {
            return;
        }

        if(!mVtnBaseProfileObject.getVtnUserProfileWidget().getMetaActionPurchases().canShow()) {
            return;
        }

        mVH.hld_action_purchase_list.setVisibility(View.VISIBLE);
        mVH.label_action_purchase_list.setText(mVtnBaseProfileObject.getVtnUserProfileWidget().getActionActivePurchases().getLabel());
        mVH.hld_action_purchase_list.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.hld_action_purchase_list.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the card view rather than the touched view, together with the
                // active-purchases action object and that action's own URL params.
                fireOnVtnTupleCardClicked(mCardView,
                        mVtnBaseProfileObject.getVtnUserProfileWidget().getActionActivePurchases(),
                        mVtnBaseProfileObject.getVtnUserProfileWidget().getActionActivePurchases().getUrlParams());
                return false;
            }
        }));
    }

    /**
     * True only when user data exists and holds at least one active transaction.
     */
    private boolean hasPurchases() {
        if(mVtnUserData == null) {
            return false;
        }
        return mVtnUserData.getUserActiveTransactions().size() > 0;
    }

    private void renderTransactionList() {

        if(mVH == null) {
            return;
        }

        if(mVtnUserData == null) {
            return;
        }

        // The user data can hide the list on its own. In that case the grid keeps the children it
        // already had.
        if(!mVtnUserData.canShowUserPurchaseListYN()) {
            return;
        }

        // Clearing first keeps a repeated bind on the same view from appending a second copy of
        // every line item.
        mVH.vtn_grid_layout.removeAllViews();

        List<VtnUserActiveTransaction> mUserActiveTransactions = mVtnUserData.getUserActiveTransactions();

        if (mUserActiveTransactions != null) {
            for (int i = 0; i < mUserActiveTransactions.size(); i++) {

                // Because the grid was just emptied, each index finds no child here. For example,
                // three transactions give three added children. An item that inflates to null is
                // simply skipped.
                if (mVH.vtn_grid_layout.getChildAt(i) == null) {
                    VtnUserActiveTransaction mVtnUserActiveTransaction = mUserActiveTransactions.get(i);

                    View mLineItem = getUserTransactionLineItemView(mVtnUserActiveTransaction);
                    if(mLineItem != null) {
                        mVH.vtn_grid_layout.addView(mLineItem);
                    }
                }
            }
        }
    }


    public VtnUserProfileV2PurchaseTupleRender(Context mContext) {
        super(mContext);
    }

    public void renderCardView(View mCardView, Object mObject) {

        if(!(mObject instanceof VtnProfileObjectPurchases)) {
            return;
        }

        // Only a VtnProfileObjectPurchases gets past the check, and it is handled through its base
        // type.
        VtnBaseProfileObject mVtnBaseProfileObject = (VtnBaseProfileObject)mObject;
        mVtnUserData = mVtnBaseProfileObject.getVtnUserData();
        // Cleared so that a holder from a previously bound card is never reused for a view that
        // has no holder of its own.
        mVH = null;

        if(mCardView.getTag() instanceof  VtnUserProfileV2PurchaseTupleVH) {
            mVH = (VtnUserProfileV2PurchaseTupleVH)mCardView.getTag();
        }
        if(mVH == null) {
            mVH = new VtnUserProfileV2PurchaseTupleVH();
            mVH.label_section_title = (TextView)mCardView.findViewById(R.id.label_section_title);
            mVH.empty_purchases = (TextView)mCardView.findViewById(R.id.empty_purchases);
            mVH.hld_empty_purchases = mCardView.findViewById(R.id.hld_empty_purchases);
            mVH.hld_active_purchases = mCardView.findViewById(R.id.hld_active_purchases);
            mVH.vtn_grid_layout = (GridLayout)mCardView.findViewById(R.id.vtn_grid_layout);

            mVH.hld_action_purchase_list = mCardView.findViewById(R.id.hld_action_purchase_list);
            mVH.label_action_purchase_list = (TextView)mCardView.findViewById(R.id.label_action_purchase_list);
            mCardView.setTag(mVH);
        }

        mVH.label_section_title.setText(R.string.vstr_caps_purchases);

        // The action row and the inline list are alternatives. The widget's meta action decides
        // which one this card shows.
        if(mVtnBaseProfileObject.getVtnUserProfileWidget().getMetaActionPurchases().canShow()) {
            renderActionPurchaseList(mCardView, mVtnBaseProfileObject);
        } else {
            // The empty-state holder and the active list take opposite visibilities from the same
            // hasPurchases result.
            mVH.hld_empty_purchases.setVisibility(hasPurchases() ? View.GONE : View.VISIBLE);
            mVH.empty_purchases.setText(R.string.vstr_no_active_purchases);
            mVH.hld_active_purchases.setVisibility(hasPurchases() ? View.VISIBLE : View.GONE);
            renderTransactionList();
        }
    }

    /**
     * Inflates with the grid as parent for layout params but attachToRoot false. The caller adds
     * the view, or skips it on null.
     */
    private View getUserTransactionLineItemView(VtnUserActiveTransaction mVtnUserActiveTransaction) {
        if(mVH == null) {
            return null;
        }

        if(mVtnUserActiveTransaction == null) {
            return null;
        }

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mLineItem = mInflater.inflate(R.layout.vtn_user_profile_line_item_transaction, mVH.vtn_grid_layout, false);
        TextView mTitle = (TextView)mLineItem.findViewById(R.id.title);
        mTitle.setText(getTransactionLineItemStr(mVtnUserActiveTransaction));
        return mLineItem;
    }

    /**
     * Joins the parts that are present with " - ". For example, video name "N" and expiry "E" give
     * "N - " followed by the formatted valid-till text ending in "E". With only an expiry there is
     * no leading separator, and with neither part the result is empty.
     */
    private String getTransactionLineItemStr(VtnUserActiveTransaction mVtnUserActiveTransaction) {
        String mString  = "";
        if(mVtnUserActiveTransaction == null) {
            return mString;
        }

        String mVideoName = mVtnUserActiveTransaction.getVideoName();
        if(!VtnUtils.isEmptyStr(mVideoName)) {
            if (!VtnUtils.isEmptyStr(mString)) {
                mString = mString + " - ";
            }
            mString = mString + mVideoName;
        }

        String mPlanExpiry = mVtnUserActiveTransaction.getPlanExpiry();
        if(!VtnUtils.isEmptyStr(mPlanExpiry)) {
            if (!VtnUtils.isEmptyStr(mString)) {
                mString = mString + " - ";
            }
            mString = mString + VtnUtils.formatHTML(mContext.getString(R.string.vstr_valid_till) + " " + mPlanExpiry);
        }
        return mString;
    }

}
