/*
 * Plain holder of public view references: two containers, two TextViews and a RatingBar, with no
 * logic; every field stays null until assigned.
 */
package com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.vh;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

public class ReviewsFrameVH {
    public View hld_title;
    public TextView title;
    public View hld_sub_line;
    public TextView sub_line;

    public RatingBar ratingBar;
}
