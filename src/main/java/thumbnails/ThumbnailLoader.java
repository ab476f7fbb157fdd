package thumbnails;

/**
 * The seek-thumbnail loader the engines create before reading the playlist's thumbnail SRT; it
 * holds no state of its own.
 */
public class ThumbnailLoader {
}
