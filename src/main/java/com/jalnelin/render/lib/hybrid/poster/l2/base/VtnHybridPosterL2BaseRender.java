/*
 * Binds hybrid card data into the L2 poster layout. It caches the child views in a holder kept as
 * the card view's tag. It sets the gravity of the content block and of the primary button through
 * new layout params built from the stored base sizes. Then it loads the ratio-matched thumbnail
 * with a placeholder and fills the title, sub line, description, gradient and button from the
 * card's meta flags and property helpers. It ends by wiring touch listeners that report the
 * button's or the card's action.
 */
package com.jalnelin.render.lib.hybrid.poster.l2.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.property.VtnHybridPosterProperty;
import com.jalnelin.render.lib.hybrid.poster.utils.VtnHybridPosterUtils;

public abstract class VtnHybridPosterL2BaseRender extends VtnBaseCardRender {

    /**
     * These params hold the base sizes; each bind applies a fresh copy with the card's gravity, so
     * no instance is shared between card views.
     */
    private LinearLayout.LayoutParams mLinearLayoutParams;
    /**
     * Built as MATCH_PARENT wide and WRAP_CONTENT high; binds read only its width and height.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams;

    public VtnHybridPosterL2BaseRender(Context mContext) {
        super(mContext);
    }

    @Override
    public void renderCardView(final View cardView, Object cardData) {

        if(cardData instanceof VtnHybridCardData) {

            final VtnHybridCardData card = (VtnHybridCardData) cardData;
            VtnHybridPosterL2BaseVH itemVH = null;

            if (cardView.getTag() instanceof VtnHybridPosterL2BaseVH) {
                itemVH = (VtnHybridPosterL2BaseVH) cardView.getTag();
            }

            // Both base params are rebuilt here each time a new holder is made; their sizes never
            // change, so the rebuild does not alter later binds.
            if (itemVH == null) {
                itemVH = new VtnHybridPosterL2BaseVH();

                mFrameLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                mLinearLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);


                itemVH.image = (ImageView) cardView.findViewById(R.id.image);

                itemVH.hld_card_content = cardView.findViewById(R.id.hld_card_content);

                itemVH.hld_title = cardView.findViewById(R.id.hld_title);
                itemVH.title = (TextView) cardView.findViewById(R.id.title);

                itemVH.hld_sub_line = cardView.findViewById(R.id.hld_sub_line);
                itemVH.sub_line = (TextView) cardView.findViewById(R.id.sub_line);

                itemVH.hld_description = cardView.findViewById(R.id.hld_description);
                itemVH.description = (TextView) cardView.findViewById(R.id.description);

                itemVH.hld_btn_action_primary = cardView.findViewById(R.id.hld_btn_action_primary);
                itemVH.btn_action_primary = (TextView) cardView.findViewById(R.id.btn_action_primary);

                itemVH.hld_full_gradient=cardView.findViewById(R.id.hld_full_gradient);

                cardView.setTag(itemVH);
            }

            // The params fields are set only when this renderer builds a holder, so on an instance
            // that has only seen already-tagged views they are null and the gravity step is
            // skipped, keeping whatever params the view already had.
            if(mFrameLayoutParams != null) {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        mFrameLayoutParams.width, mFrameLayoutParams.height);
                // Each view gets its own params object, so setting gravity for this card cannot
                // shift the content of another card.
                frameParams.gravity = VtnHybridPosterProperty.getHybridPoster_L2_ContentAlignment(card);
                itemVH.hld_card_content.setLayoutParams(frameParams);
            }

            if(mLinearLayoutParams != null) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        mLinearLayoutParams.width, mLinearLayoutParams.height);
                // The button holder is a child of a LinearLayout here, so LinearLayout params are
                // needed for this gravity to take effect.
                linearParams.gravity = VtnHybridPosterProperty.getHybridPoster_L2_ButtonAlignment(card);
                itemVH.hld_btn_action_primary.setLayoutParams(linearParams);
            }


            // Unlike the L1 render, the URL comes from VtnHybridPosterUtils with the context; a
            // 3x4 card takes the r3x4 path and the 3x4 placeholder, and any other card takes the
            // 16x9 pair.
            String posterURL = "";
            int defaultIconId = R.drawable.vtn_card_default_16x9;
            if (card.isCardRatio3x4()) {
                posterURL = VtnHybridPosterUtils.getThumbPathForCard_r3x4(mContext, card);
                card.getThumb_r3x4_w150();

                defaultIconId = R.drawable.vtn_card_default_3x4;

            } else {
                posterURL = VtnHybridPosterUtils.getThumbPathForCard_r16x9(mContext, card);
                card.getThumb_r16x9_w150();
            }

            Glide.with(mContext)
                    .load(posterURL)
                    .placeholder(defaultIconId)
                    .into(itemVH.image);


            // Each text block follows the same order: holder visibility from its meta flag, then
            // text, size, gravity and the meta's line limit; a hidden block still gets its text
            // set.
            itemVH.hld_title.setVisibility( card.metaTitle().canShow() ? View.VISIBLE : View.GONE);
            itemVH.title.setText(VtnUtils.formatHTML(card.getTitle()));
            itemVH.title.setTextSize(VtnHybridPosterProperty.getHybridPoster_L2_Title_TextSize(card));
            itemVH.title.setGravity(VtnHybridPosterProperty.getHybridPoster_L2_TitleAlignment(card));
            itemVH.title.setMaxLines(card.metaTitle().maxLine());


            itemVH.hld_sub_line.setVisibility( card.metaSubLine().canShow() ? View.VISIBLE : View.GONE);
            // The sub line shows the subLine object's formatted text rather than a plain string
            // field.
            itemVH.sub_line.setText(VtnUtils.formatHTML(card.subLine().getFormattedText()));
            itemVH.sub_line.setTextSize(VtnHybridPosterProperty.getHybridPoster_L2_SubLine_TextSize(card));
            itemVH.sub_line.setGravity(VtnHybridPosterProperty.getHybridPoster_L2_SubLineAlignment(card));
            itemVH.sub_line.setMaxLines(card.metaSubLine().maxLine());



            itemVH.hld_description.setVisibility( card.metaDescription().canShow() ? View.VISIBLE : View.GONE);
            itemVH.description.setText(VtnUtils.formatHTML(card.getDescription()));
            itemVH.description.setTextSize(VtnHybridPosterProperty.getHybridPoster_L2_Description_TextSize(card));
            itemVH.description.setGravity(VtnHybridPosterProperty.getHybridPoster_L2_DescriptionAlignment(card));
            itemVH.description.setMaxLines(card.metaDescription().maxLine());


            // The gradient overlay is shown or removed as a whole, and its background drawable is
            // chosen per card by the property helper.
            itemVH.hld_full_gradient.setVisibility(card.metaGradient().canShow() ? View.VISIBLE : View.GONE);
            itemVH.hld_full_gradient.setBackgroundResource(VtnHybridPosterProperty.getHybridPoster_L2_GradientRes(card));

            // Shown when canShow is true and GONE otherwise, matching the other blocks despite the
            // negated test.
            itemVH.hld_btn_action_primary.setVisibility(!card.metaActionButtonPrimary().canShow() ? View.GONE : View.VISIBLE);
            itemVH.btn_action_primary.setText(VtnUtils.formatHTML(card.getActionButtonPrimary().getLabel()));
            itemVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            // Created anew on each bind and capturing this card, so a reused view reports the
            // button action of the card bound last; returning false leaves the event unconsumed by
            // the inner callback.
            itemVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fireOnVtnCardClicked(cardView,
                            card.getActionButtonPrimary().getNavURL(),
                            card.getActionButtonPrimary().getNavURL().getUrlParams());
                    return false;
                }
            }));


            // Touches on the card body report the card's primary action; button touches go through
            // the button's own listener and report its navigation URL.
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
