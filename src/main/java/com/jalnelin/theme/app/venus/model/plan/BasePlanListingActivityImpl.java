/*
 * Configures the plan listing screen on top of the composite list activity. It inflates the type-2
 * header, supplies no navigation bar and hides the search icon. It picks one of two content
 * layouts from a boolean resource. The navigation button closes the activity with the app's
 * transition.
 */
package com.jalnelin.theme.app.venus.model.plan;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BasePlanListingActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        // Returning null tells the base activity there is no navigation bar view for this screen.
        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {

        // True selects the l2 content layout, false the default one; being a resource, the value
        // can differ per configuration qualifier without code changes.
        if(mContext.getResources().getBoolean(R.bool.vtn_use_plan_list_card_layout_l2)){
            return getLayoutInflater().inflate(R.layout.vtn_plan_list_page_l2_fragment_content, parent, false);
        } else {
            return getLayoutInflater().inflate(R.layout.vtn_plan_list_page_fragment_content, parent, false);
        }
    }

    @Override
    public boolean hideVtnAppSearchIcon(){
        return true;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        // finish runs first and the transition override right after it, the order Android needs
        // for the custom exit animation to apply.
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }
}
