/*
 * Player page activity for stacked composite content, built on the inline player page
 * implementation. getVtnIntent names its class by joining the package name and a string resource,
 * and opens it without a transition animation. Each resume turns the shared pagination loader off,
 * and this page supplies no navigation bar view.
 */
package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.BaseVideoInlinePlayerPageV1ActivityImpl;

public class BaseStackedCompositePlayerPageActivity
        extends BaseVideoInlinePlayerPageV1ActivityImpl {

    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_stacked_composite_player_page_activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AbsCompositeListActivity.canShowPaginationLoader = false;
    }

    @Override
    protected View getVtnNavigationBarView(final ViewGroup rootView) {
        // Returns null instead of a navigation bar view for this page.
        return null;
    }
}
