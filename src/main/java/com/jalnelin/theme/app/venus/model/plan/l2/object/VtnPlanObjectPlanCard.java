/*
 * Wraps one plan node in its own type and returns it as given, null included.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.object;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;

public class VtnPlanObjectPlanCard {
	private VtnNodePlan mVtnNodePlan = null;

	public VtnPlanObjectPlanCard(VtnNodePlan objVtnNodePlan) {
		this.mVtnNodePlan = objVtnNodePlan;
	}

	public VtnNodePlan getVtnNodePlan() {
		return this.mVtnNodePlan;
	}
}
