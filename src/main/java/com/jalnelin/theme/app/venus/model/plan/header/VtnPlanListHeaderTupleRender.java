package com.jalnelin.theme.app.venus.model.plan.header;

import android.content.Context;

import com.jalnelin.theme.app.venus.model.plan.l2.header.VtnPlanListL2HeaderTupleRender;

/**
 * The plan list's header tuple: the same render as the L2 plan list's.
 */
public class VtnPlanListHeaderTupleRender extends VtnPlanListL2HeaderTupleRender {

    public VtnPlanListHeaderTupleRender(Context context) {
        super(context);
    }
}
