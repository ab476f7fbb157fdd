/*
 * View holder for the profile card layout that caches the root view, the frame container and eight
 * frame views, so the adapter can hide every frame and then reveal the one that matches the
 * current entry. getInstance builds a holder and looks up all references at once, so its fields
 * are set before the adapter reads them.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

class VtnUserProfileV2WidgetVH extends VtnBaseWidgetViewHolder {

    private View mRootView;
    private ViewGroup vtn_card_frame_hld;

    public View vtn_frame_user_detail;
    public View vtn_frame_user_subscriptions;
    public View vtn_frame_user_purchases;
    public View vtn_frame_user_library;
    public View vtn_frame_user_language;
    public View vtn_frame_user_billing;
    public View vtn_frame_user_giftCard;
    public View vtn_frame_user_account_deletion;

    public static VtnBaseWidgetViewHolder getInstance(View view) {

        VtnUserProfileV2WidgetVH holder = new VtnUserProfileV2WidgetVH();
        holder.setupLayoutReferences(view);
        return holder;
    }

    @Override
    public View getRootView() {
      return mRootView;
    }

    public void setupLayoutReferences(View rootView) {

        mRootView = rootView;
        // The container id must exist in the inflated layout, since hideAllFrames walks this
        // reference.
        vtn_card_frame_hld = (ViewGroup) rootView.findViewById(R.id.vtn_card_frame_hld);

        setupCardFrames();
    }

    /**
     * Walks the direct children of vtn_card_frame_hld rather than the eight named fields, so any
     * child of that container is hidden, including one with no field here.
     */
    public void hideAllFrames() {

        int numChilds = vtn_card_frame_hld.getChildCount();
        for (int i=0;i<numChilds;i++) {

            View frameView = vtn_card_frame_hld.getChildAt(i);
            frameView.setVisibility(View.GONE);
        }
    }

    /**
     * Frames are found from the root view, not the container; an id missing from the layout leaves
     * that field null, and the adapter's setVisibility call on it would then throw.
     */
    private void setupCardFrames() {

        vtn_frame_user_detail = mRootView.findViewById(R.id.vtn_frame_user_detail);
        vtn_frame_user_language = mRootView.findViewById(R.id.vtn_frame_user_language);
        vtn_frame_user_library = mRootView.findViewById(R.id.vtn_frame_user_library);
        vtn_frame_user_subscriptions = mRootView.findViewById(R.id.vtn_frame_user_subscriptions);
        vtn_frame_user_purchases = mRootView.findViewById(R.id.vtn_frame_user_purchases);
        vtn_frame_user_billing = mRootView.findViewById(R.id.vtn_frame_user_billing);
        vtn_frame_user_giftCard = mRootView.findViewById(R.id.vtn_frame_user_giftCard);
        vtn_frame_user_account_deletion = mRootView.findViewById(R.id.vtn_frame_user_account_deletion);
    }
}
