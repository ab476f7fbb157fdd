/*
 * Binds one RSS-style item to an inflated card layout. renderCardView looks up the card's views
 * once and caches them in a view holder on the card view's tag, so a recycled card skips
 * findViewById on later binds. The image is loaded through Glide with a 16:9 placeholder, and
 * three private checks show or hide the play icon, the date line and the title rows. The widget
 * given to the constructor supplies the "more" label text, and a touch on the content area reports
 * a card click through fireOnVtnCardClicked.
 */
package com.jalnelin.render.lib.hybrid.rssCard.l1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeItems;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;

public abstract class VtnHybridRssCardL1BaseRender extends VtnBaseCardRender {
    /**
     * Widget whose labels().more text fills the more label on every bind; it is set once, in the
     * constructor.
     */
    private VtnBaseWidget mVtnBaseWidget;

    public VtnHybridRssCardL1BaseRender(final Context context, final VtnBaseWidget widget) {
        super(context);
        mVtnBaseWidget = widget;
    }

    @Override
    protected View getCardView(final ViewGroup parentView, final VtnBaseWidget widget) {
        // attachToRoot is false, so parentView only supplies layout params and the caller decides
        // when the view is added.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_hybrid_rss_card_v1, parentView, false);
    }

    @Override
    public void renderCardView(final View cardView, final Object item) {
        // Any other item type returns early and leaves the card's views showing whatever they held
        // before.
        if (!(item instanceof VtnNodeItems)) {
            return;
        }

        final VtnHybridRssCardL1BaseVH vh;
        final VtnNodeItems nodeItem = (VtnNodeItems) item;

        // A holder on the tag means this view was bound before; a missing or different tag leads
        // to a fresh lookup of every view.
        if (cardView.getTag() instanceof VtnHybridRssCardL1BaseVH) {
            vh = (VtnHybridRssCardL1BaseVH) cardView.getTag();
        } else {
            vh = null;
        }

        VtnHybridRssCardL1BaseVH _vh;
        if (vh == null) {
            _vh = new VtnHybridRssCardL1BaseVH();
            _vh.hld_content = cardView.findViewById(R.id.hld_content);
            _vh.hld_image = cardView.findViewById(R.id.hld_image);
            _vh.image = cardView.findViewById(R.id.image);
            _vh.hld_over_line = cardView.findViewById(R.id.hld_over_line);
            _vh.over_line = cardView.findViewById(R.id.over_line);
            _vh.hld_title = cardView.findViewById(R.id.hld_title);
            _vh.title = cardView.findViewById(R.id.title);
            _vh.hld_more = cardView.findViewById(R.id.hld_more);
            _vh.more_label = cardView.findViewById(R.id.more_label);
            _vh.play_icon = cardView.findViewById(R.id.play_icon);

            // This replaces any existing tag, so later binds of the same view reuse this holder.
            cardView.setTag(_vh);
        } else {
            _vh = vh;
        }

        final int placeHolder_resId = R.drawable.vtn_card_default_16x9;

        final String urlImage = nodeItem.getArticleImage();

        // With a URL, Glide shows the placeholder until the image arrives. Without one, clear
        // cancels any load started by an earlier bind of this recycled view, so an older image
        // can't land later over the placeholder.
        if (!VtnUtils.isEmptyStr(urlImage)) {
            Glide.with(_vh.image)
                    .load(urlImage)
                    .placeholder(placeHolder_resId)
                    .into(_vh.image);
        } else {
            Glide.with(_vh.image).clear(_vh.image);
            _vh.image.setImageResource(placeHolder_resId);
        }

        _vh.play_icon.setVisibility(getPlayIconVisibility(nodeItem));
        _vh.hld_over_line.setVisibility(getOverLineVisibility(nodeItem));
        // The date text is set even when its row is hidden. Visibility is decided from getPubDate,
        // while the text shown comes from getFormattedDate.
        _vh.over_line.setText(VtnUtils.formatHTML(nodeItem.getFormattedDate()));

        _vh.hld_title.setVisibility(getTitleVisibility(nodeItem));
        _vh.title.setText(VtnUtils.formatHTML(nodeItem.getTitle()));

        _vh.more_label.setText(VtnUtils.formatHTML(mVtnBaseWidget.labels().more));

        // The inner onTouch returns false, so it leaves the event unconsumed and the dummy click
        // listener can still receive it.
        _vh.hld_content.setOnClickListener(VtnUtils.getDummyOnClickListener());
        _vh.hld_content.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // A new listener is built on every bind, so it always captures this bind's item
                // rather than an earlier one.
                fireOnVtnCardClicked(cardView, nodeItem, null);
                return false;
            }
        }));
    }

    /**
     * The icon shows only when the item is non-null, has a YouTube object, canShow() is true and
     * the iframe HTML is non-empty; the first failed check returns GONE.
     */
    private int getPlayIconVisibility(final VtnNodeItems nodeItem) {

        if (nodeItem == null) {
            return View.GONE;
        }

        if (!nodeItem.hasYouTubeObj()) {
            return View.GONE;
        }

        if (!nodeItem.canShow()) {
            return View.GONE;
        }

        final String videoPath =
                nodeItem.getIFrameHtml();

        if (VtnUtils.isEmptyStr(videoPath)) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    private int getOverLineVisibility(final VtnNodeItems nodeItem) {
        if (nodeItem == null) {
            return View.GONE;
        }

        // Hidden for a null or empty publication date, even when getFormattedDate would return
        // text.
        if ((nodeItem.getPubDate() == null)
                || VtnUtils.isEmptyStr(nodeItem.getPubDate())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    private int getTitleVisibility(final VtnNodeItems nodeItem) {
        if (nodeItem == null) {
            return View.GONE;
        }

        if ((nodeItem.getTitle() == null) || VtnUtils.isEmptyStr(nodeItem.getTitle())) {
            return View.GONE;
        }

        return View.VISIBLE;
    }
}
