/*
 * Binds a main-menu link entry of the navigation bar onto a recycled card view. It finds the child
 * views once and caches them in the view's tag, then sets the icon's visibility and image and the
 * title's text and size. A touch on the content area becomes a card-click event that carries the
 * link data.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.menu.main.l1;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectLinkMainMenu;

public abstract class VtnNavBarMenuMainL1TupleRender extends VtnBaseTupleRender {

    public VtnNavBarMenuMainL1TupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object cardData) {
        if(cardData instanceof VtnNavBarObjectLinkMainMenu) {

            final VtnLinkCardData linkCardData = ((VtnNavBarObjectLinkMainMenu)cardData).getVtnLinkCardData();
            VtnNavBarMenuMainL1TupleVH holder = null;

            // The tag is checked by type, so a view tagged with some other holder gets a fresh
            // holder, and its tag is replaced.
            if (cardView.getTag() instanceof VtnNavBarMenuMainL1TupleVH) {
                holder = (VtnNavBarMenuMainL1TupleVH) cardView.getTag();
            }

            if (holder == null) {

                holder = new VtnNavBarMenuMainL1TupleVH();
                holder.hld_content = cardView.findViewById(R.id.hld_content);
                holder.vtn_bottom_border = cardView.findViewById(R.id.vtn_bottom_border);
                holder.hld_frame_icon = cardView.findViewById(R.id.hld_frame_icon);
                holder.image = cardView.findViewById(R.id.image);

                holder.hld_frame_title = cardView.findViewById(R.id.hld_frame_title);
                holder.title = cardView.findViewById(R.id.title);

                cardView.setTag(holder);
            }

            holder.hld_frame_icon.setVisibility(linkCardData.showThumbYN() ? View.VISIBLE : View.GONE);
            Glide.with(mContext).load(linkCardData.getIconURL_r1x1_w150()).into(holder.image);
            holder.title.setText(VtnUtils.formatHTML(linkCardData.getTitle()));

            // This is a dimension resource id, not a size; getDimension turns it into pixels, so
            // the pixel unit below avoids scaling the value a second time.
            int navTextSize = getNavTextSize(linkCardData);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(navTextSize));

            // With no icon, the title gets its own inset; setPadding takes raw pixels, here 24 on
            // the left and 8 above and below.
            if(!linkCardData.showThumbYN()) {
                holder.title.setPadding(24, 8, 0, 8);
            }

            holder.hld_content.setOnClickListener(VtnUtils.getDummyOnClickListener());
            holder.hld_content.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Reports the link data together with the card; returning false leaves the
                    // event unconsumed by this listener.
                    fireOnVtnTupleCardClicked(cardView, linkCardData, null);
                    return false;
                }
            }));
        }
    }

    /**
     * Maps the data's text-size keyword to a dimen id: "small" gives the small size, while
     * "normal" and any other string fall through to the normal size.
     */
    private int getNavTextSize(VtnLinkCardData tupleData) {

        int navTextSize;

        String textSize = tupleData.getTextSize();
        switch (textSize) {
            case "small":
                navTextSize = R.dimen.vtn_navbar_text_size_small;
                break;
            case "normal":
            default:
                navTextSize = R.dimen.vtn_navbar_text_size_normal;
                break;
        }
        return navTextSize;
    }
}
