/*
 * Public subclass that builds an ExoPlayerHolder from a context, video URL, playlist source and
 * player view, and adds nothing else.
 */
package exoplayer;

import android.content.Context;

import androidx.media3.ui.PlayerView;

import config.PlaylistItemSource;

public class DefaultExoPlayer extends ExoPlayerHolder {
    public DefaultExoPlayer(
        Context context,
        String videoUrl,
        PlaylistItemSource source,
        PlayerView playerView) {
        super(context, videoUrl, source, playerView);
    }
}
