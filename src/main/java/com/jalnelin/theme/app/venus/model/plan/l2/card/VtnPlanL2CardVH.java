/*
 * Holds the plan card's view references, filled once by VtnPlanL2CardRender and cached in the card
 * view's tag for reuse.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class VtnPlanL2CardVH {

    public View hld_card_content;

    public View hld_plan_name;
    public TextView plan_name;

    public View hld_plan_duration;
    public TextView plan_duration;

    public View hld_plan_description;
    public TextView plan_description;

    public View hld_btn_action_primary;
    public Button btn_action_primary;

}
