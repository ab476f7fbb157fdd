/*
 * Builds launch Intents for the full-screen player from four sources: movie data, video data, a
 * movie's primary trailer and a trailer node. Each builder fetches the base Intent and, only when
 * it is non-null, adds the key, id, title and resume-flag extras, then up-next extras and
 * FLAG_ACTIVITY_CLEAR_TOP. The trailer-node builder instead hands an optional detail widget to
 * VtnBaseVideoPlayerActivity_v1 through a static field and adds no up-next extras.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import android.app.Activity;
import android.content.Intent;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeTrailer;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.theme.app.venus.activity.BaseVideoPlayerActivity;

public abstract class BaseVideoPlayerActivityImpl extends VtnVideoPlayerActivity_v1 {

    public static Intent buildIntentForVideoPlayer(Activity activity
            , VtnMovieData vtnVideoData
            , VtnUpNextData upNextData
            , boolean is_resume_video
    ) {
        // If this is null, the data argument is never read and null is returned.
        Intent intent = getIntentForVideoPlayer(activity);

        if (intent != null) {
            intent.putExtra("vtn_video_key", vtnVideoData.getVideoKey());
            // Appending an empty string makes the id a String extra, so an id of 42 becomes "42".
            intent.putExtra("vtn_video_id", vtnVideoData.getVideoId()+"");
            intent.putExtra("vtn_video_title", vtnVideoData.getTitle());
            intent.putExtra("vtn_resume_video", is_resume_video);

            // Up-next extras go on first; both helpers return a null Intent unchanged.
            intent = addVideoPlayerIntentFlags(addUpNextIntentExtras(intent, upNextData));
        }

        return intent;
    }

    public static Intent buildIntentForVideoPlayer(Activity activity
            , VtnVideoData vtnVideoData
            , VtnUpNextData upNextData
            , boolean is_resume_video
    ) {
        Intent intent = getIntentForVideoPlayer(activity);

        if (intent != null) {
            intent.putExtra("vtn_video_key", vtnVideoData.getVideoKey());
            intent.putExtra("vtn_video_id", vtnVideoData.getVideoId() +"");
            intent.putExtra("vtn_video_title", vtnVideoData.getTitle());
            intent.putExtra("vtn_resume_video", is_resume_video);

            intent = addVideoPlayerIntentFlags(addUpNextIntentExtras(intent, upNextData));
        }

        return intent;
    }

    public static Intent buildIntentForTrailerVideoPlayer(Activity activity
            , VtnMovieData vtnVideoData
            , VtnUpNextData upNextData
            , boolean is_resume_video
    ) {

        Intent intent = getIntentForVideoPlayer(activity);

        if (intent != null) {
            // Key and title come from the primary trailer, which must be non-null; the id extra is
            // an empty string rather than the movie's id.
            intent.putExtra("vtn_video_key", vtnVideoData.getVideoTrailerPrimary().getVideoKey());
            intent.putExtra("vtn_video_id", "");
            intent.putExtra("vtn_video_title", vtnVideoData.getVideoTrailerPrimary().getTitle());
            intent.putExtra("vtn_resume_video", is_resume_video);
            intent = addVideoPlayerIntentFlags(addUpNextIntentExtras(intent, upNextData));
        }

        return intent;
    }

    public static Intent buildIntentForTrailerVideoPlayer(Activity activity
            , VtnNodeTrailer nodeTrailer
            , VtnUpNextData upNextData
            , VtnHybridDetailWidget progressDataHybridDetailWidget
            , boolean is_resume_video
    ) {

        Intent intent = getIntentForVideoPlayer(activity);

        if (intent != null) {

            // A null widget leaves the static field's earlier value in place.
            if (progressDataHybridDetailWidget != null) {
                VtnBaseVideoPlayerActivity_v1.__DATA_NODE_RESTRICTED_VIEWING_OBJ = progressDataHybridDetailWidget;
            }

            intent.putExtra("vtn_video_key", nodeTrailer.getVideoKey());
            // The id is passed exactly as the node returns it, without the string conversion used
            // by the movie and video builders.
            intent.putExtra("vtn_video_id", nodeTrailer.getVideoId());
            intent.putExtra("vtn_video_title", nodeTrailer.getVideoTitle());
            intent.putExtra("vtn_resume_video", is_resume_video);

            intent = addVideoPlayerIntentFlags(intent);
        }

        return intent;
    }

    private static Intent getIntentForVideoPlayer(Activity activity) {
        return BaseVideoPlayerActivity.getVtnIntent(activity);
    }

    private static Intent addVideoPlayerIntentFlags(Intent intent) {
        if (intent != null) {
            // With CLEAR_TOP, the activities above an existing player instance in the task are
            // finished rather than a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    private static Intent addUpNextIntentExtras(Intent intent, VtnUpNextData upNextData) {
        // Skips all three extras when upNextData is null; when it is present, getNavURL() must
        // return a non-null object because its URL is read directly.
        if ((intent != null) && (upNextData != null)) {
            intent.putExtra("vtn_up_next_name", upNextData.getTitle());
            intent.putExtra("vtn_up_next_bg", upNextData.getLandscapeBannerURL());
            intent.putExtra("vtn_up_nav_url", upNextData.getNavURL().getNavURL());
        }
        return intent;
    }
}
