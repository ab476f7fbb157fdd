/*
 * Configures the RSS feed screen on top of the composite list activity. It supplies the header and
 * RSS content layouts, shows no top menu or navigation bar, and keeps the default footer. When the
 * navigation button is pressed, the screen closes itself with the app transition.
 */
package com.jalnelin.theme.app.venus.model.rssFeed;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BaseRSSFeedActivityImpl extends AbsCompositeListActivity {

    @Override
    protected void fetchPageData() {

        // No request is made here; the base response handling is called directly with null.
        this.handlePageDataResponse(null);
    }

    @Override
    protected View getVtnHeaderView(final ViewGroup parent) {

        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
    }

    @Override
    protected View getVtnContentView(final ViewGroup parent) {

        return getLayoutInflater().inflate(R.layout.vtn_rss_feed_fragment_content, parent, false);
    }

    @Override
    protected View getVtnTopMenuView(final ViewGroup parent) {

        return null;
    }

    @Override
    protected View getVtnNavigationBarView(final ViewGroup parent) {

        return null;
    }

    @Override
    protected View getVtnFooterView(final ViewGroup parent) {

        return super.getVtnFooterView(parent);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {

        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    public boolean hideVtnAppSearchIcon() {

        // Returning false means the search icon is not hidden on this screen.
        return false;
    }


    @Override
    protected boolean canAllowRestrictedViewing() {

        return true;
    }

}
