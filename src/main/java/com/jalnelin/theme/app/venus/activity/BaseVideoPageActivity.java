/*
 * Base for the video page activity. getVtnIntent builds an explicit, animation-free intent from
 * the package name plus a string resource. Each resume also sets this page's intent as the v1 PiP
 * player's back-stack target and resets the shared pagination flags.
 */
package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.video.player.v1.VtnVideoPiPPlayerActivity_v1;
import com.jalnelin.theme.app.venus.model.video.videopage.BaseVideoPageActivityImpl;

public abstract class BaseVideoPageActivity
        extends BaseVideoPageActivityImpl {

    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_video_page_activity_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike the home screen, this overwrites the back-stack intent on every resume, and it
        // writes the v1 PiP player's field rather than the route activity's.
        VtnVideoPiPPlayerActivity_v1.__PIP_BACKSTACK_INTENT = getIntent();
        AbsCompositeListActivity.canWaitForPagination = true;
        AbsCompositeListActivity.canShowPaginationLoader = false;
    }
}
