/*
 * Binds a hybrid-detail plan card. It inflates the card layout and fills it from a
 * VtnPlanObjectHybridDetailCard's widget, showing or hiding each section by the widget's meta
 * flags, loading the poster with Glide and wiring three action buttons to fire card-click
 * navigation. Child views are looked up once per inflated view, cached as a VtnPlanL3CardVH in
 * that view's tag, and also kept in mCardVH so the badge helpers can reach the grid.
 * renderCardView must assign mCardVH before renderBadges runs, because each helper returns early
 * or null when it is unset.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card.l3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeBadges;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.details.property.VtnHybridDetailsProperty;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridDetailCard;

import java.util.List;

public abstract class VtnPlanL3CardRender extends VtnBaseCardRender {

    /**
     * Holder of the view most recently bound by renderCardView; the badge helpers read its grid,
     * so it reflects only the last rendered card.
     */
    VtnPlanL3CardVH mCardVH;

    public VtnPlanL3CardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent) {
        // attachToRoot is false, so the view takes its layout params from parent but is not added
        // to it here.
        return LayoutInflater.from(this.mContext)
                .inflate(R.layout.vtn_composite_tuple_layout_hybrid_details_rent_card, parent, false);
    }

    @Override
    public void renderCardView(View mCardView, Object mObject) {
        // Objects of any other type leave the view untouched.
        if(mObject instanceof VtnPlanObjectHybridDetailCard) {
            VtnPlanObjectHybridDetailCard mDetailCard = (VtnPlanObjectHybridDetailCard)mObject;
            VtnHybridDetailWidget mVtnHybridDetailWidget = mDetailCard.getVtnHybridDetailWidget();

            // A recycled view carries its holder in the tag, so the findViewById lookups below run
            // only the first time a given view is bound; any other tag value counts as no holder.
            if(mCardView.getTag() instanceof VtnPlanL3CardVH) {
                mCardVH = (VtnPlanL3CardVH) mCardView.getTag();
            } else {
                mCardVH = null;
            }

            if(mCardVH == null) {
                mCardVH =  new VtnPlanL3CardVH();
                mCardVH.hld_frame_thumbnail = mCardView.findViewById(R.id.hld_frame_thumbnail);
                mCardVH.image               = (ImageView) mCardView.findViewById(R.id.image);
                mCardVH.hld_title           = mCardView.findViewById(R.id.hld_title);
                mCardVH.title               = (TextView)  mCardView.findViewById(R.id.title);
                mCardVH.hld_badges          = mCardView.findViewById(R.id.hld_badges);
                mCardVH.badges_grid_layout  = (GridLayout)  mCardView.findViewById(R.id.badges_grid_layout);
                mCardVH.hld_sub_line        = mCardView.findViewById(R.id.hld_sub_line);
                mCardVH.sub_line            = (TextView)  mCardView.findViewById(R.id.sub_line);
                mCardVH.hld_description     = mCardView.findViewById(R.id.hld_description);
                mCardVH.description         = (TextView)  mCardView.findViewById(R.id.description);
                mCardVH.hld_footnote        = mCardView.findViewById(R.id.hld_footnote);
                mCardVH.footnote            = (TextView)  mCardView.findViewById(R.id.footnote);

                mCardVH.hld_btn_action_primary = mCardView.findViewById(R.id.hld_btn_action_primary);
                mCardVH.btn_action_primary     = (Button) mCardView.findViewById(R.id.btn_action_primary);

                mCardVH.hld_label_signIn = mCardView.findViewById(R.id.hld_label_signIn);
                mCardVH.label_signIn     = (TextView)  mCardView.findViewById(R.id.label_signIn);
                mCardVH.hld_label_divider = mCardView.findViewById(R.id.hld_label_divider);
                mCardVH.hld_label_plans    = mCardView.findViewById(R.id.hld_label_plans);
                mCardVH.label_plans        = (TextView)  mCardView.findViewById(R.id.label_plans);


                mCardVH.hld_btn_action_signIn   = mCardView.findViewById(R.id.hld_btn_action_signIn);
                mCardVH.btn_action_signIn       = (Button) mCardView.findViewById(R.id.btn_action_signIn);
                mCardVH.hld_action_divider      = mCardView.findViewById(R.id.hld_action_divider);
                mCardVH.hld_btn_action_plans    = mCardView.findViewById(R.id.hld_btn_action_plans);
                mCardVH.btn_action_plans        = (Button) mCardView.findViewById(R.id.btn_action_plans);

                // Storing the holder in the tag is what lets later binds of this view skip the
                // lookups.
                mCardView.setTag(mCardVH);
            }

            // The title is the only section that also hides when its text is empty; the others
            // follow their meta flag alone, and their text is set even while the container is
            // hidden.
            mCardVH.hld_title.setVisibility(
                    ((mVtnHybridDetailWidget.metaTitle().canShow()) && (!VtnUtils.isEmptyStr(mVtnHybridDetailWidget.getTitle())))?View.VISIBLE:View.GONE);
            mCardVH.title.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getTitle()));

            mCardVH.hld_sub_line.setVisibility(
                    (mVtnHybridDetailWidget.metaSubTitle().canShow())?View.VISIBLE:View.GONE);
            mCardVH.sub_line.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getSubTitle()));

            mCardVH.hld_badges.setVisibility(
                    (mVtnHybridDetailWidget.metaBadges().canShow())?View.VISIBLE:View.GONE);
            // Runs after the holder is assigned, since renderBadges reads mCardVH.
            renderBadges(mVtnHybridDetailWidget);

            mCardVH.hld_description.setVisibility(
                    (mVtnHybridDetailWidget.metaDescription().canShow())?View.VISIBLE:View.GONE);
            mCardVH.description.setText(VtnUtils.formatHTMLRaw(mVtnHybridDetailWidget.getDescription()));

            mCardVH.hld_footnote.setVisibility(
                    (mVtnHybridDetailWidget.metaFootNote().canShow())?View.VISIBLE:View.GONE);
            mCardVH.footnote.setText(VtnUtils.formatHTMLRaw(mVtnHybridDetailWidget.getFootNote()));

            mCardVH.hld_label_signIn.setVisibility(
                    (mVtnHybridDetailWidget.metaActionSignIn().canShow())?View.VISIBLE:View.GONE);
            mCardVH.label_signIn.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionSignIn().getMessage()));

            mCardVH.hld_label_plans.setVisibility(
                    (mVtnHybridDetailWidget.metaActionOurPlans().canShow())?View.VISIBLE:View.GONE);
            mCardVH.label_plans.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionOurPlans().getMessage()));

            // Both dividers show only when sign-in and plans are both shown; for example, sign-in
            // shown and plans hidden gives no divider, so a divider never sits beside a single
            // item.
            boolean show_divider = mVtnHybridDetailWidget.metaActionSignIn().canShow() &&
                    mVtnHybridDetailWidget.metaActionOurPlans().canShow();
            mCardVH.hld_label_divider.setVisibility((show_divider)?View.VISIBLE:View.GONE);
            mCardVH.hld_action_divider.setVisibility((show_divider)?View.VISIBLE:View.GONE);

            mCardVH.hld_btn_action_signIn.setVisibility(mVtnHybridDetailWidget.metaActionSignIn().canShow() ? View.VISIBLE:View.GONE);
            mCardVH.btn_action_signIn.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionSignIn().getLabel()));
            // The click listener comes from getDummyOnClickListener and navigation is done in the
            // touch listener; setOnTouchListener replaces any listener from an earlier bind, so a
            // recycled button does not keep the previous card's target.
            mCardVH.btn_action_signIn.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardVH.btn_action_signIn.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(mVtnHybridDetailWidget == null) {
                        return false;
                    }

                    // Navigation fires only when the action has a URL with a route; in every case
                    // the listener returns false, so the touch is not reported as consumed.
                    VtnNodeUrl targeturl = mVtnHybridDetailWidget.getActionSignIn().getNavURL();
                    if((targeturl == null) || (!targeturl.hasRoute())) {
                        return false;
                    }
                    fireOnVtnCardClicked(mCardView, targeturl, targeturl.getUrlParams());
                    return false;
                }
            }));

            // Same pattern as the sign-in button, using the our-plans action.
            mCardVH.hld_btn_action_plans.setVisibility(mVtnHybridDetailWidget.metaActionOurPlans().canShow() ? View.VISIBLE:View.GONE);
            mCardVH.btn_action_plans.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionOurPlans().getLabel()));
            mCardVH.btn_action_plans.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardVH.btn_action_plans.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(mVtnHybridDetailWidget == null) {
                        return false;
                    }

                    VtnNodeUrl targeturl = mVtnHybridDetailWidget.getActionOurPlans().getNavURL();
                    if((targeturl == null) || (!targeturl.hasRoute())) {
                        return false;
                    }
                    fireOnVtnCardClicked(mCardView, targeturl, targeturl.getUrlParams());
                    return false;
                }
            }));

            // Placeholder and URL are chosen together: 16x9 by default, both switched to 3x4 when
            // the widget reports a 3x4 card ratio.
            int defaultImage = R.drawable.vtn_card_default_16x9;
            String img_url;
            if(mVtnHybridDetailWidget.isCardRatio3x4()) {
                defaultImage = R.drawable.vtn_card_default_3x4;
                img_url = mVtnHybridDetailWidget.getPosterURL_r3x4();
            } else {
                img_url = mVtnHybridDetailWidget.getPosterURL_r16x9();
            }

            // Glide ties the request to this ImageView, so rebinding a recycled view replaces its
            // earlier load.
            Glide.with(this.mContext).load(img_url).placeholder(defaultImage)
                    .apply(getImageRequestOptions())
                    .into(mCardVH.image);

            // Same pattern as the other buttons, using the primary action.
            mCardVH.hld_btn_action_primary.setVisibility(mVtnHybridDetailWidget.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
            mCardVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridDetailWidget.getActionButtonPrimary().getLabel()));
            mCardVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(mVtnHybridDetailWidget == null) {
                        return false;
                    }

                    VtnNodeUrl targeturl = mVtnHybridDetailWidget.getActionButtonPrimary().getNavURL();
                    if((targeturl == null) || (!targeturl.hasRoute())) {
                        return false;
                    }
                    fireOnVtnCardClicked(mCardView, targeturl, targeturl.getUrlParams());
                    return false;
                }
            }));
        }
    }

    /**
     * Rebuilds the badge grid from the widget; it does nothing if no holder is cached or the
     * widget is null.
     */
    private void renderBadges(VtnHybridDetailWidget mWidget) {
        if(mCardVH == null) {
            return;
        }

        if(mWidget == null) {
            return;
        }

        // Clearing first keeps a recycled card from piling up badges from earlier binds.
        mCardVH.badges_grid_layout.removeAllViews();

        List<VtnNodeBadges> mBadges = mWidget.getBadges();

        if(mBadges != null) {
            for(int idx = 0; idx < mBadges.size(); idx++) {
                View mBadgesLineItemView = getBadgesLineItemView(mBadges.get(idx), mWidget);

                // A separator goes before every badge after the first, decided by index alone:
                // three badges give badge, separator, badge, separator, badge, five children. A
                // null item still gets its separator when idx is above 0, though its own view is
                // skipped.
                if(idx > 0) {
                    mCardVH.badges_grid_layout.addView(getBadgesLineItemViewAsSeparator(mWidget));
                }

                if(mBadgesLineItemView != null) {
                    mCardVH.badges_grid_layout.addView(mBadgesLineItemView);
                }
            }
        }
    }

    /**
     * Builds one badge cell; returns null when the holder, widget or item is missing, and
     * renderBadges skips a null.
     */
    private View getBadgesLineItemView(VtnNodeBadges item, VtnHybridDetailWidget mWidget) {
        if(mCardVH == null) {
            return null;
        }

        if(mWidget == null) {
            return null;
        }

        if(item == null) {
            return null;
        }

        // Inflated against the grid so it gets grid layout params, but not attached; renderBadges
        // adds it.
        View mView =  LayoutInflater.from(mContext).inflate(R.layout.vtn_badges_line_item, mCardVH.badges_grid_layout, false);
        TextView label = (TextView) mView.findViewById(R.id.title);
        label.setText(getBadgesLineItemStr(item));
        label.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Badges_TextSize(mWidget));
        return mView;
    }

    /**
     * Builds a separator cell from the same line-item layout and text size as a badge, with its
     * text taken from the widget's separator property.
     */
    private View getBadgesLineItemViewAsSeparator(VtnHybridDetailWidget mWidget) {
        if(mCardVH == null) {
            return null;
        }

        View mView =  LayoutInflater.from(mContext).inflate(R.layout.vtn_badges_line_item, mCardVH.badges_grid_layout, false);
        TextView label = (TextView) mView.findViewById(R.id.title);
        label.setText(VtnHybridDetailsProperty.getHybridDetails_Badges_Separator(mWidget));
        label.setTextSize(VtnHybridDetailsProperty.getHybridDetails_L1_Badges_TextSize(mWidget));
        return mView;
    }

    /**
     * Returns the badge label, or an empty string when the item is null or its label is empty;
     * pre_separator is empty, so no prefix is added.
     */
    private String getBadgesLineItemStr(VtnNodeBadges item) {
        String pre_separator = "";
        String badges_str = "";
        if(item == null) {
            return badges_str;
        }

        String label = item.getLabel();
        if(!VtnUtils.isEmptyStr(label)) {
            badges_str += pre_separator + label;
        }

        return  badges_str;
    }

    /**
     * Builds Glide options that round the image corners by the card background radius.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        // The dimension is cut to an int, so a radius under one pixel, for example 0.6, becomes 0
        // and no transform is applied.
        int radius_size = (int)(mContext.getResources().getDimension(R.dimen.vtn_card_background_radius));
        RequestOptions mRequestOptions = new RequestOptions();

        if(radius_size > 0) {
            // The vtn_grid_card_center_crop boolean picks center-crop or fit-center scaling, which
            // runs before the corners are rounded.
            if(mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                mRequestOptions.transform(new CenterCrop(), new RoundedCorners(radius_size));
            } else {
                mRequestOptions.transform(new FitCenter(), new RoundedCorners(radius_size));
            }
        }
        return mRequestOptions;
    }

}
