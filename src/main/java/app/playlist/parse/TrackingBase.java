/*
 * Holds parsed settings for one playlist item, along with two string-keyed maps of URL lists,
 * eventTrackers and trackerMap. The add methods append a value to the list for a key and create
 * that list on first use. The get methods return the stored list, or a fresh empty one.
 * TrackingEvents reads eventTrackers through getEvents when it is constructed.
 */
package app.playlist.parse;

import com.jalnelin.player.playlist.AdSlotParser;
import com.jalnelin.player.playlist.SeekThumbnailInfo;
import com.jalnelin.player.playlist.PollConfig;
import com.jalnelin.player.playlist.PlaylistItem;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.playlist.PlaylistOptions;
import com.jalnelin.player.playlist.PlaylistStore;
import com.jalnelin.player.playlist.PlaylistTrigger;
import com.jalnelin.player.playlist.StreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TrackingBase {

    public PollConfig pollSettings;
    protected long adFallbackMaxTimeoutMs;
    protected String keywords;
    protected String posApi;
    protected String videoAspectRatio;
    protected int positionDuration;
    protected int bufferSeconds;
    protected String vuKey;
    protected String deliveryType;
    protected String mediaUrl;
    protected String key;
    protected int reBufferSeconds;
    protected boolean isRadio;
    protected boolean canUseEmbeddedSubtitleYn;
    protected long id = 0;
    protected int duration = 0;

    // event trackers
    // =============
    protected HashMap<String, List<String>> eventTrackers = new HashMap<>();

    protected StreamInfo streamInfo;
    protected PlaylistItem adBreakSettings;
    protected AdSlotParser slottedAds;

    protected List<PlaylistTrigger> adTriggers = new ArrayList<>();

    protected PlaylistOptions playerOptions = new PlaylistOptions();

    protected HashMap<String, List<String>> trackerMap = new HashMap<>();

    // util methods
    // ============
    protected List<String> getTrackers(String key) {
        List<String> trackers = trackerMap.get(key);
        // A missing key yields a new list that is not stored in the map, so adding to it records
        // nothing; an existing key returns the live stored list.
        if (trackers == null) {
            trackers = new ArrayList<>();
        }
        return trackers;
    }

    public void addTracker(String key, String url) {
        List<String> trackers = trackerMap.get(key);
        if (trackers == null) {
            trackers = new ArrayList<>();
        }
        // Duplicates are kept: adding the same url twice under one key lists it twice. Key
        // matching is case-sensitive.
        trackers.add(url);
        // The put stores a newly created list; for an existing list it re-puts the same object.
        trackerMap.put(key, trackers);
    }

    protected List<String> getEvents(String key) {
        List<String> events = eventTrackers.get(key);
        // Same lookup rule as getTrackers: a caller holding the returned list sees later addEvent
        // calls only if the key already existed.
        if (events == null) {
            events = new ArrayList<>();
        }
        return events;
    }

    public void addEvent(String key, String value) {
        List<String> events = eventTrackers.get(key);
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(value);
        eventTrackers.put(key, events);
    }

    protected String title;
    protected List<SubtitleTrack> subtitles = new ArrayList<>();
    protected List<AdTag> adTags = new ArrayList<>();

    protected int ratioWidth;
    protected int livestreamOffsetSeconds;
    protected boolean customUserAgentYn;
    protected int ratioHeight;

    protected String category;

    protected String mimeType;
    protected String description;
    protected String streamType;
    protected String userAgentString;
    protected String posterUrl;
    protected boolean canUseLiveStreamOffset;
    protected SeekThumbnailInfo seekThumbnailInfo;
}
