/*
 * Listener for playback state: subclasses must handle state changes, and onPlaybackReset does
 * nothing unless overridden.
 */
package media.playback;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackCallback {
    public void onPlaybackReset() {
    }

    public abstract void onPlaybackStateChanged(PlaybackStateCompat state);
}
