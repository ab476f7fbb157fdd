/*
 * Builds the launch Intent for the picture-in-picture player from a trailer node. When a base
 * Intent is available, it stores an optional detail widget in a static field of
 * VtnBaseVideoPiPPlayerActivity_v1. It then puts the trailer key, id and title plus the resume
 * flag as extras and adds FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeTrailer;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.theme.app.venus.activity.BaseVideoPiPPlayerActivity;

public abstract class BaseVideoPiPPlayerActivityImpl extends VtnVideoPiPPlayerActivity_v1 {

    public static Intent buildIntentForTrailerVideoPlayer(Activity activity
            , VtnNodeTrailer nodeTrailer
            , VtnUpNextData upNextData
            , VtnHybridDetailWidget progressDataHybridDetailWidget
            , boolean is_resume_video
    ) {

        // If this is null, nothing is read from nodeTrailer and null is returned.
        Intent intent = getIntentForVideoPlayer(activity);

        if (intent != null) {

            // A null widget leaves whatever value the static field already held.
            if (progressDataHybridDetailWidget != null) {
                VtnBaseVideoPiPPlayerActivity_v1.__DATA_NODE_RESTRICTED_VIEWING_OBJ = progressDataHybridDetailWidget;
            }

            intent.putExtra("vtn_video_key", nodeTrailer.getVideoKey());
            intent.putExtra("vtn_video_id", nodeTrailer.getVideoId());
            intent.putExtra("vtn_video_title", nodeTrailer.getVideoTitle());
            intent.putExtra("vtn_resume_video", is_resume_video);

            intent = addVideoPlayerIntentFlags(intent);
        }

        return intent;
    }

    private static Intent getIntentForVideoPlayer(Activity activity) {
        return BaseVideoPiPPlayerActivity.getVtnIntent(activity);
    }

    private static Intent addVideoPlayerIntentFlags(Intent intent) {
        if (intent != null) {
            // Finishes the activities above an existing player instance in the task instead of
            // stacking a new instance on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }
}
