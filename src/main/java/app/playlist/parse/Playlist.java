package app.playlist.parse;

import com.jalnelin.player.playlist.AdSource;

import java.util.ArrayList;
import java.util.List;

public abstract class Playlist {

    /**
     * fallbackAds starts empty, never null. name and source start null.
     */
    protected List<AdSource> fallbackAds = new ArrayList<>();
    protected String name;
    protected String source;

}
