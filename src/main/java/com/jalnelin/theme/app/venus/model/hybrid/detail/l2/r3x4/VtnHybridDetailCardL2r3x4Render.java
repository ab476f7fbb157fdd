/*
 * Supplies the card view for the 3:4 variant of the level-two hybrid detail card by inflating a
 * fixed layout. Binding is left to the inherited base and to subclasses.
 */
package com.jalnelin.theme.app.venus.model.hybrid.detail.l2.r3x4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.hybrid.detail.l2.base.VtnHybridDetailCardL2BaseRender;

public abstract class VtnHybridDetailCardL2r3x4Render extends VtnHybridDetailCardL2BaseRender {

    public VtnHybridDetailCardL2r3x4Render(Context mContext) {
        super(mContext);
    }

    @Override
    public View getCardView(ViewGroup parentViewGroup) {
        int VTN_LAYOUT_RESOURCE = getVtnLayoutResource();
        // Because attachToRoot is false, the parent only supplies layout parameters and the caller
        // must add the returned view itself.
        return LayoutInflater.
                from(mContext).
                inflate(VTN_LAYOUT_RESOURCE, parentViewGroup, false);
    }


    private int getVtnLayoutResource() {
        return R.layout.vtn_detail_card_hybrid_l2_r3x4;
    }


}
