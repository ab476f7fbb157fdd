package app.playlist.parse;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackSettings {

    /**
     * Defaults are autoPlay and replayAds on, unmuted, four maxWrapperRedirects and a ten-second timeout.
     */
    protected boolean autoPlay = true;
    protected int width;
    protected int height;
    protected int maxWrapperRedirects = 4;
    protected int timeOut = 10;
    protected int volume;
    protected boolean replayAds = true;
    protected boolean playContent = false;
    protected boolean muted;

    protected String exoPlayerResizeMode;
    protected List<String> userTrackingUrls = new ArrayList<>();
}
