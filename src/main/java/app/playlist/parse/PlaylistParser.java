/*
 * Turns one playlist JSON response into a Playlist object. parse() walks the top-level media,
 * beacons, player_settings and plugins nodes in that order, and most private helpers fill fields
 * or lists on the shared playlist field, which parse() creates fresh on each call. Besides
 * building the Playlist, it pushes values into static collaborators (user agent, QoE tracker,
 * event tracker, retry policy), so parsing also changes process-wide state. Media must be read
 * before plugins because slotted-ad parsing reads the content duration. Missing or mistyped nodes
 * make most helpers return quietly rather than throw.
 */
package app.playlist.parse;

import android.util.Base64;

import com.jalnelin.player.playlist.AdSlotParser;
import com.jalnelin.player.playlist.AdSource;
import com.jalnelin.player.playlist.PlaylistStore;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistItem;
import com.jalnelin.player.playlist.PlaylistOptions;
import com.jalnelin.player.playlist.PlaylistTrigger;
import com.jalnelin.player.playlist.SeekThumbnailInfo;
import com.jalnelin.player.playlist.StreamInfo;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.playlist.PollConfig;

import ads.vast.Utils;
import app.config.UserAgents;
import logging.Logger;
import qoe.QoETracker;
import retry.PlayerRetryPolicy;
import tracking.PlayerEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tied to one response: the root is fixed at construction, and each parse() call rebuilds the
 * playlist from it.
 */
public class PlaylistParser {

    /**
     * Logger tag taken from the runtime class, so a subclass logs under its own name.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Playlist under construction; set by parse(), and helpers that write to it would throw
     * NullPointerException if run before parse() assigns it.
     */
    private Playlist playlist;
    /**
     * Raw response; may be null, in which case parse() yields null.
     */
    private final JSONObject root;

    public PlaylistParser(JSONObject response) {
        root = response;
    }

    /**
     * Returns null only when the response was null; otherwise it returns a new Playlist even if
     * every node is missing, with those sections left at their defaults.
     */
    public Playlist parse() {
        if (root == null) {
            return null;
        }
        // A fresh Playlist on each call, so repeated parse() calls do not pile list entries onto
        // an earlier result.
        playlist = new Playlist();
        JSONObject mediaNode = root.optJSONObject("media");
        // Media goes first because it sets playlist.duration, which parseSlottedAds reads later
        // during plugin parsing.
        parseMedia(mediaNode);

        JSONObject beaconsNode = root.optJSONObject("beacons");
        parseBeacons(beaconsNode);
        // The QoE video id comes from the same media id as playlist.id, defaulting to 0 when
        // absent.
        sendQoeBeacon(mediaNode);
        // The beacons node is used twice: once for the playlist's own trackers and once by the
        // static event tracker.
        PlayerEventTracker.parseTrackingUrls(beaconsNode);

        JSONObject playerSettingsNode = root.optJSONObject("player_settings");
        // Null when player_settings is absent, so readers of playerOptions must handle null.
        playlist.playerOptions = parsePlayerSettings(playerSettingsNode);
        // Retry policy and tracking flag go to static classes, not to this playlist.
        parseErrorTracking(playerSettingsNode);
        PlayerEventTracker.parseTrackingEnabled(playerSettingsNode);
        // Plugin parsing relies on playlist fields already set from media, so this must stay after
        // parseMedia.
        parsePlugins(root.optJSONObject("plugins"));
        return playlist;
    }


