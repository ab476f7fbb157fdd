/*
 * Wraps one message widget in its own type. The getter returns the constructor's argument
 * unchanged, which may be null.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.object;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;

public class VtnPlanObjectMessageCard {
    private VtnMessageWidget mVtnMessageWidget = null;

    public VtnPlanObjectMessageCard(VtnMessageWidget objVtnMessageWidget) {
        mVtnMessageWidget = objVtnMessageWidget;
    }

    public VtnMessageWidget getVtnMessageWidget() {
        return mVtnMessageWidget;
    }
}
