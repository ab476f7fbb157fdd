/*
 * Keeps references to one row's frame container and its five card frames, found once by id through
 * getInstance. The adapter calls hideAllFrames on every render and then shows a single frame.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

class VtnPlanListL2WidgetVH extends VtnBaseWidgetViewHolder {

    private View mRootView;
    /**
     * Container whose direct children hideAllFrames hides.
     */
    private ViewGroup vtn_card_frame_hld;

    public View vtn_frame_hybrid_poster_l3;
    public View vtn_frame_l2_plan_card;
    public View vtn_frame_hybrid_detail;
    public View vtn_frame_message_card;
    public View vtn_frame_hybrid_horizontal_list;

    /**
     * setupLayoutReferences must run before hideAllFrames, because that method reads
     * vtn_card_frame_hld.
     */
    public static VtnBaseWidgetViewHolder getInstance(View rootView){
        VtnPlanListL2WidgetVH vh = new VtnPlanListL2WidgetVH();
        vh.setupLayoutReferences(rootView);
        return vh;
    }

    public View getRootView(){
        return mRootView;
    }

    /**
     * rootView must contain vtn_card_frame_hld, because hideAllFrames uses it without a null
     * check.
     */
    public void setupLayoutReferences(View rootView){
        mRootView = rootView;
        vtn_card_frame_hld = (ViewGroup) mRootView.findViewById(R.id.vtn_card_frame_hld);
        setupCardFrames();
    }

    /**
     * Only direct children of the container are hidden. GONE removes them from layout as well as
     * from view, and a container with zero children is left unchanged.
     */
    public void hideAllFrames(){
        int len = vtn_card_frame_hld.getChildCount();
        View v = null;
        for(int i=0; i<len; i++){
            v = vtn_card_frame_hld.getChildAt(i);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Frames are looked up from the root rather than the container. Any id that is absent from the
     * layout leaves its field null.
     */
    private void setupCardFrames(){
        vtn_frame_hybrid_poster_l3 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l3);
        vtn_frame_l2_plan_card = mRootView.findViewById(R.id.vtn_frame_l2_plan_card);
        vtn_frame_hybrid_detail = mRootView.findViewById(R.id.vtn_frame_hybrid_detail);
        vtn_frame_message_card = mRootView.findViewById(R.id.vtn_frame_message_card);
        vtn_frame_hybrid_horizontal_list = mRootView.findViewById(R.id.vtn_frame_hybrid_horizontal_list);
    }

}
