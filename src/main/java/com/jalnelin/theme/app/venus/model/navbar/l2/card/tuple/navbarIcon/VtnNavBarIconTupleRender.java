/*
 * Binds the navigation-bar icon button onto a card view and caches its two child views in the
 * view's tag on first use. A boolean theme resource decides whether the font icon switches to the
 * OTT font. A touch on the button fires a card-click event; the data object is only type-checked
 * and never read.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.navbarIcon;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectNavIcon;

public abstract class VtnNavBarIconTupleRender extends VtnBaseTupleRender {

    public VtnNavBarIconTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object cardData) {

        if(cardData instanceof VtnNavBarObjectNavIcon) {

            VtnNavBarIconTupleVH holder = null;

            if (cardView.getTag() instanceof VtnNavBarIconTupleVH) {
                holder = (VtnNavBarIconTupleVH) cardView.getTag();
            }

            if (holder == null) {

                holder = new VtnNavBarIconTupleVH();
                holder.vtn_nav_btn = cardView.findViewById(R.id.vtn_nav_btn);
                holder.vtn_nav_tv_btn = cardView.findViewById(R.id.vtn_nav_tv_btn);

                cardView.setTag(holder);
            }

            // When the resource is false, the icon keeps whatever font it already has, including
            // one set on an earlier bind of the same view.
            boolean isFontVersionV2 = mContext.getResources().getBoolean(R.bool.vtn_is_nav_icon_font_version_v2);
            if(isFontVersionV2) {
                holder.vtn_nav_tv_btn.setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
            }

            holder.vtn_nav_btn.setOnClickListener(VtnUtils.getDummyOnClickListener());
            holder.vtn_nav_btn.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Passes false where the menu-link renderer passes its link data, and returns
                    // false so this listener leaves the event unconsumed.
                    fireOnVtnTupleCardClicked(cardView, false, null);
                    return false;
                }
            }));
        }
    }
}