    /**
     * Builds one ad trigger named after the given type. Only a source whose format is "url" (any
     * case) is URL-decoded and kept; any other format, or a decode failure, leaves source null and
     * the final check discards the trigger. Example: {"format":"URL","source":"a%3Db"} gives
     * source "a=b".
     */
    private PlaylistTrigger parseSource(String type, JSONObject json) {
        if (type == null || json == null) {
            return null;
        }

        PlaylistTrigger p = new PlaylistTrigger();

        p.name = type;

        String format = json.optString("format");
        String source = json.optString("source");

        if (source != null && format != null) {
            if ("url".equalsIgnoreCase(format)) {
                try {
                    // URLDecoder throws IllegalArgumentException on malformed escapes such as a
                    // trailing %, so that case is caught alongside the encoding error and only
                    // logged.
                    p.source = URLDecoder.decode(source, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    Logger.error(logTag, e.getLocalizedMessage());
                }
            }
        }


        // Fallback ads are attached before the source check, so a trigger dropped there loses its
        // fallback ads too.
        if (json.has("ad_with_fallback")) {
            JSONObject adFallbackNode = json.optJSONObject("ad_with_fallback");
            if (adFallbackNode != null) {
                parseFallbackAds(p, adFallbackNode);
                Logger.info(p.name + ": ad_with_fallback: " + adFallbackNode);
            }
        }

        // name was checked non-null on entry, so in practice this rejects triggers without a
        // decoded URL source.
        if ((p.source == null) || (p.name == null)) {
            return null;
        }
        return p;
    }

    /**
     * Converts the ads array into AdSource entries on the trigger, one per array slot. Each entry
     * may carry a decoded URL, non-empty beacon strings, and a cookie API URL and params; anything
     * absent stays at the AdSource defaults.
     */
    private void parseFallbackAds(PlaylistTrigger playlistTrigger, JSONObject adWithFallback) {

        if ((playlistTrigger == null) || (adWithFallback == null)) {
            return;
        }

        if (!adWithFallback.has("ads")) {
            return;
        }

        JSONArray adArray = adWithFallback.optJSONArray("ads");
        if (adArray == null) {
            return;
        }

        List<AdSource> fallbackAds = new ArrayList<AdSource>();
        for (int i = 0; i < adArray.length(); i++) {

            AdSource fallbakAd = new AdSource();

            JSONObject ad = adArray.optJSONObject(i);
            // A non-object slot still gets an empty AdSource so list positions match array
            // indexes; e.g. [obj, null, obj] yields three entries, the middle one empty.
            if (ad == null) {
                fallbackAds.add(fallbakAd);
                continue;
            }

            String url = ad.optString("url");
            if (url != null) {
                if (!Utils.isNullOrEmpty(url)) {
                    try {
                        // A URL that fails to decode is logged and the entry is kept without a
                        // url.
                        String fullURL = URLDecoder.decode(url, "UTF-8");
                        Logger.info(playlistTrigger.name + ": Fallback Ad:" + i + ", URL: " + fullURL);
                        fallbakAd.url = fullURL;
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Logger.error(logTag, e.getLocalizedMessage());
                    }
                }
            }

            if (ad.has("beacons")) {
                JSONArray beaconsArray = ad.optJSONArray("beacons");
                if (beaconsArray != null) {
                    List<String> beacons = new ArrayList<>();
                    for (int j = 0; j < beaconsArray.length(); j++) {
                        String beacon = beaconsArray.optString(j);
                        // Empty beacon strings are dropped; e.g. ["a", "", "b"] leaves two
                        // beacons.
                        if (!Utils.isNullOrEmpty(beacon)) {
                            beacons.add(beacon);
                        }
                    }
                    // The list is assigned only when it has entries, so an array of only empty
                    // strings leaves the beacons field as it was.
                    if (beacons.size() > 0) {
                        fallbakAd.beacons = beacons;
                    }
                }
            }


            if (ad.has("ad_cookie_api")) {
                JSONObject adCookieApi = ad.optJSONObject("ad_cookie_api");
                if (adCookieApi != null) {
                    // A missing url is treated like an empty one and leaves cookieUrl unset.
                    String cookieApiUrl = adCookieApi.optString("url", "");
                    if (cookieApiUrl != null) {
                        if (!Utils.isNullOrEmpty(cookieApiUrl)) {
                            fallbakAd.cookieUrl = cookieApiUrl;
                        }
                    }

                    JSONObject cookieApiParams = adCookieApi.optJSONObject("params");
                    if (cookieApiParams != null) {
                        // The params object itself is stored, so it is shared with the parsed
                        // response.
                        fallbakAd.params = cookieApiParams;
                    }
                }
            }
            // Reached for every object slot, even one with no usable fields.
            fallbackAds.add(fallbakAd);
        }//end For

        // An empty ads array leaves fallbackAds at its prior value rather than setting an empty
        // list.
        if (fallbackAds.size() > 0) {
            playlistTrigger.fallbackAds = fallbackAds;
        }
    }

    /**
     * Adds one AdTag per overlay entry; entries that are not objects, lack a tags array, or have
     * an empty or non-object first tag are skipped.
     */
    private void parseOverlays(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        if (jsonArray.length() == 0) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject node = jsonArray.optJSONObject(i);
            if (node == null) {
                continue;
            }

            JSONArray tags = node.optJSONArray("tags");
            if (tags == null) {
                continue;
            }
            if (tags.length() == 0) {
                continue;
            }

            // Only the first tag of each overlay is used; e.g. an overlay with three tags still
            // adds one AdTag.
            JSONObject tagsNode = tags.optJSONObject(0);
            if (tagsNode == null) {
                continue;
            }


            // PlaylistStore is assignable to AdTag, so it is an AdTag subtype and the fields below
            // are set through that view.
            AdTag adTag = new PlaylistStore();

            // optString returns an empty string for missing keys, so none of these fields end up
            // null.
            adTag.format = tagsNode.optString("format");
            adTag.source = tagsNode.optString("source");
            adTag.start = tagsNode.optString("start");
            adTag.end = tagsNode.optString("end");
            adTag.slot = tagsNode.optString("slot");
            adTag.slotDuration = tagsNode.optString("slotDuration");

            playlist.adTags.add(adTag);
        }
    }

