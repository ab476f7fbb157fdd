package com.jalnelin.theme.app.venus.model.plan.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.plan.l2.card.VtnPlanL2CardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectPlanCard;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the plan list: one plan card (the L2 plan card render) per VtnNodePlan; subclasses
 * decide what a click on a card does.
 */
public abstract class VtnPlanListWidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnPlanListWidgetAdapter(Context context, List<Object> mListVtnCachedObjects) {
        super(context, R.layout.vtn_card_plan_l2, mListVtnCachedObjects);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object vtnWidgetObj, View cardView, ViewGroup parent) {
        return new VtnPlanCardVH(LayoutInflater.from(getContext()).inflate(R.layout.vtn_card_plan_l2, parent, false));
    }

    @Override
    protected void renderVtnCardView(Object vtnWidgetObj, VtnBaseWidgetViewHolder baseWidgetViewHolder) {
        if (!(vtnWidgetObj instanceof VtnNodePlan) || !(baseWidgetViewHolder instanceof VtnPlanCardVH)) {
            return;
        }
        new VtnPlanL2CardRender(mContext) {
            protected void fireOnVtnCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData) {
                VtnPlanListWidgetAdapter.this.onVtnCardClicked(view, vtnCardObject, userDefinedData);
            }
        }.renderCardView(((VtnPlanCardVH) baseWidgetViewHolder).getRootView(), new VtnPlanObjectPlanCard((VtnNodePlan) vtnWidgetObj));
    }

    protected abstract void onVtnCardClicked(View view, Object node, Map<String, String> params);

    private static class VtnPlanCardVH extends VtnBaseWidgetViewHolder {
        private final View mRootView;

        VtnPlanCardVH(View rootView) {
            mRootView = rootView;
        }

        public View getRootView() {
            return mRootView;
        }
    }
}
