package com.jalnelin.theme.app.venus.model.plan.adapter.list;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.plan.l2.adapter.VtnPlanListL2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectPlanCard;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the plan list: the L2 plan list adapter, each VtnNodePlan shown as its plan card;
 * subclasses decide what a click on a card does.
 */
public abstract class VtnPlanListWidgetAdapter extends VtnPlanListL2WidgetAdapter {

    public VtnPlanListWidgetAdapter(Context context, List<Object> mListVtnCachedObjects) {
        super(context, mListVtnCachedObjects);
    }

    @Override
    protected void renderVtnCardView(Object vtnWidgetObj, VtnBaseWidgetViewHolder baseWidgetViewHolder) {
        super.renderVtnCardView(vtnWidgetObj instanceof VtnNodePlan ? new VtnPlanObjectPlanCard((VtnNodePlan) vtnWidgetObj) : vtnWidgetObj,
                baseWidgetViewHolder);
    }

    @Override
    protected void onVtnBundleCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData) {
    }
}
