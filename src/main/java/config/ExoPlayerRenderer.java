package config;

import android.widget.VideoView;

import androidx.media3.ui.PlayerView;

import player.ExoPlayerRendererBase;

/**
 * Adds nothing to its base; CompositeVideoPlayer builds one for each HLS load.
 */
public class ExoPlayerRenderer extends ExoPlayerRendererBase {
  public ExoPlayerRenderer(VideoView videoView, String url, PlaylistItemSource item, PlayerView playerView, int startPoint) {
    super(videoView, url, item, playerView, startPoint);
  }
}
