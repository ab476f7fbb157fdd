/*
 * Binds hybrid card data into a poster card view. On the first bind of a view, its child views are
 * found once and kept in a holder stored as the view's tag. Each bind then loads the poster
 * through Glide, using the URL and placeholder that match the card's ratio. It sets the title,
 * description and primary button from the card's meta flags and the property helpers. Last, it
 * attaches touch listeners that report either the button's or the whole card's action through
 * fireOnVtnCardClicked.
 */
package com.jalnelin.render.lib.hybrid.poster.l1.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.property.VtnHybridPosterProperty;

/**
 * Left abstract so subclasses provide the layout; that layout must hold every id looked up below,
 * since findViewById returns null for a missing id and the first setter on that field would then
 * throw.
 */
public abstract class VtnHybridPosterL1BaseRender extends VtnBaseCardRender {

    public VtnHybridPosterL1BaseRender(Context mContext) {
        super(mContext);
    }

    @Override
    public void renderCardView(final View cardView, Object cardData) {

        // Data of any other type returns at once, leaving the view and its earlier listeners
        // exactly as the last bind set them.
        if(cardData instanceof VtnHybridCardData) {
            final VtnHybridCardData card = (VtnHybridCardData)cardData;
            VtnHybridPosterL1BaseVH itemVH = null;

            // A tag of another type counts as no holder, so the lookups run again and the tag is
            // overwritten with a fresh holder.
            if (cardView.getTag() instanceof VtnHybridPosterL1BaseVH) {
                itemVH = (VtnHybridPosterL1BaseVH) cardView.getTag();
            }

            if(itemVH == null) {
                itemVH = new VtnHybridPosterL1BaseVH();

                itemVH.image = (ImageView)cardView.findViewById(R.id.image);
                itemVH.mask_layer = cardView.findViewById(R.id.mask_layer);

                itemVH.hld_title=cardView.findViewById(R.id.hld_title);
                itemVH.label_title=(TextView)cardView.findViewById(R.id.label_title);

                itemVH.hld_desc=cardView.findViewById(R.id.hld_desc);
                itemVH.label_desc=(TextView)cardView.findViewById(R.id.label_desc);

                itemVH.hld_btn_primary=cardView.findViewById(R.id.hld_btn_primary);
                itemVH.btn_primary=(TextView)cardView.findViewById(R.id.btn_primary);


                cardView.setTag(itemVH);
            }

            // A 3x4 card gets the 3x4 placeholder and the r3x4 poster URL; every other card falls
            // back to the 16x9 pair, so placeholder and image always share a ratio.
            int defaultIconId = R.drawable.vtn_card_default_16x9;
            if(card.isCardRatio3x4()) {
                defaultIconId = R.drawable.vtn_card_default_3x4;
            }

            String posterURL;
            if(card.isCardRatio3x4()) {
                posterURL = card.getPosterURL_r3x4();
                card.getThumb_r3x4_w150();

            } else {
                posterURL = card.getPosterURL_r16x9();
                card.getThumb_r16x9_w150();
            }

            // Glide shows the placeholder until the poster loads; since the same ImageView is
            // loaded again on rebind, the new request takes its place.
            Glide.with(mContext)
                    .load(posterURL)
                    .placeholder(defaultIconId)
                    .into(itemVH.image);



            // GONE rather than INVISIBLE, so a hidden title block takes no space and the views
            // below move up.
            itemVH.hld_title.setVisibility(card.metaTitle().canShow() ? View.VISIBLE : View.GONE);
            itemVH.label_title.setGravity(VtnHybridPosterProperty.getHybridPoster_L1_TitleAlignment(card));
            itemVH.label_title.setMaxLines(card.metaTitle().maxLine());
            itemVH.label_title.setText(VtnUtils.formatHTML(card.getTitle()));
            itemVH.label_title.setTextSize(VtnHybridPosterProperty.getHybridPoster_L1_Title_TextSize(card));


            itemVH.hld_desc.setVisibility(card.metaDescription().canShow() ? View.VISIBLE : View.GONE);
            itemVH.label_desc.setGravity(VtnHybridPosterProperty.getHybridPoster_L1_DescriptionAlignment(card));
            itemVH.label_desc.setMaxLines(card.metaDescription().maxLine());
            itemVH.label_desc.setText(VtnUtils.formatHTML(card.getDescription()));
            itemVH.label_desc.setTextSize(VtnHybridPosterProperty.getHybridPoster_L1_Description_TextSize(card));



            // The negated test gives the same mapping as the title and description: shown when
            // canShow is true, GONE otherwise.
            itemVH.hld_btn_primary.setVisibility(!card.metaActionButtonPrimary().canShow() ? View.GONE : View.VISIBLE);
            itemVH.btn_primary.setText(VtnUtils.formatHTML(card.getActionButtonPrimary().getLabel()));
            itemVH.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            // A new listener is made on every bind and captures this card, so a reused view always
            // reports the actions of the card bound last.
            itemVH.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fireOnVtnCardClicked(cardView,
                            card.getActionButtonPrimary().getNavURL(),
                            card.getActionButtonPrimary().getNavURL().getUrlParams());
                    // The inner callback returns false, so it does not mark the event as consumed.
                    return false;
                }
            }));


            // Touches on the card body report the card's primary action, while the button has its
            // own listener that reports the button's navigation URL instead.
            cardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
            cardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fireOnVtnCardClicked(cardView,
                            card.getActionPrimary(),
                            card.getActionPrimary().getUrlParams());
                    return false;
                }
            }));

        }
    }

}