    /**
     * Reads poll settings from the first adbreak tag only and replaces playlist.pollSettings;
     * later tags are ignored.
     */
    private void parseAdBreak(JSONObject adBreakNode) {
        if (adBreakNode == null) {
            return;
        }

        JSONArray tags = adBreakNode.optJSONArray("tags");
        if (tags == null) {
            return;
        }
        if (tags.length() == 0) {
            return;
        }

        JSONObject firstNode = tags.optJSONObject(0);
        if (firstNode == null) {
            return;
        }

        PollConfig pollConfig = new PollConfig();


        pollConfig.source = firstNode.optString("source");
        // Retry falls back to 3 when the key is missing.
        pollConfig.retry = firstNode.optInt("retry", 3);

        JSONObject poll = firstNode.optJSONObject("poll");
        // Without a poll object, pollUrl and interval keep whatever values PollConfig starts with.
        if (poll != null) {
            pollConfig.pollUrl = poll.optString("url");
            // Interval falls back to 10 when the poll object lacks it.
            pollConfig.interval = poll.optInt("interval", 10);
        }
        playlist.pollSettings = pollConfig;
    }

    /**
     * Dispatches a media track by its type; only "subtitles" (any case) is handled, and other
     * types are ignored.
     */
    private void parseTrack(String type, JSONObject json) {
        if (type == null) {
            return;
        }
        if (json == null) {
            return;
        }
        if ("subtitles".equalsIgnoreCase(type)) {
            parseSubtitles(json);
        }
    }

    /**
     * Maps the decoded cue-point settings onto a PlaylistItem stored as playlist.adBreakSettings,
     * replacing any earlier value.
     */
    private void parseAdSettings(JSONObject adSettingsNode) {
        if (adSettingsNode == null) {
            return;
        }

        PlaylistItem playlistItem = new PlaylistItem();
        playlistItem.adBreakNotificationUri = adSettingsNode.optString("adBreakNotificationURI");
        playlistItem.adBreakRequest = adSettingsNode.optString("adBreakRequest");
        // maxAdBreakDuration falls back to 300, while maxContinuousAdError and videoID fall back
        // to 0 through optInt.
        playlistItem.maxAdBreakDuration = adSettingsNode.optInt("maxAdBreakDuration", 300);
        playlistItem.maxContinuousAdError = adSettingsNode.optInt("maxContinuousAdError");
        playlistItem.videoId = adSettingsNode.optInt("videoID");
        // Null when streamStatus is missing or is not an object.
        playlistItem.streamStatus = adSettingsNode.optJSONObject("streamStatus");

        playlist.adBreakSettings = playlistItem;
    }

