/*
 * Holds the card's child views, looked up once by VtnPlanL3CardRender and kept in the card view's
 * tag. Each hld_ view is a container whose visibility the renderer toggles, while its paired view
 * gets the content.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card.l3;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class VtnPlanL3CardVH {
    public View hld_frame_thumbnail;
    public ImageView image;
    public View hld_title;
    public TextView title;

    public View hld_badges;
    public GridLayout badges_grid_layout;

    public View hld_sub_line;
    public TextView sub_line;
    public View hld_description;
    public TextView description;
    public View hld_footnote;
    public TextView footnote;

    public View hld_btn_action_primary;
    public Button btn_action_primary;

    public View hld_label_signIn;
    public TextView label_signIn;
    /**
     * The two divider containers have no content view; they show only when sign-in and plans are
     * both shown.
     */
    public View hld_label_divider;
    public View hld_label_plans;
    public TextView label_plans;

    public View hld_btn_action_signIn;
    public Button btn_action_signIn;
    public View hld_action_divider;
    public View hld_btn_action_plans;
    public Button btn_action_plans;
}
