/*
 * Wraps one hybrid detail widget in a type of its own. The constructor stores the reference as
 * given, null included, and the getter returns that same reference.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.object;

import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;

public class VtnPlanObjectHybridDetailCard {
    private VtnHybridDetailWidget mVtnHybridDetailWidget = null;

    public VtnPlanObjectHybridDetailCard(VtnHybridDetailWidget objVtnHybridDetailWidget) {
        mVtnHybridDetailWidget = objVtnHybridDetailWidget;
    }

    public VtnHybridDetailWidget getVtnHybridDetailWidget() {
        return mVtnHybridDetailWidget;
    }
}
