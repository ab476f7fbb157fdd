package app.playlist.parse;

import com.jalnelin.player.playlist.AdSlotParser;
import com.jalnelin.player.playlist.LabeledValue;
import com.jalnelin.player.playlist.PlaylistConfig;
import com.jalnelin.player.playlist.PlaylistItem;
import com.jalnelin.player.playlist.PlaylistItem2;
import com.jalnelin.player.playlist.PlaylistOptions;
import com.jalnelin.player.playlist.PlaylistStore;
import com.jalnelin.player.playlist.PlaylistTrigger;
import com.jalnelin.player.playlist.StreamUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two separate maps hold URL lists: trackerMap through addTracker and getTrackers, eventTrackers
 * through addEvent and getEvents. A key in one is invisible to the other.
 */
public abstract class TrackingBase {

    public PlaylistConfig config;
    protected long startTime;
    protected String placement;
    protected String adSystem;
    protected String format;
    protected int width;
    protected int duration;
    protected String description;
    protected String campaignId;
    protected String creativeId;
    protected String videoUrl;
    protected int bitrate;
    protected boolean ended;
    protected boolean autoplay;
    /**
     * Both counters start at zero for a fresh instance.
     */
    protected long lastPosition = 0;
    protected int retryCount = 0;

    // event trackers
    // =============
    protected HashMap<String, List<String>> eventTrackers = new HashMap<>();

    protected StreamUrls playbackListener;
    protected PlaylistItem breakListener;
    protected AdSlotParser errorHandler;

    protected List<PlaylistTrigger> adItems = new ArrayList<>();

    protected PlaylistOptions eventTracker = new PlaylistOptions();

    protected HashMap<String, List<String>> trackerMap = new HashMap<>();

    // util methods
    // ============
    protected List<String> getTrackers(String key) {
        // A missing key returns a new empty list that is not stored, so adding to it is lost. Use
        // addTracker instead.
        List<String> trackers = trackerMap.get(key);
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
        // Duplicates are kept and order is insertion order. Keys are matched exactly, including
        // case.
        trackers.add(url);
        // Storing after the add creates the entry on the first use of a key.
        trackerMap.put(key, trackers);
    }

    protected List<String> getEvents(String key) {
        // A missing key returns a detached empty list, never null.
        List<String> events = eventTrackers.get(key);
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

    protected String adTagUrl;
    protected List<PlaylistItem2> renditions = new ArrayList<>();
    protected List<PlaylistStore> companions = new ArrayList<>();

    protected int viewCount;
    protected int priority;
    protected boolean skippable;
    protected int skipOffset;

    protected String companionId;

    protected String category;
    protected String clickUrl;
    protected String imageUrl;
    protected String language;
    protected String advertiserId;
    protected boolean looping;
    protected LabeledValue adCallback;
}
