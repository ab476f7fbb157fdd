package app.playlist.parse;

/**
 * A bare srtFile and imageSprite pair; both start as null.
 */
public abstract class NamedValue {
    protected String imageSprite;
    protected String srtFile;
}
