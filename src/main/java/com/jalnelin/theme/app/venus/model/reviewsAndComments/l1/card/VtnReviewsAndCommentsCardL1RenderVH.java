/*
 * View holder for a reviews and comments card: a star rating frame and a comments frame, each
 * paired with a nested holder created with the card.
 */
package com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card;

import android.view.View;

import com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.vh.CommentsFrameVH;
import com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.vh.ReviewsFrameVH;

public class VtnReviewsAndCommentsCardL1RenderVH {

    public View hld_frame_star_rating;
    public ReviewsFrameVH mReviewsFrameVH = new ReviewsFrameVH();
    public View hld_frame_comments;
    public CommentsFrameVH mCommentsFrameVH = new CommentsFrameVH();
}
