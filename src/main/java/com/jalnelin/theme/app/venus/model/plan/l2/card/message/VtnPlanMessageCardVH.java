/*
 * Holds the message card's title and body views together with the wrappers that are shown or
 * hidden around them.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card.message;

import android.view.View;
import android.widget.TextView;

public class VtnPlanMessageCardVH {

    public View hld_title;
    public TextView title;

    public View hld_message;
    public TextView message;

}
