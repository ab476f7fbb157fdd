package app.playlist.parse;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackSettings {

    /**
     * Defaults are autoplay and loop on, unmuted, four retries and a ten-second timeout.
     */
    protected boolean autoplay = true;
    protected int width;
    protected int height;
    protected int retries = 4;
    protected int timeoutSeconds = 10;
    protected int maxBitrate;
    protected boolean loop = true;
    protected boolean mute = false;
    protected boolean muted;

    protected String codec;
    protected List<String> allowedFormats = new ArrayList<>();
}
