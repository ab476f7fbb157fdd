/*
 * Settings screen on the composite-list base: it supplies a type-2 header and the settings content
 * layout, shows no navigation bar and hides the app search icon. The navigation button closes the
 * activity with the app's own transition.
 */
package com.jalnelin.theme.app.venus.model.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BaseSettingsActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnHeaderView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, container, false);
    }

    @Override
    protected View getVtnContentView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.vtn_settings_page_fragment_content, container, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup container) {
        return null;
    }

    @Override
    public boolean hideVtnAppSearchIcon() {
        return true;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment callingFragment) {
        finish();
        // Called right after finish, where Android applies a pending transition override to the
        // closing activity.
        VtnAppAnimation.overridePendingTransition(this);
    }
}
