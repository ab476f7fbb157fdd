/*
 * Caches the child views of one comment card, filled once by VtnCommentCardRender and kept in the
 * card's tag.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.card;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.app.view.VtnJalnelinFontIconV2;

class VtnCommentCardVH {
    public ImageView image;
    public TextView name;
    public TextView time;
    public TextView message;
    public VtnJalnelinFontIconV2 fallback_image;
}
