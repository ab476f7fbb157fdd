/*
 * Wraps one hybrid base widget in its own type. The getter returns exactly the reference passed to
 * the constructor, null included.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.object;

import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;

public class VtnPlanObjectHybridPoster {
    private VtnHybridBaseWidget mVtnHybridBaseWidget = null;

    public VtnPlanObjectHybridPoster(VtnHybridBaseWidget objVtnHybridBaseWidget) {
        mVtnHybridBaseWidget = objVtnHybridBaseWidget;
    }

    public VtnHybridBaseWidget getVtnHybridBaseWidget() {
        return mVtnHybridBaseWidget;
    }
}
