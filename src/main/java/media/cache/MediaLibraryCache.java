/*
 * Static, process-wide store of media metadata keyed by media id. The TreeMap keeps entries in id
 * order, so getMediaItems lists them sorted by id. buildMetadata copies one stored entry and
 * attaches artwork from getAlbumArt. All fields are static, so every caller shares the same state.
 */
package media.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.LruCache;

import com.jalnelin.player.controls.VideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MediaLibraryCache {

    private static String currentId;
    private static VideoPlayer player;
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(20);
    private static Bitmap defaultArt;
    private static final TreeMap<String, MediaMetadataCompat> metadata = new TreeMap<>();
    private static final HashMap<String, Integer> positions = new HashMap<>();

    /**
     * Returns the shared defaultArt for every id; context and id are not read.
     */
    public static Bitmap getAlbumArt(Context context, String id) {
        return defaultArt;
    }

    public static VideoPlayer getPlayer() {
        return player;
    }

    /**
     * The id must already be in metadata, since start is used without a null check. Copies five
     * text fields and the duration from the stored entry, then adds the artwork.
     */
    public static MediaMetadataCompat buildMetadata(Context context, String id) {
        MediaMetadataCompat start = MediaLibraryCache.metadata.get(id);
        Bitmap art = getAlbumArt(context, id);

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        for(String key : Arrays.asList(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                MediaMetadataCompat.METADATA_KEY_ALBUM,
                MediaMetadataCompat.METADATA_KEY_ARTIST,
                MediaMetadataCompat.METADATA_KEY_GENRE,
                MediaMetadataCompat.METADATA_KEY_TITLE)) {
            builder.putString(key, start.getString(key));
        }

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, start.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);

        return builder.build();
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        for (MediaMetadataCompat metadata: metadata.values()) {
            // Each item is flagged playable only, not browsable, so the list is flat.
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        return result;
    }

    public static String getRootId() {
        return "root";
    }

    public static String getCurrentId(String defaultId) {
        // Falls back to defaultId while currentId is null.
        return currentId != null ? currentId : defaultId;
    }

}
