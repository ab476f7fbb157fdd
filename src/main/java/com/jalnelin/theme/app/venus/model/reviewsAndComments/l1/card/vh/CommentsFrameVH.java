/*
 * Plain holder of public view references (Views, TextViews, a GridLayout, an EditText and two
 * Buttons) with no methods or logic. Whatever code creates it must assign each field before other
 * code reads it.
 */
package com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

public class CommentsFrameVH {
    public View hld_comments_card;
    public View hld_title;
    public TextView title;
    public View hld_sub_line;
    public TextView sub_line;

    /**
     * Typed as GridLayout rather than View, so code using this holder can add child views to it
     * directly.
     */
    public GridLayout comments_grid_layout;

    public EditText input_comment;
    public Button btn_action_primary;

    public View comments_loader;
    public View form_loader;

    public View hld_input_comment;
    public View hld_btn_action_primary;

    public View hld_form_alert_message;
    public TextView form_alert_message;

    public View hld_all_reviews_ratings;
    public Button btn_all_reviews_ratings;

    public TextView label_comment;
}
