/*
 * Player page activity for home composite content, built on the inline player page implementation.
 * getVtnIntent resolves the target class from the package name plus a string resource, in the same
 * way as the other activities here. Each resume turns the shared pagination loader off, and back
 * closes the comment box before the normal back handling.
 */
package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.video.page.inline.v1.BaseVideoInlinePlayerPageV1ActivityImpl;

public class BaseHomeCompositePlayerPageActivity
        extends BaseVideoInlinePlayerPageV1ActivityImpl {

    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_home_composite_player_page_activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AbsCompositeListActivity.canShowPaginationLoader = false;
    }

    @Override
    public void onBackPressed() {
        // Runs before super, while the activity is still active, because super's back handling may
        // finish the activity.
        toggleVtnCommentBoxVisibility(false);
        super.onBackPressed();
    }
}
