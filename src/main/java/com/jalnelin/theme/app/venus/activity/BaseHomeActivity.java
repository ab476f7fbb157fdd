/*
 * Base for the home screen activity. getVtnIntent builds an explicit intent whose class name is
 * the package name plus a name read from string resources. On each resume, the home screen keeps
 * its first intent as the picture-in-picture back-stack target, turns the shared pagination loader
 * off, allows pagination waiting and empties the comments card list.
 */
package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.object.VtnCommentsCardObject;
import com.jalnelin.theme.app.venus.model.video.page.pip.BaseVideoInlinePlayerPageRouteActivityImpl;

public abstract class BaseHomeActivity
        extends BaseHomeActivityImpl {

    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        // For example, package a.b and the resource value HomeActivity give the class
        // a.b.HomeActivity, so the resource must name a declared activity.
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_home_activity_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only while empty, so the first home intent resumed is kept and later resumes leave
        // it alone.
        if (BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT == null) {
            BaseVideoInlinePlayerPageRouteActivityImpl.__PIP_BACKSTACK_INTENT = getIntent();
        }
        AbsCompositeListActivity.canShowPaginationLoader = false;
        AbsCompositeListActivity.canWaitForPagination = true;
        VtnCommentsCardObject.clearCommentsCardList();
    }
}
