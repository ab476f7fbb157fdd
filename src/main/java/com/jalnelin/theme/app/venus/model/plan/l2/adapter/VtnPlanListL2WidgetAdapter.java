/*
 * Binds a list of plan widget objects to rows that each hold five card frames. getVtnCardView
 * inflates a row and wraps it in VtnPlanListL2WidgetVH. renderVtnCardView then hides every frame
 * and, by the object's runtime type, shows one frame and hands it to a matching card renderer.
 * Each renderer is an anonymous subclass whose click hook forwards to one of two abstract
 * callbacks, so a concrete subclass decides what a tap on a plan, poster, detail or bundle card
 * does.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.render.lib.hybrid.poster.l3.tuple.VtnCompositeListHybridPosterL3TupleRender;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.plan.l2.card.VtnPlanL2CardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.card.l3.VtnPlanL3CardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.card.message.VtnPlanMessageCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.card.planBundle.VtnPlanBundleCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridDetailCard;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridHorizontalListing;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridPoster;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectMessageCard;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectPlanCard;

import java.util.List;
import java.util.Map;

public abstract class VtnPlanListL2WidgetAdapter extends VtnBaseWidgetAdapter {

    /**
     * The layout id given to the base class is the same one getVtnCardView inflates for each row.
     */
    public VtnPlanListL2WidgetAdapter(Context context,  List<Object> mListVtnCachedObjects) {
        super(
                context,
                R.layout.vtn_adapter_widget_l2_plan_list,
                mListVtnCachedObjects);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object vtnWidgetObj, View cardView, ViewGroup parent) {
        // Each call inflates a new row with attachToRoot false, so the parent only supplies layout
        // params. The holder resolves all frame ids once, here, instead of on every render.
        return VtnPlanListL2WidgetVH.getInstance(
                                        LayoutInflater.from(getContext()).inflate(
                                                R.layout.vtn_adapter_widget_l2_plan_list,
                                                parent,
                                                false
                                            )
                                    );
    }

    @Override
    protected void renderVtnCardView(final Object vtnWidgetObj, VtnBaseWidgetViewHolder baseWidgetViewHolder) {
        // Holders of any other type are ignored, so nothing is rendered into a layout that lacks
        // these frames.
        if(!(baseWidgetViewHolder instanceof VtnPlanListL2WidgetVH)){
            return;
        }
        VtnPlanListL2WidgetVH planListL2WidgetVH = (VtnPlanListL2WidgetVH) baseWidgetViewHolder;
        // A holder may already have shown a different object type, so every frame is hidden before
        // the matching one is made visible again. Without this an earlier card would stay on
        // screen beside the new one.
        planListL2WidgetVH.hideAllFrames();
        // The checks are separate ifs, not else-if. An object that matches none of the types
        // leaves all frames hidden. For example, a VtnPlanObjectPlanCard makes
        // vtn_frame_l2_plan_card visible and renders into it.
        if(vtnWidgetObj instanceof VtnPlanObjectPlanCard) {
            render_tuple_plan(planListL2WidgetVH.vtn_frame_l2_plan_card, vtnWidgetObj);
        }
        if(vtnWidgetObj instanceof VtnPlanObjectHybridDetailCard) {
            render_tuple_hybrid_detail(planListL2WidgetVH.vtn_frame_hybrid_detail, vtnWidgetObj);
        }

        if(vtnWidgetObj instanceof VtnPlanObjectHybridHorizontalListing) {
            render_tuple_hybrid_plan_bundle(planListL2WidgetVH.vtn_frame_hybrid_horizontal_list, vtnWidgetObj);
        }

        if(vtnWidgetObj instanceof VtnPlanObjectHybridPoster) {
            render_tuple_hybrid_poster_l3(planListL2WidgetVH.vtn_frame_hybrid_poster_l3, vtnWidgetObj);
        }

        if(vtnWidgetObj instanceof VtnPlanObjectMessageCard) {
            render_tuple_message_card(planListL2WidgetVH.vtn_frame_message_card, vtnWidgetObj);
        }

    }

    /**
     * Each render method shows its frame first and builds a new renderer on every call. Plan card
     * taps reach onVtnCardClicked.
     */
    private void render_tuple_plan(View view, final Object vtnWidgetObj) {
        view.setVisibility(View.VISIBLE);
        new VtnPlanL2CardRender(mContext){
            protected void fireOnVtnCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData){
                VtnPlanListL2WidgetAdapter.this.onVtnCardClicked(view, vtnCardObject, userDefinedData);
            }
        }.renderCardView(view, vtnWidgetObj);
    }

    /**
     * The poster renderer receives the widget wrapped by the object, not the object itself. The
     * cast holds because renderVtnCardView calls this only after its instanceof check.
     */
    private void render_tuple_hybrid_poster_l3(View view, final Object vtnWidgetObj){
        view.setVisibility(View.VISIBLE);
        new VtnCompositeListHybridPosterL3TupleRender(mContext){
            protected void fireOnVtnTupleCardClicked(View view, Object vtnTupleCardObject, Map<String, String> userDefinedData){
                VtnPlanListL2WidgetAdapter.this.onVtnCardClicked(view, vtnTupleCardObject, userDefinedData);
            }
        }.renderCardView(
                view,
                (
                        (VtnPlanObjectHybridPoster) vtnWidgetObj
                ).getVtnHybridBaseWidget()
        );
    }

    /**
     * Detail cards report taps through onVtnBundleCardClicked, not onVtnCardClicked.
     */
    private void render_tuple_hybrid_detail(View view, final Object vtnWidgetObj) {
        view.setVisibility(View.VISIBLE);
        new VtnPlanL3CardRender(mContext){
            protected void fireOnVtnCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData){
                VtnPlanListL2WidgetAdapter.this.onVtnBundleCardClicked(view, vtnCardObject, userDefinedData);
            }
        }.renderCardView(view, vtnWidgetObj);
    }

    /**
     * Bundle cards share the onVtnBundleCardClicked callback with detail cards.
     */
    private void render_tuple_hybrid_plan_bundle(View view, final Object vtnWidgetObj) {
        view.setVisibility(View.VISIBLE);
        new VtnPlanBundleCardRender(mContext){
            protected void fireOnVtnCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData){
                VtnPlanListL2WidgetAdapter.this.onVtnBundleCardClicked(view, vtnCardObject, userDefinedData);
            }
        }.renderCardView(view, vtnWidgetObj);
    }

    private void render_tuple_message_card(View view, final Object vtnWidgetObj) {
        view.setVisibility(View.VISIBLE);
        new VtnPlanMessageCardRender(mContext){
            protected void fireOnVtnCardClicked(View view, Object vtnCardObject, Map userDefinedData){
                throw new AbstractMethodError();
            }
         }.renderCardView(view, vtnWidgetObj);
    }

    /**
     * Receives taps from plan cards and hybrid poster tuples. userDefinedData can be null, because
     * VtnPlanL2CardRender passes null.
     */
    protected abstract void onVtnCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData);

    /**
     * Receives taps from the hybrid detail and plan bundle renderers.
     */
    protected abstract void onVtnBundleCardClicked(View view, Object vtnCardObject, Map<String, String> userDefinedData);

}
