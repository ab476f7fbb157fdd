/*
 * Fills a navbar logo frame by loading the widget's app logo image into the frame's ImageView with
 * Glide. The ImageView lookup is cached in a holder stored as the frame's tag, so later binds of
 * the same view skip findViewById.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.appLogo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectAppLogo;

public abstract class VtnNavBarAppLogoTupleRender extends VtnBaseTupleRender {

    public VtnNavBarAppLogoTupleRender(Context context)
    {
        super(context);
    }

    public void renderCardView(final View cardView, Object renderCardData)
    {
        // Any other item type is ignored, and the frame is left as it was.
        if (!(renderCardData instanceof VtnNavBarObjectAppLogo)) return;

        final VtnNavBarWidget mCardData = ((VtnNavBarObjectAppLogo) renderCardData).getVtnNavBarWidget();

        VtnNavBarAppLogoTupleVH holder = null;
        // A tag of any other type is replaced by a new holder below.
        if(cardView.getTag() instanceof VtnNavBarAppLogoTupleVH) {
            holder = (VtnNavBarAppLogoTupleVH)cardView.getTag();
        }

        if (holder == null)
        {
            holder =  new VtnNavBarAppLogoTupleVH();
            holder.image = (ImageView) cardView.findViewById(R.id.image);
            cardView.setTag(holder);
        }

        // Glide.with(mContext) ties the load to that context's lifecycle. getAppLogo() must be
        // non-null here.
        Glide.with(mContext)
                .load(mCardData.getAppLogo().getLogo_r32x9_w640())
                .into(holder.image);
    }

}
