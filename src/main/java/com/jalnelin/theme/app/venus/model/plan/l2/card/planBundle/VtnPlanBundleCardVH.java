/*
 * Holds the bundle card's header title, primary button and hybrid card frame views, along with the
 * wrappers that are shown or hidden.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card.planBundle;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnPlanBundleCardVH {

    public View hld_header_title;
    public TextView header_title;

    public View hld_btn_action_primary;
    public Button btn_action_primary;

    public View hld_frame_layout_hybrid_card;
}
