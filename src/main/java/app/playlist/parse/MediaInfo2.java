/*
 * Plain holder for a media item's display text, image and click target.
 */
package app.playlist.parse;

public abstract class MediaInfo2 {
    public String title;
    public String description;
    public String imageUrl;
    public String clickUrl;
    public boolean clickable;
}
