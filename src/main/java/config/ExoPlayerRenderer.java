/*
 * A renderer type for the HLS path that passes its constructor arguments unchanged to
 * player.VideoPlayer and adds nothing.
 */
package config;

import android.widget.VideoView;

import androidx.media3.ui.PlayerView;

import player.VideoPlayer;

public class ExoPlayerRenderer extends VideoPlayer {
  public ExoPlayerRenderer(VideoView videoView, String url, PlaylistItemSource item, PlayerView playerView, int startPoint) {
    super(videoView, url, item, playerView, startPoint);
  }
}
