/*
 * Holds a header row's two text views so later renders can reuse them.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.header;

import android.widget.TextView;

class VtnPlanListL2HeaderTupleVH {
    public TextView tag_line;
    public TextView title;
}
