package com.jalnelin.player.playlist;

import ads.vast.Utils;
import parse.TriggerBase;

import java.util.List;

public class PlaylistTrigger extends TriggerBase {
    public List<AdSource> getItems() {
        return items;
    }

    public String getId() {
        return id;
    }


    // URL of the first item when it has one, otherwise the trigger's own value.
    public String resolveUrl() {
        // Only the first item is considered. A null or empty URL there falls back to name, which
        // may itself be null.
        if (items != null && items.size() > 0) {
            AdSource vAdSource = items.get(0);
            if (vAdSource != null && vAdSource.url != null && !Utils.isNullOrEmpty(vAdSource.url)) {
                return vAdSource.url;
            }
        }
        return this.name;
    }

    /**
     * True exactly when resolveUrl would return the first item's URL rather than name.
     */
    public boolean hasUrl() {

        if (items!=null && items.size() > 0) {

            AdSource vAdSource = items.get(0);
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
                id + ", " +
                resolveUrl();
    }
}
