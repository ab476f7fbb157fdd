package com.jalnelin.theme.app.venus.model.plan.footer;

import android.content.Context;

import com.jalnelin.theme.app.venus.model.plan.l2.footer.VtnPlanListL2FooterTupleRender;

/**
 * The plan list's footer tuple (the plans' consent text): the same render as the L2 plan list's.
 */
public class VtnPlanListFooterTupleRender extends VtnPlanListL2FooterTupleRender {

    public VtnPlanListFooterTupleRender(Context context) {
        super(context);
    }
}
