/*
 * A NamedValue subclass with a no-argument constructor that only calls super; it keeps no state of
 * its own.
 */
package com.jalnelin.player.playlist;

import app.playlist.parse.NamedValue;

public class SeekThumbnailInfo extends NamedValue {

    public SeekThumbnailInfo() {
        super();
    }

    /**
     * Exposes the inherited srtFile and imageSprite.
     */
    public String getSrtFile() {
        return srtFile;
    }

    public String getImageSprite() {
        return imageSprite;
    }

}