    /**
     * Hands slotted-ad parsing to AdSlotParser and returns that parser for the playlist to keep.
     */
    private AdSlotParser parseSlottedAds(JSONObject json) {

        Logger.info("SLOT: parseSlottedAdsElement");

        AdSlotParser adSlotParser = new AdSlotParser();
        // root and contentDuration are set before parseSlots() so the slot parser sees both.
        adSlotParser.root = json;
        // Negative durations are clamped to 0; e.g. a duration of -1 becomes 0, while 120 stays
        // 120.
        adSlotParser.contentDuration = Math.max(0, playlist.duration);
        adSlotParser.parseSlots();

        return adSlotParser;
    }


    /**
     * Reaches the ads node at metadata[0].params.ads of the ad plugin; only the first metadata
     * entry is read, and a missing level stops parsing without error.
     */
    private void parseAdPlugin(JSONObject adPluginNode) {
        if (adPluginNode == null) {
            return;
        }

        JSONArray metadata = adPluginNode.optJSONArray("metadata");
        if (metadata == null) {
            return;
        }

        if (metadata.length() == 0) {
            return;
        }

        JSONObject firstNode = metadata.optJSONObject(0);
        if (firstNode == null) {
            return;
        }

        JSONObject params = firstNode.optJSONObject("params");
        if (params == null) {
            return;
        }

        parseAds(params.optJSONObject("ads"));
    }

    /**
     * Collects ad triggers, overlays, ad-break polling and slotted ads from one ads node.
     */
    private void parseAds(JSONObject adsNode) {
        if (adsNode == null) {
            return;
        }

        String[] adTypes = new String[]{
                "preroll",
                "postroll",
                "midroll"
        };

        // Triggers are appended in preroll, postroll, midroll order; a missing type gives a null
        // node, which parseSource turns into null, so nothing is added for it.
        for (String type : adTypes) {
            JSONObject adNode = adsNode.optJSONObject(type);
            PlaylistTrigger adSource = parseSource(type, adNode);
            if (adSource != null) {
                playlist.adTriggers.add(adSource);
            }
        }
        // overlay and adbreak are parsed independently, so a missing one does not affect the
        // other.
        parseOverlays(adsNode.optJSONArray("overlay"));
        parseAdBreak(adsNode.optJSONObject("adbreak"));

        // playlist.slottedAds is replaced only when the slottedAds key exists.
        if (adsNode.has("slottedAds")) {
            JSONObject slottedAdsNode = adsNode.optJSONObject("slottedAds");
            playlist.slottedAds = parseSlottedAds(slottedAdsNode);
        }
    }

    /**
     * Reads client id, token and video id from the credentials plugin's first metadata params;
     * each missing value becomes an empty string.
     */
    private void parseCredentials(JSONObject pluginsNode) {
        if (pluginsNode == null) {
            return;
        }

        JSONArray metadata = pluginsNode.optJSONArray("metadata");
        if (metadata == null) {
            return;
        }

        if (metadata.length() == 0) {
            return;
        }

        JSONObject firstNode = metadata.optJSONObject(0);
        if (firstNode == null) {
            return;
        }

        JSONObject params = firstNode.optJSONObject("params");
        if (params == null) {
            return;
        }

        // A new StreamInfo replaces any earlier one only when params exist.
        StreamInfo info = new StreamInfo();
        info.clientId = params.optString("client_id", "");
        info.token = params.optString("token", "");
        info.videoId = params.optString("video_id", "");

        playlist.streamInfo = info;
    }

