/*
 * Exposes three inherited AdBreakSettings fields under other getter names, returning each field
 * unchanged.
 */
package com.jalnelin.player.playlist;

import app.playlist.parse.AdBreakSettings;

public class PlaylistItem extends AdBreakSettings {

    public PlaylistItem() {
        super();
    }

    public String getLabel() {
        return adBreakNotificationUri;
    }

    public int getCount() {
        return videoId;
    }

    public String getUserEmail() {
        return adBreakRequest;
    }
}
