package com.jalnelin.player.playlist;

/**
 * One subtitle language of the playlist's media.tracks: code, file URL, label and MIME type.
 */
public class SubtitleTrack {

    public String code;
    public String file;
    public String language;
    public String mime;
    public boolean isDefault;
    /** The label of an embedded text track (the playlist's tracks have none, and go by their code). */
    public String name;

    public String getId() {
        return code;
    }

    public String getCode() {
        return code;
    }

    public String getLanguage() {
        return language;
    }

    public String getFile() {
        return file;
    }

    public String getUrl() {
        return file;
    }

    public String getName() {
        return name != null ? name : code;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