    /**
     * Each key names a tracker category mapped to an array of URLs, and every entry, empty ones
     * included, goes to addTracker under that key; keys with non-array values are skipped.
     * Example: {"start":["u1","u2"]} adds two trackers under "start".
     */
    private void parseBeacons(JSONObject json) {

        if (json == null) {
            return;
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String quartile = keys.next();
            JSONArray urls = json.optJSONArray(quartile);
            if (urls == null) {
                continue;
            }
            for (int i = 0; i < urls.length(); i++) {
                String beacon = urls.optString(i);

                playlist.addTracker(quartile, beacon);
            }
        }
    }


    /**
     * Takes the settings string at metadata[0].params, decodes it to bytes, reads them as UTF-8
     * JSON and hands the object to parseAdSettings.
     */
    private void parseCuePoints(JSONObject json) {

        if (json == null) {
            return;
        }

        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null) {
            return;
        }

        if (metadata.length() == 0) {
            return;
        }

        JSONObject firstNode = metadata.optJSONObject(0);
        if (firstNode == null) {
            return;
        }

        JSONObject params = firstNode.optJSONObject("params");
        if (params == null) {
            return;
        }

        String settings = params.optString("settings");
        if (settings == null) {
            return;
        }

        // The ad break settings arrive as Base64-encoded JSON.
        byte[] decryptedData = Base64.decode(settings, Base64.DEFAULT);
        if (decryptedData == null) {
            return;
        }

