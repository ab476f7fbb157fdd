/*
 * Builds one carousel page for a hybrid card in layout 2 at the 3:4 ratio. The subclass only
 * supplies its layout resource. The static factory creates an instance of this fragment, passes it
 * the card JSON as an argument, and wraps it in a view-pager item titled with the card's title.
 */
package com.jalnelin.theme.app.venus.model.carousel.hybrid.l2.fragment.r3x4;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.card.VtnBaseCardData;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l2.fragment.base.VtnHybridCarouselCardL2BaseFragment;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import org.json.JSONObject;

public class VtnHybridCarouselCardL2r3x4Fragment extends VtnHybridCarouselCardL2BaseFragment {

    @Override
    protected int getVtnCarouselLayoutResource() {
        return R.layout.vtn_hybrid_carousel_l2_r3x4;
    }

    /**
     * Returns null when the parsed card data is not a VtnHybridCardData, so a caller must check
     * the result before adding it to a page list.
     */
    public static VtnBaseViewPagerItem getViewPagerItemInstance(JSONObject vtnJsonObject) {
        Object vtnCardDataObj = VtnCardData.getCardDataObj(vtnJsonObject);
        if (vtnCardDataObj instanceof VtnHybridCardData) {
            VtnBaseCardData vtnCardData = (VtnHybridCardData) vtnCardDataObj;
            VtnBaseViewPagerItem vtnViewPagerItem = new VtnBaseViewPagerItem();
            vtnViewPagerItem.setTitle(vtnCardData.getTitle());
            Fragment fragment = new VtnHybridCarouselCardL2r3x4Fragment();
            Bundle bundle = new Bundle();
            // The whole card JSON is stored as its string form under the key vtn_object, because a
            // Bundle can carry a String but not a JSONObject.
            bundle.putString("vtn_object", String.valueOf(vtnJsonObject));
            fragment.setArguments(bundle);
            vtnViewPagerItem.setFragment(fragment);
            return vtnViewPagerItem;
        }
        return null;
    }
}
