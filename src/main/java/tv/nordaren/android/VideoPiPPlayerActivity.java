/*
 * Player screen built on BaseVideoPiPPlayerActivity. It overrides the five player callbacks for
 * progress, tracks, timeline, errors and PiP mode with empty bodies, so those events trigger no
 * extra work in this class.
 */
package tv.nordaren.android;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;

import com.jalnelin.theme.app.venus.activity.BaseVideoPiPPlayerActivity;

public class VideoPiPPlayerActivity extends BaseVideoPiPPlayerActivity {
	@Override
	public void onVtnVideo_UpdateProgressView(String contentType, boolean isPaused, int position, int duration, int bufferPercentage, int remainingPosition) {
		
	}
	@Override
	public void onVtnVideo_onTracksChanged(Tracks tracks) {
	}
	@Override
	public void onVtnVideo_onTimelineChanged(HlsMultivariantPlaylist multivariantPlaylist) {
	}
	@Override
	public void onVtnVideo_PlayerError(String errTitle) {
	}
	@Override
	public void onVtnVideo_PlayerOnPipMode() {
	}
}
