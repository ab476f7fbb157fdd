/*
 * Renders one channel row of the EPG: the channel poster, a grid of that channel's programme
 * cells, and a "more" indicator. Each call clears the grid and fills it again through an anonymous
 * VtnGridEpgCardRender. That anonymous renderer, like touches on the channel area, sends the
 * widget's primary action URL and its params to fireOnVtnTupleCardClicked. The row's child views
 * are looked up once and cached in a VtnLinearCompositeEpgTupleVH kept as the row's tag.
 */
package com.jalnelin.theme.app.venus.model.epg.compositeEpg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.widget.data.epg.channel.VtnChannelEpgHorizontalListingWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.epg.card.grid.VtnGridEpgCardRender;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.Map;

abstract public class VtnLinearCompositeEpgTupleRender extends VtnBaseTupleRender {

    /**
     * Constructor: Initialize the class object with context
     * @param context
     */
    public VtnLinearCompositeEpgTupleRender(final Context context) {
        super(context);
    }

    /**
     * To update the card specific UI with the ui object
     * @param mCardView
     * @param object
     */
    public void renderCardView(final View mCardView, final Object object) {
        // Anything that is not a VtnWidget leaves the row untouched, including its previous
        // content.
        if(!(object instanceof VtnWidget)) {
            return;
        }

        VtnLinearCompositeEpgTupleVH mVtnLinearCompositeEpgTupleVH = null;
        if(mCardView.getTag() instanceof VtnLinearCompositeEpgTupleVH) {
            mVtnLinearCompositeEpgTupleVH = (VtnLinearCompositeEpgTupleVH)mCardView.getTag();
        }
        if(mVtnLinearCompositeEpgTupleVH == null) {
            mVtnLinearCompositeEpgTupleVH = new VtnLinearCompositeEpgTupleVH();
            mVtnLinearCompositeEpgTupleVH.channel_hld = mCardView.findViewById(R.id.channel_hld);
            mVtnLinearCompositeEpgTupleVH.image = (ImageView)mCardView.findViewById(R.id.image);
            mVtnLinearCompositeEpgTupleVH.grid_layout = (GridLayout)mCardView.findViewById(R.id.grid_layout);
            mVtnLinearCompositeEpgTupleVH.hld_more_icon = mCardView.findViewById(R.id.hld_more_icon);

            mVtnLinearCompositeEpgTupleVH.hld_more_tv_icon = mCardView.findViewById(R.id.hld_more_tv_icon);

            // The font type is chosen only while the holder is first built, and only when the
            // boolean resource is true and the view really is a VtnFontIcon.
            if(mContext.getResources().getBoolean(R.bool.vtn_is_nav_right_icon_font_version_v2)) {
                if(mVtnLinearCompositeEpgTupleVH.hld_more_tv_icon instanceof VtnFontIcon) {
                    VtnFontIcon v_font = (VtnFontIcon) mVtnLinearCompositeEpgTupleVH.hld_more_tv_icon;
                    v_font.setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
                }
            }

            mCardView.setTag(mVtnLinearCompositeEpgTupleVH);
        }

        final VtnWidget mVtnWidget = (VtnWidget)object;
        // Glide loads the channel's square poster URL asynchronously into the image view.
        Glide.with(mContext)
                .load(VtnChannelEpgHorizontalListingWidget.getChannelPoster_r1x1(mVtnWidget))
                .into(mVtnLinearCompositeEpgTupleVH.image);

        // The grid is emptied first so a reused row does not keep the previous channel's programme
        // cells next to the new ones.
        mVtnLinearCompositeEpgTupleVH.grid_layout.removeAllViews();
        // The override ignores the clicked cell's own action and sends the whole widget's primary
        // action instead, with this row renderer as the receiver.
        new VtnGridEpgCardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(final View view, final Object data, final Map<String, String> params) {
                VtnLog.trace("LinearCompositeEpgTupleRender: click received");
                VtnLinearCompositeEpgTupleRender.this.fireOnVtnTupleCardClicked(view,
                        mVtnWidget.getPrimaryActionButton().getNavURL(),
                        mVtnWidget.getPrimaryActionButton().getNavURL().getUrlParams());
            }
        }.renderWidgetCards(mVtnLinearCompositeEpgTupleVH.grid_layout, mVtnWidget);

        // The more icon appears only when the widget has more than one card; INVISIBLE rather than
        // GONE keeps its space so the row layout does not shift.
        mVtnLinearCompositeEpgTupleVH.hld_more_icon.setVisibility((mVtnWidget.getCards().length() > 1) ? View.VISIBLE : View.INVISIBLE);

        mVtnLinearCompositeEpgTupleVH.channel_hld.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVtnLinearCompositeEpgTupleVH.channel_hld.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The whole row view, not the channel area that was touched, is passed as the
                // clicked view.
                fireOnVtnTupleCardClicked(mCardView,
                        mVtnWidget.getPrimaryActionButton().getNavURL(),
                        mVtnWidget.getPrimaryActionButton().getNavURL().getUrlParams());
                return false;
            }
        }));
    }
}
