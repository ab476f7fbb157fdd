/*
 * Binds a list of widget objects to rows that share one layout, which holds a frame for each card
 * kind. renderVtnCardView first hides every frame. It then shows and fills only the frame that
 * matches the object. Message widgets go to the message frame through VtnStaticPageL2CardRender.
 * Hybrid widgets of type "HybridPosterWidget" go to one of three poster frames, chosen by their
 * layout number. Each renderer's click callback forwards to one of the two abstract hooks, so a
 * subclass decides what a click does.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.render.lib.hybrid.poster.l1.tuple.VtnCompositeListHybridPosterL1TupleRender;
import com.jalnelin.render.lib.hybrid.poster.l2.tuple.VtnCompositeListHybridPosterL2TupleRender;
import com.jalnelin.render.lib.hybrid.poster.l3.tuple.VtnCompositeListHybridPosterL3TupleRender;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.card.VtnStaticPageL2CardRender;

import java.util.List;
import java.util.Map;

public abstract class VtnStaticPageL2WidgetAdapter extends VtnBaseWidgetAdapter {

    public VtnStaticPageL2WidgetAdapter(Context context, List<?> vtnObjectList) {
        super(context, R.layout.vtn_adapter_widget_l2_static_page, vtnObjectList);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object vtnObj, View vtnConvertView, ViewGroup vtnParent) {
        // Builds a new row view and holder on every call. The parent is passed with attachToRoot
        // false, so the parent's layout params apply but attaching the view is left to the caller.
        return VtnStaticPageL2WidgetVH.getInstance(LayoutInflater.from(getContext()).inflate(R.layout.vtn_adapter_widget_l2_static_page, vtnParent, false));
    }


    @Override
    protected void renderVtnCardView(Object vtnObj, VtnBaseWidgetViewHolder vtnBaseViewHolder) {
        // A holder of any other type gets nothing rendered into it.
        if (!(vtnBaseViewHolder instanceof VtnStaticPageL2WidgetVH)) {
            return;
        }

        VtnStaticPageL2WidgetVH vtnStaticPageL2WidgetVH = (VtnStaticPageL2WidgetVH) vtnBaseViewHolder;
        // Runs before any frame is shown, so a row drawn earlier for another widget kind does not
        // keep its old frame visible next to the new one.
        vtnStaticPageL2WidgetVH.hideAllFrames();

        if (vtnObj instanceof VtnMessageWidget) {
            render_tuple_static_message(vtnStaticPageL2WidgetVH.vtn_frame_static_page_l2_message, vtnObj);
        }
        if (vtnObj instanceof VtnHybridBaseWidget) {
            VtnHybridBaseWidget vtnHybridBaseWidget = (VtnHybridBaseWidget) vtnObj;

            // Only this exact type string is rendered. Any other hybrid widget leaves all frames
            // hidden, so its row shows no card.
            if (vtnHybridBaseWidget != null && "HybridPosterWidget".equals(vtnHybridBaseWidget.getType())) {

                int layoutType = vtnHybridBaseWidget.getLayout();
                // The layout number picks the frame. For example, 2 fills the l2 poster frame, and
                // 0 or 4 falls to the default and fills the l1 frame.
                switch (layoutType) {
                    case 1:
                        render_tuple_hybrid_poster_l1(vtnStaticPageL2WidgetVH.vtn_frame_hybrid_poster_l1, vtnObj);
                        break;
                    case 2:
                        render_tuple_hybrid_poster_l2(vtnStaticPageL2WidgetVH.vtn_frame_hybrid_poster_l2, vtnObj);
                        break;
                    case 3:
                        render_tuple_hybrid_poster_l3(vtnStaticPageL2WidgetVH.vtn_frame_hybrid_poster_l3, vtnObj);
                        break;
                    default:
                        render_tuple_hybrid_poster_l1(vtnStaticPageL2WidgetVH.vtn_frame_hybrid_poster_l1, vtnObj);
                }
            }
        }
    }

    /**
     * Makes the message frame visible, then renders it with a new anonymous renderer. Its card
     * click calls onVtnPrimaryButtonClicked with the view only, dropping the object and map.
     */
    private void render_tuple_static_message(View vtn_frame_static_page, Object vtnObj) {
        vtn_frame_static_page.setVisibility(View.VISIBLE);

        new VtnStaticPageL2CardRender(mContext) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object vtnObject, Map<String, String> map) {
                VtnStaticPageL2WidgetAdapter.this.onVtnPrimaryButtonClicked(view);
            }
        }.renderCardView(vtn_frame_static_page, vtnObj);
    }

    /**
     * Shows the l3 poster frame and renders it. Tuple clicks pass view, object and map straight to
     * onVtnCardClicked.
     */
    private void render_tuple_hybrid_poster_l3(View vtn_frame_hybrid_poster_l3, Object vtnObj) {
        vtn_frame_hybrid_poster_l3.setVisibility(View.VISIBLE);

        new VtnCompositeListHybridPosterL3TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object vtnObject, Map<String, String> vtnHashMap) {
                VtnStaticPageL2WidgetAdapter.this.onVtnCardClicked(view, vtnObject, vtnHashMap);
            }
        }.renderCardView(vtn_frame_hybrid_poster_l3, vtnObj);
    }

    /**
     * Same as the l3 path, but for the l2 poster frame and its renderer.
     */
    private void render_tuple_hybrid_poster_l2(View vtn_frame_hybrid_poster_l2, Object vtnObj) {
        vtn_frame_hybrid_poster_l2.setVisibility(View.VISIBLE);

        new VtnCompositeListHybridPosterL2TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object vtnObject, Map<String, String> vtnHashMap) {
                VtnStaticPageL2WidgetAdapter.this.onVtnCardClicked(view, vtnObject, vtnHashMap);
            }
        }.renderCardView(vtn_frame_hybrid_poster_l2, vtnObj);
    }

    /**
     * Same as the l3 path, but for the l1 poster frame. This path also serves as the fallback for
     * unknown layout numbers.
     */
    private void render_tuple_hybrid_poster_l1(View vtn_frame_hybrid_poster_l1, Object vtnObj) {
        vtn_frame_hybrid_poster_l1.setVisibility(View.VISIBLE);

        new VtnCompositeListHybridPosterL1TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View view, Object vtnObject, Map<String, String> vtnHashMap) {
                VtnStaticPageL2WidgetAdapter.this.onVtnCardClicked(view, vtnObject, vtnHashMap);
            }
        }.renderCardView(vtn_frame_hybrid_poster_l1, vtnObj);
    }

    /**
     * Called for taps on any hybrid poster tuple, with the object and map that the tuple renderer
     * reports.
     */
    protected abstract void onVtnCardClicked(View view, Object vtnObject, Map<String, String> vtnHashMap);
    /**
     * Called when the message card's primary button is touched. It receives only the touched view.
     */
    protected abstract void onVtnPrimaryButtonClicked(View view);
}
