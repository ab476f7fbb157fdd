package com.jalnelin.player.playlist;

import ads.vast.Utils;
import app.playlist.parse.Playlist;

import java.util.List;

public class PlaylistTrigger extends Playlist {
    public List<AdSource> getAdSources() {
        return fallbackAds;
    }

    public String getId() {
        return name;
    }


    // URL of the first item when it has one, otherwise the trigger's own value.
    public String getUrl() {
        // Only the first item is considered. A null or empty URL there falls back to source, which
        // may itself be null.
        if (fallbackAds != null && fallbackAds.size() > 0) {
            AdSource vAdSource = fallbackAds.get(0);
            if (vAdSource != null && vAdSource.url != null && !Utils.isNullOrEmpty(vAdSource.url)) {
                return vAdSource.url;
            }
        }
        return this.source;
    }

    /**
     * True exactly when getUrl would return the first item's URL rather than source.
     */
    public boolean hasAdSources() {

        if (fallbackAds!=null && fallbackAds.size() > 0) {

            AdSource vAdSource = fallbackAds.get(0);
            if (vAdSource != null && vAdSource.url != null && !Utils.isNullOrEmpty(vAdSource.url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "TRIGGER: " +
                ", " +
                name + ", " +
                getUrl();
    }
}
