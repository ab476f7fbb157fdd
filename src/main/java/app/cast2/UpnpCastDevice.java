/*
 * Adapts a UPnP renderer to the cast device interface by sending UPnP actions and reading the
 * fields their callbacks fill in. playMedia resets the per-session state and starts playback. It
 * then hands the device to its provider, which keeps calling isPlaybackFinished until that method
 * reports the end. The playing flag is written only in the transport callback, the ended latch
 * there and in playMedia, and playbackStats only in playMedia and the position callback. Each
 * getter therefore returns whatever the last completed callback left.
 */
package app.cast2;

import com.jalnelin.cast.CastDevice2;
import com.jalnelin.cast.lib.CastMediaStatus;
import com.jalnelin.dlna.lib.upnp.device.VtnUpnpDevice;
import com.jalnelin.dlna.lib.upnp.device.action.helper.getter.GetPositionInfo;
import com.jalnelin.dlna.lib.upnp.device.action.helper.getter.GetTransportInfo;

import ads.vast.Utils;
import logging.Logger;

public class UpnpCastDevice implements CastDevice2 {

    private final VtnUpnpDevice device;
    private final UpnpCastProvider provider;
    /**
     * Set only through setActive and never from the device's own state, so it says whether the app
     * selected this device, not whether the renderer is reachable.
     */
    private boolean connected;
    private CastMediaStatus playbackStats;
    private boolean playing;
    private boolean playbackEnded;

    public UpnpCastDevice(VtnUpnpDevice device, UpnpCastProvider provider) {
        this.device = device;
        this.provider = provider;
    }

    @Override
    public CastMediaStatus getMediaStatus() {
        // The value returned below is whatever playbackStats holds when execute returns. It can be
        // null before playMedia or a first response.
        device.execute(new GetPositionInfo(device) {
            @Override
            public void received(GetPositionInfo response) {
                Logger.debug("CAST_STATS",
                        response.getTrackDuration()+", "+response.getAbsCount()+", "+response.getAbsTime()+", "+response.getRelCount()+", "+
                                response.getRelTime()+", "+response.getTrackURI()+", "+response.getTrack());
                if(playbackStats == null) {
                    playbackStats = new CastMediaStatus();
                }
                playbackStats.setContentUrl(response.getTrackURI());
                // A negative parse result is stored as a duration of 0.
                int duration = Utils.parseTimeToSeconds(response.getTrackDuration());
                if(duration < 0) {
                    duration = 0;
                }
                playbackStats.setDuration(duration);

                // Relative track time is preferred, and absolute time is the fallback when
                // relative time parses to zero or less: RelTime 0 with AbsTime 42 gives 42.
                int playbackPosition = Utils.parseTimeToSeconds(response.getRelTime());
                if(playbackPosition <= 0) {
                    playbackPosition = Utils.parseTimeToSeconds(response.getAbsTime());
                }
                // Any position beyond the duration becomes 0, so with an unparsed duration of 0, a
                // position of 30 is reported as 0.
                if(playbackPosition <= 0 || playbackPosition > duration) {
                    playbackPosition = 0;
                }
                playbackStats.setPosition(playbackPosition);
            }
        });

        return playbackStats;
    }

    @Override
    public String getIconUrl(int width, int height) {
        return device.getIconUrl(width, height);
    }

    @Override
    public void playMedia(String mediaUrl, String mediaTitle) {
        // Cleared before playing because the latch never resets itself; a leftover true would make
        // the first poll report the new session as finished.
        playbackEnded = false;
        playbackStats = new CastMediaStatus();
        // On a successful start the provider begins polling this device; on failure the listener
        // hears a state change at once, with no polling.
        if (device.play(mediaUrl)) {
            provider.pollUntilPlaybackFinished(this);
        } else {
            provider.notifyPlayerStateChanged();
        }
    }

    @Override
    public void setActive(boolean active) {
        // Plain flag with no side effects on the renderer.
        connected = active;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getDeviceName() {
        return device.getFriendlyName();
    }

    @Override
    public String getDeviceId() {
        return device.getUDN();
    }

    @Override
    public boolean isInPlayState() {
        // Reflects only the last transport-state callback, so it stays false until
        // isPlaybackFinished has run at least once.
        return playing;
    }

    /**
     * Sends a GetTransportInfo action, updates playing from the reported state, and returns the
     * ended latch as it stands once execute returns.
     */
    public boolean isPlaybackFinished() {
        device.execute(new GetTransportInfo(device) {
            @Override
            public void received(GetTransportInfo origin) {
                String state = getCurrentTransportState();
                boolean previousPlayerState = playing;
                // These three states count as playing; every other state, including unknown ones,
                // counts as not playing.
                if("PLAYING".equalsIgnoreCase(state)
                        || "PAUSED_PLAYBACK".equalsIgnoreCase(state)
                        || "TRANSITIONING".equalsIgnoreCase(state)) {
                    playing = true;
                } else if("NO_MEDIA_PRESENT".equalsIgnoreCase(state)
                        || "STOPPED".equalsIgnoreCase(state)) {
                    playing = false;
                } else {
                    playing = false;
                }
                // Latches only on a playing to not-playing change, and stays true until
                // playMedia clears it.
                if(previousPlayerState && !playing) {
                    playbackEnded = true;
                }
            }
        });
        return playbackEnded;
    }
}
