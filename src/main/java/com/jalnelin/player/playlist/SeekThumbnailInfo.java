package com.jalnelin.player.playlist;

import app.playlist.parse.NamedValue;

public class SeekThumbnailInfo extends NamedValue {

    public SeekThumbnailInfo() {
        super();
    }

    /**
     * Exposes the inherited srtFile and imageSprite as primary and secondary.
     */
    public String getPrimary() {
        return srtFile;
    }

    public String getSecondary() {
        return imageSprite;
    }

}
