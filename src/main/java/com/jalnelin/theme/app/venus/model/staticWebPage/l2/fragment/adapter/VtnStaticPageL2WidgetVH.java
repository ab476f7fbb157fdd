/*
 * Holds the row's root view, the container of card frames, and the four frame views. All of them
 * are looked up by id once, when the holder is built. getInstance creates the holder and binds it
 * to a root. The adapter then calls hideAllFrames and reads the public frame fields to pick which
 * frame to show.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;

public class VtnStaticPageL2WidgetVH extends VtnBaseWidgetViewHolder {

    private View mRootView;
    private ViewGroup vtn_card_frame_hld;
    /**
     * Public so the adapter can reach them directly. Each is null if the inflated layout lacks its
     * id.
     */
    public View vtn_frame_static_page_l2_message, vtn_frame_hybrid_poster_l3, vtn_frame_hybrid_poster_l2, vtn_frame_hybrid_poster_l1;

    /**
     * The bind step must happen here, before any hideAllFrames call, because that method
     * dereferences the container field.
     */
    public static VtnBaseWidgetViewHolder getInstance(View rootView) {
        VtnStaticPageL2WidgetVH vtnStaticPageL2WidgetVH = new VtnStaticPageL2WidgetVH();
        vtnStaticPageL2WidgetVH.setupLayoutReferences(rootView);
        return vtnStaticPageL2WidgetVH;
    }

    @Override
    public View getRootView() {
        return this.mRootView;
    }

    public void setupLayoutReferences(View layout) {
        mRootView = layout;
        vtn_card_frame_hld = (ViewGroup) mRootView.findViewById(R.id.vtn_card_frame_hld);
        setupCardFrames();
    }

    public void hideAllFrames() {
        // Hides every direct child of the container, not only the four named frames. A frame
        // nested deeper would not be hidden by this loop.
        for (int i=0; i<vtn_card_frame_hld.getChildCount(); i++) {
            View view = vtn_card_frame_hld.getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    //Card Frames
    private void setupCardFrames() {
        // Looked up from the root, not from the container, so these ids may sit anywhere in the
        // row layout.
        vtn_frame_static_page_l2_message = mRootView.findViewById(R.id.vtn_frame_static_page_l2_message);
        vtn_frame_hybrid_poster_l3 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l3);
        vtn_frame_hybrid_poster_l2 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l2);
        vtn_frame_hybrid_poster_l1 = mRootView.findViewById(R.id.vtn_frame_hybrid_poster_l1);
    }
}
