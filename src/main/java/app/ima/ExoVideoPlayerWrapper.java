package app.ima;

import android.content.Context;

import androidx.media3.ui.PlayerView;

import config.PlaylistItemSource;

/**
 This is just to have fallback in case exoplayer is not available.
 */
public class ExoVideoPlayerWrapper extends VideoPlayerWrapper{

    /**
     * Adds nothing; VideoPlayerWrapper does the construction and the missing-library fallback.
     */
    public ExoVideoPlayerWrapper(Context context, String url, PlaylistItemSource source, PlayerView playerView) {
        super(context, url, source, playerView);
    }
}