        try {
            // Invalid JSON is logged and leaves playlist.adBreakSettings unset.
            String jsonStr = new String(decryptedData, "UTF-8");
            parseAdSettings(new JSONObject(jsonStr));
        } catch (UnsupportedEncodingException | JSONException e) {
            Logger.error(logTag, e.getLocalizedMessage());
        }
    }

    /**
     * Same shape as beacons: each event name maps to an array of URLs, each added through
     * addEvent, and keys with non-array values are skipped.
     */
    private void parseEvents(JSONObject eventsNode) {
        if (eventsNode == null) {
            return;
        }

        Iterator<String> keys = eventsNode.keys();
        while (keys.hasNext()) {
            String event = keys.next();
            JSONArray urls = eventsNode.optJSONArray(event);
            if (urls == null) {
                continue;
            }

            for (int i = 0; i < urls.length(); i++) {
                String url = urls.optString(i);
                playlist.addEvent(event, url);
            }
        }
    }

    /**
     * Copies scalar media fields onto the playlist with explicit defaults, configures the static
     * user agent, then parses tracks.
     */
    private void parseMedia(JSONObject mediaNode) {
        if (mediaNode == null) {
            return;
        }

        playlist.id = mediaNode.optLong("id", 0);
        playlist.key = mediaNode.optString("key");
        playlist.title = mediaNode.optString("title");
        playlist.category = mediaNode.optString("category");
        playlist.keywords = mediaNode.optString("keywords");
        // Falls back to 0; parseSlottedAds later reads this value.
        playlist.duration = mediaNode.optInt("duration", 0);
        playlist.mimeType = mediaNode.optString("mimeType");
        playlist.deliveryType = mediaNode.optString("deliveryType");
        playlist.streamType = mediaNode.optString("streamType");
        playlist.mediaUrl = mediaNode.optString("mediaURL");
        playlist.posterUrl = mediaNode.optString("posterURL");

        playlist.description = mediaNode.optString("description");
        playlist.videoAspectRatio = mediaNode.optString("video_aspect_ratio");
        playlist.ratioWidth = mediaNode.optInt("ratio_width", 0);
        playlist.ratioHeight = mediaNode.optInt("ratio_height", 0);
        playlist.bufferSeconds = mediaNode.optInt("buffer_seconds", 0);
        playlist.reBufferSeconds = mediaNode.optInt("re_buffer_seconds", 0);
        playlist.vuKey = mediaNode.optString("vukey");
        playlist.posApi = mediaNode.optString("pos_api");
        playlist.positionDuration = mediaNode.optInt("position_duration", 0);
        playlist.isRadio = mediaNode.optBoolean("isRadio", false);
        playlist.livestreamOffsetSeconds = mediaNode.optInt("livestream_offset_seconds", 0);
        playlist.canUseLiveStreamOffset = mediaNode.optBoolean("canUseLiveStreamOffset", false);
        // Ad fallback timeout falls back to 3000 ms.
        playlist.adFallbackMaxTimeoutMs = mediaNode.optLong("adFallbackMaxTimeoutMs", 3000);

        playlist.userAgentString = mediaNode.optString("userAgentString", "");
        playlist.customUserAgentYn = mediaNode.optBoolean("customUserAgentYN", false);
        // Called for every media node, with false and an empty string when the keys are absent.
        UserAgents.setCustomUserAgent(playlist.customUserAgentYn, playlist.userAgentString);

        playlist.canUseEmbeddedSubtitleYn = mediaNode.optBoolean("canUseEmbeddedSubtitleYN", false);

        JSONArray tracks = mediaNode.optJSONArray("tracks");
        // Returning here skips nothing else, because every scalar field has already been read and
        // only tracks follow.
        if (tracks == null) {
            return;
        }

        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.optJSONObject(i);
            if (track == null) {
                continue;
            }

            // A track without a type gets an empty string, which parseTrack ignores.
            String type = track.optString("type");
            parseTrack(type, track);
        }
    }

    /**
     * Builds PlaylistOptions with a fallback for each missing key: 4 wrapper redirects, timeout
     * 10, volume 10, resize mode RESIZE_MODE_FIT, booleans false and size 0.
     */
    private PlaylistOptions parsePlayerSettings(JSONObject playerSettingsNode) {
        if (playerSettingsNode == null) {
            return null;
        }

        PlaylistOptions playlistOptions = new PlaylistOptions();

        playlistOptions.width = playerSettingsNode.optInt("width", 0);
        playlistOptions.height = playerSettingsNode.optInt("height", 0);
        playlistOptions.autoPlay = playerSettingsNode.optBoolean("autoPlay", false);
        playlistOptions.maxWrapperRedirects = playerSettingsNode.optInt("maxWrapperRedirects", 4);
        playlistOptions.timeOut = playerSettingsNode.optInt("timeOut", 10);
        playlistOptions.replayAds = playerSettingsNode.optBoolean("replayAds", false);
        playlistOptions.muted = playerSettingsNode.optBoolean("muted", false);
        playlistOptions.volume = playerSettingsNode.optInt("volume", 10);
        playlistOptions.playContent = playerSettingsNode.optBoolean("playContent", false);
        playlistOptions.exoPlayerResizeMode = playerSettingsNode.optString("exoPlayerResizeMode", "RESIZE_MODE_FIT");

        JSONArray userTrackingUrlArray = playerSettingsNode.optJSONArray("userTrackingURL");
        // Without a userTrackingURL array, the options are returned with the tracking list as
        // constructed.
        if (userTrackingUrlArray == null) {
            return playlistOptions;
        }

        for (int i = 0; i < userTrackingUrlArray.length(); i++) {
            String trackingUrl = userTrackingUrlArray.optString(i);
            // Every entry is appended in array order, empty ones included.
            playlistOptions.userTrackingUrls.add(trackingUrl);
        }

        return playlistOptions;
    }

    /**
     * Each plugin is parsed independently, so a missing plugin node skips only its own section.
     */
    private void parsePlugins(JSONObject pluginsNode) {
        if (pluginsNode == null) {
            return;
        }

        parseTracker(pluginsNode.optJSONObject("tracker"));
        parseAdPlugin(pluginsNode.optJSONObject("adPlugin"));
        parseCuePoints(pluginsNode.optJSONObject("cuePoints"));
        parseSeekThumbs(pluginsNode.optJSONObject("seek_thumb"));
        parseCredentials(pluginsNode.optJSONObject("allritiesPlugin"));
    }

    /**
     * Reads the seek-thumbnail subtitle file and image sprite from seek_thumb metadata[0].params,
     * each falling back to an empty string.
     */
    private void parseSeekThumbs(JSONObject json) {

        if (json == null) {
            return;
        }
        JSONArray metadata = json.optJSONArray("metadata");
        if (metadata == null) {
            return;
        }
        if (metadata.length() == 0) {
            return;
        }
        JSONObject firstNode = metadata.optJSONObject(0);
        if (firstNode == null) {
            return;
        }
        JSONObject params = firstNode.optJSONObject("params");
        if (params == null) {
            return;
        }

        SeekThumbnailInfo seekThumbnailInfo = new SeekThumbnailInfo();
        seekThumbnailInfo.srtFile = params.optString("srt_file", "");
        seekThumbnailInfo.imageSprite = params.optString("image_sprite", "");

        playlist.seekThumbnailInfo = seekThumbnailInfo;
    }

    /**
     * Adds one SubtitleTrack per object in data.languages, in order; default is false unless set,
     * so several tracks or none may be marked default.
     */
    private void parseSubtitles(JSONObject json) {

        if (json == null) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }

        JSONArray languages = data.optJSONArray("languages");
        if (languages == null) {
            return;
        }

        for (int i = 0; i < languages.length(); i++) {
            JSONObject language = languages.optJSONObject(i);
            if (language == null) {
                continue;
            }
            SubtitleTrack subtitleTrack = new SubtitleTrack();
            subtitleTrack.code = language.optString("code");
            subtitleTrack.file = language.optString("file");
            subtitleTrack.language = language.optString("language");
            subtitleTrack.mime = language.optString("mime");
            subtitleTrack.isDefault = language.optBoolean("default", false);

            playlist.subtitles.add(subtitleTrack);
        }
    }

    /**
     * Pulls the events map from the tracker plugin's first metadata params and hands it to
     * parseEvents.
     */
    private void parseTracker(JSONObject trackerNode) {
        if (trackerNode == null) {
            return;
        }

        JSONArray metadata = trackerNode.optJSONArray("metadata");
        if (metadata == null) {
            return;
        }

        if (metadata.length() == 0) {
            return;
        }

        JSONObject firstNode = metadata.optJSONObject(0);
        if (firstNode == null) {
            return;
        }

        JSONObject params = firstNode.optJSONObject("params");
        if (params == null) {
            return;
        }

        parseEvents(params.optJSONObject("events"));
    }

    /**
     * Passes the retry count and issue messages from player settings to the static
     * PlayerRetryPolicy.
     */
    private void parseErrorTracking(JSONObject playerSettings) {
        if (playerSettings == null) {
            return;
        }
        // Applied only when the key is present, so an absent key leaves PlayerRetryPolicy
        // untouched.
        if (playerSettings.has("maximumPlayerRetryCount")) {
            PlayerRetryPolicy.setMaximumRetryCount(playerSettings.optInt("maximumPlayerRetryCount"));
        }

        if (playerSettings.has("tracking_event_message")) {
            JSONObject trackingEventMessage = playerSettings.optJSONObject("tracking_event_message");
            // Ignored when the value is not a JSON object.
            if (trackingEventMessage != null) {
                PlayerRetryPolicy.parseIssueMessages(trackingEventMessage);
            }
        }
    }

    /**
     * Sets the static QoE tracker's base URL to a fixed endpoint and its video id to the media id,
     * or 0 when missing.
     */
    private void sendQoeBeacon(JSONObject mediaNode) {
        if (mediaNode == null) {
            return;
        }
        Logger.debug("DEBUG: setVideoQoEBeacon");
        long id = mediaNode.optLong("id", 0);
        QoETracker.setBaseUrl("https://video-qoe.example/test/video_qoe/log.php");
        QoETracker.setVideoId(id);
    }
}
