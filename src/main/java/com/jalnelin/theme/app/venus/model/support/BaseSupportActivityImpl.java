/*
 * Support screen activity built on the composite-list base. It supplies a type-2 header, no
 * navigation bar or footer, and a content layout chosen by the configured default navigation bar
 * type. After setup it keeps handles to the support info and form views, so a fragment can show or
 * hide the form through VtnSupportFormCallback.
 */
package com.jalnelin.theme.app.venus.model.support;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.support.callback.VtnSupportFormCallback;

public class BaseSupportActivityImpl extends AbsCompositeListActivity implements VtnSupportFormCallback {

    private BaseSupportActivityImplVH mSupportPageVH;

    @Override
    protected View getVtnHeaderView(ViewGroup parentViewGroup) {
        return (getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parentViewGroup, false));
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        // Back navigation closes the screen, then applies the app's transition animation right
        // after finish().
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parentViewGroup) {
        return (null);
    }

    @Override
    protected View getVtnContentView(ViewGroup parentViewGroup) {
        // Type 2 selects the L2 support layout; any other value uses the fragment content layout.
        int layoutType = VtnAppBaseApiConfig.layoutDefaultNavigationBar(this);
        if(layoutType != 2) {
            return (getLayoutInflater().inflate(R.layout.vtn_support_fragment_content, parentViewGroup, false));
        } else {
            return (getLayoutInflater().inflate(R.layout.vtn_support_page_l2, parentViewGroup, false));
        }
    }

    @Override
    protected View getVtnFooterView(ViewGroup parentViewGroup) {
        return (null);
    }

    @Override
    protected void setupVtnView() {
        // The base setup runs first so the content view exists before its children are looked up;
        // an id absent from the chosen layout leaves its field null.
        super.setupVtnView();
        mSupportPageVH = new BaseSupportActivityImplVH();
        mSupportPageVH.vtn_support_info = findViewById(R.id.vtn_support_info);
        mSupportPageVH.vtn_support_form = findViewById(R.id.vtn_support_form);
    }

    @Override
    public void toggleVtnSupportFormVisibility(boolean visibility) {
        // Calls made before setupVtnView are ignored.
        if(mSupportPageVH!=null) {
            mSupportPageVH.toggleVtnSupportFormVisibility(visibility);
        }
    }

    @Override
    public boolean hideVtnAppSearchIcon() {
        return true;
    }
}
