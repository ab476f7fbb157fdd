/*
 * Stand-in backend (not part of the app): the content area. Detail pages of the catalogue's videos
 * (the ones that content.json's restricted_viewing names carry their restriction; one marked
 * plan_required plays only for a user with a plan, and offers the others the plans; one whose
 * detail_widget is HybridDetailWidget shows as that widget, whose Play hands its restriction on),
 * the live page with its EPG (tabs by date, channel rows with programmes), the filter grid, search
 * suggestions, the filter call, the watchlist (add, delete, the user's list), reviews (list, submit
 * with rating), live comments, video meta and the media files of downloads, download history,
 * support messages and the prefetch call. Data: data/content.json + data/catalogue.json; the routes
 * of these screens are in data/pages-content.json (dynamic ones point their api_url at /content/page).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The class has no instances. register installs every content handler, and the static collections
 * keep watchlists, reviews, comments, download history and support messages in memory for the life
 * of the process. The static helpers build the {type, layout, data, meta} widget nodes and the
 * ok-wrapped pages that the handlers return.
 */
class ContentHandlers {

    /** Watchlists by user key (user id, or "guest:" + guest id). */
    static final Map<String, Set<Long>> sWatchlists = Collections.synchronizedMap(new HashMap<>());
    /** Submitted reviews (and the seeded ones), oldest first. */
    static final List<JSONObject> sReviews = Collections.synchronizedList(new ArrayList<>());
    /** Live comments by video id, oldest first. */
    static final Map<String, List<JSONObject>> sComments = Collections.synchronizedMap(new HashMap<>());
    /** Download history by user key, then video id: {status, percentage, bitrate}. */
    static final Map<String, Map<String, JSONObject>> sDownloads = Collections.synchronizedMap(new HashMap<>());
    /** Support messages received. */
    static final List<JSONObject> sSupportMessages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each call appends content.json's seeded reviews to sReviews again, so calling register twice
     * lists them twice.
     */
    static void register(StubBackend backend) {
        JSONObject content = StubBackend.loadData("content");
        JSONArray seeded = content.optJSONArray("reviews");
        for (int i = 0; i < seeded.length(); i++) sReviews.add(seeded.optJSONObject(i));

        // /content/page serves the dynamic screens by path: video detail, live and grid.
        backend.on("/content/page", request -> page(backend, content, request));

        // ---- watchlist ----
        backend.on("/watchlist/add", request -> {
            // video() matches the trimmed id against each catalogue video_id read as a number. The
            // set then stores that number, so " 12" and "12" land on the same entry.
            JSONObject video = video(request.param("video_id"));
            if (video == null) return StubBackend.error("Unknown video.");
            // A LinkedHashSet keeps the order videos were added; adding one already present
            // changes nothing.
            watchlist(backend, request).add(video.getLong("video_id"));
            return message("Added to your watchlist.");
        });
        backend.on("/watchlist/delete", request -> {
            JSONObject video = video(request.param("video_id"));
            if (video == null) return StubBackend.error("Unknown video.");
            // Removing a video that is not in the list still answers with the removal message.
            watchlist(backend, request).remove(video.getLong("video_id"));
            return message("Removed from your watchlist.");
        });
        backend.on("/watchlist", request -> {
            JSONObject data = new JSONObject();
            // The ids come back in the order they were added.
            data.put("watchlist_videos", new JSONArray(new ArrayList<>(watchlist(backend, request))));
            return StubBackend.ok(data);
        });

        // ---- search suggestions and filter ----
        backend.on("/search/suggestions", request -> {
            // Only titles are matched, as case-insensitive substrings; an empty query gives no
            // suggestions.
            String query = request.param("qry").trim().toLowerCase(Locale.ROOT);
            JSONArray suggestions = new JSONArray();
            JSONArray videos = catalogue();
            for (int i = 0; !query.isEmpty() && i < videos.length(); i++) {
                String title = videos.getJSONObject(i).optString("title");
                if (title.toLowerCase(Locale.ROOT).contains(query)) suggestions.put(title);
            }
            JSONObject data = new JSONObject();
            data.put("suggestions", suggestions);
            return page(widget("SearchSuggestions", data));
        });
        backend.on("/filter", request -> {
            // Each filter group's param is a comma-joined list of chosen values; none chosen = all.
            JSONArray groups = content.getJSONArray("filter_groups");
            JSONArray cards = new JSONArray();
            JSONArray videos = catalogue();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                boolean keep = true;
                for (int g = 0; g < groups.length(); g++) {
                    String name = groups.getJSONObject(g).getString("name");
                    String chosen = request.param(name);
                    // The values are split on bare commas and compared exactly. For example,
                    // genre=Drama,Comedy keeps a video whose genre is "Drama" or "Comedy", while
                    // "Drama, Comedy" would look for " Comedy". Groups that have a param must all
                    // match.
                    if (!chosen.isEmpty()) keep &= Arrays.asList(chosen.split(",")).contains(video.optString(name));
                }
                if (keep) cards.put(BaseHandlers.hybridCard(video));
            }
            // The grid reads the answer as its widget: response.data.cards replace its cards.
            JSONObject data = new JSONObject();
            // The title counts only the videos that passed every group.
            data.put("title", cards.length() + " videos");
            data.put("cards", cards);
            return StubBackend.ok(data);
        });

        // ---- EPG ----
        backend.on("/epg/day", request -> epgDay(content, request.param("date")));
        // A refresh rebuilds the whole EPG widget around today's UTC date.
        backend.on("/epg/refresh", request -> page(epgWidget()));

        // ---- reviews and comments ----
        backend.on("/reviews", request -> page(reviewsWidget(request.param("video_id"))));
        backend.on("/reviews/submit", request -> {
            String videoId = request.param("video_id");
            String comment = request.param("comment").trim();
            int rating;
            try {
                // The rating is parsed as a decimal and rounded, so "4.6" gives 5. A missing or
                // non-numeric rating becomes 0.
                rating = (int) Math.round(Double.parseDouble(request.param("rating")));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (video(videoId) == null) return StubBackend.error("Unknown video.");
            // As the app's form checks: a rating or a comment (or both) must be given.
            if (comment.isEmpty() && rating < 1) return StubBackend.error("Please enter your comments.");
            // This catches ratings given alongside a comment, such as 6 or -1.
            if (rating < 0 || rating > 5) return StubBackend.error("Please give a rating from 1 to 5.");
            JSONObject user = backend.userOf(request);
            JSONObject review = new JSONObject();
            review.put("video_id", videoId);
            // A guest's review is named "Guest"; a user's takes name, then email.
            review.put("user_name", user != null ? user.optString("name", user.optString("email")) : "Guest");
            review.put("rating", rating);
            review.put("comment", comment);
            sReviews.add(review);
            // The answer is the video's refreshed reviews widget with the new review first, plus a
            // thank-you message.
            JSONObject answer = page(reviewsWidget(videoId));
            answer.getJSONObject("response").getJSONObject("data").put("message", "Thank you for your review.");
            return answer;
        });
        backend.on("/comment/add", request -> {
            String comments = request.param("comments").trim();
            if (comments.isEmpty()) return StubBackend.error("Empty comment.");
            JSONObject comment = new JSONObject();
            // The time is held in whole seconds, then multiplied back to milliseconds for the
            // formatter.
            long now = System.currentTimeMillis() / 1000;
            comment.put("timestamp", now);
            comment.put("user_name", request.param("user_name").isEmpty() ? "Guest" : request.param("user_name"));
            comment.put("message", comments);
            comment.put("user_profile_image", request.param("user_profile_image"));
            // %tR gives HH:mm in the JVM's default time zone. The full form below is an ISO
            // instant in UTC.
            comment.put("time_formatted", String.format(Locale.ROOT, "%tR", now * 1000));
            comment.put("full_time_formatted", Instant.ofEpochSecond(now).toString());
            // Comments are grouped by video_id exactly as sent, each list being created on its
            // first comment.
            sComments.computeIfAbsent(request.param("video_id"), k -> Collections.synchronizedList(new ArrayList<>())).add(comment);
            // The live chat reads the channel's collection of the (in-process) Firestore stand-in.
            Map<String, Object> doc = new HashMap<>();
            for (String key : new String[]{"user_name", "message", "time_formatted", "full_time_formatted", "user_profile_image"}) {
                doc.put(key, comment.optString(key));
            }
            doc.put("timestamp", now);
            // The collection name matches the cloud_store_collection that commentBox gives for the
            // same channel id, so a comment posted with a channel's id lands where that channel's
            // box reads.
            com.google.firebase.firestore.FirebaseFirestore.getInstance()
                    .collection("live_chat_" + request.param("video_id")).add(doc);
            return message("Comment posted.");
        });

        // ---- downloads ----
        backend.on("/video/meta", request -> {
            // Like the other download calls, an unknown video is refused before any data is built.
            JSONObject video = video(request.param("video_id"));
            if (video == null) return StubBackend.error("Unknown video.");
            long id = video.getLong("video_id");
            JSONObject data = new JSONObject();
            data.put("video_id", String.valueOf(id));
            data.put("title", video.optString("title"));
            data.put("download_type", "mp4");
            // An empty bitrate defaults to "360". The value only goes into the src query.
            String bitrate = request.param("bitrate").isEmpty() ? "360" : request.param("bitrate");
            data.put("src", StubBackend.BASE + "/media/" + id + ".mp4?bitrate=" + bitrate);
            // The expiry is now plus download_expiry_days (default 30) days in seconds; for 30
            // that adds 2,592,000. The 86400L keeps the product in long arithmetic.
            data.put("video_expire_date", System.currentTimeMillis() / 1000 + content.optInt("download_expiry_days", 30) * 86400L);
            data.put("canUpdateDownloadHistory", urlNode("/download/history/update"));
            data.put("canDeleteDownloadHistory", urlNode("/download/history/delete"));
            data.put("subtitles", new JSONArray());
            return page(widget("VideoMeta", data));
        });
        JSONArray videos = catalogue();
        for (int i = 0; i < videos.length(); i++) {
            // One media route is registered for each catalogue video present at registration. The
            // clip file is read from disk on every request, so its absence shows only when a
            // download asks for it.
            long id = videos.optJSONObject(i).optLong("video_id");
            // The media of a download: a short real video (the bitrate asked for shows in the log).
            backend.on("/media/" + id + ".mp4", request -> new StubBackend.Raw("video/mp4",
                    Files.readAllBytes(new File(StubBackend.dataDir(), "media/clip.mp4").toPath())));
        }
        // add and update both create or overwrite the entry for the video; delete removes it.
        for (String action : new String[]{"add", "update", "delete"}) {
            backend.on("/download/history/" + action, request -> {
                // An unknown video is refused for every action, delete included.
                if (video(request.param("video_id")) == null) return StubBackend.error("Unknown video.");
                // History is kept per user key and then per video_id as sent, in insertion order.
                Map<String, JSONObject> history = sDownloads.computeIfAbsent(userKey(backend, request),
                        k -> Collections.synchronizedMap(new LinkedHashMap<>()));
                if (action.equals("delete")) {
                    history.remove(request.param("video_id"));
                } else {
                    // An existing entry is updated in place, so a later update keeps the same slot
                    // in the order.
                    JSONObject entry = history.computeIfAbsent(request.param("video_id"), k -> new JSONObject());
                    entry.put("status", request.param("status"));
                    // An empty percentage is stored as "0"; status is stored as given, even when
                    // empty.
                    entry.put("percentage", request.param("percentage").isEmpty() ? "0" : request.param("percentage"));
                }
                return message("Download history updated.");
            });
        }

        // ---- support ----
        backend.on("/support/message", request -> {
            // The fields are checked in this order, and the first blank one names itself in the
            // error.
            for (String field : new String[]{"name", "email", "subject", "message"}) {
                if (request.param(field).trim().isEmpty()) return StubBackend.error("Please fill in the " + field + ".");
            }
            if (!request.param("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return StubBackend.error("Please enter a valid email.");
            }
            JSONObject message = new JSONObject();
            // url is optional and is stored alongside the four required fields.
            for (String field : new String[]{"name", "email", "subject", "message", "url"}) {
                message.put(field, request.param(field));
            }
            sSupportMessages.add(message);
            return message("Thank you, we got your message.");
        });

        // ---- prefetch of the cached menus ----
        backend.on("/prefetch", request -> {
            JSONObject response = new JSONObject();
            // Each entry pairs the response key with the menu path whose page 0 fills it.
            String[][] parts = {{"navbar", "/side_bar"}, {"header", "/header"}, {"footer", "/footer"}, {"topmenu", "/top_menu"}};
            for (String[] part : parts) {
                // BaseHandlers.pageAnswer is called directly, so any wrapper registered for these
                // menu paths, such as the signed-in side bar, is not applied here.
                JSONObject menu = BaseHandlers.pageAnswer(part[1], "").getJSONObject("response");
                JSONObject entry = new JSONObject();
                entry.put("data", menu.getJSONObject("data"));
                // Each menu is marked as valid for 900 seconds, which is 15 minutes.
                entry.put("expiry_in_seconds", 900);
                response.put(part[0], entry);
            }
            response.put("type", "Success");
            JSONObject body = new JSONObject();
            body.put("response", response);
            return body;
        });
    }

    // ---- pages ----

    static JSONObject page(StubBackend backend, JSONObject content, StubBackend.Request request) throws Exception {
        String url = request.param("url");
        String path = url.replaceAll("^[a-z]+://[^/]+", "").replaceAll("[?#].*$", "");
        // The player pages (video-only, inline) show the video's own detail data; the composite
        // player page is the live page.
        path = path.replaceFirst("^/(player|inline)/video/", "/video/").replace("/composite-player", "/live");
        // After the rewrites, "/player/video/12" and "/inline/video/12" both read as "/video/12",
        // and "/composite-player" reads as "/live".
        if (path.startsWith("/video/")) {
            JSONObject video = video(path.substring("/video/".length()));
            if (video == null) return StubBackend.error("Page not found: " + url);
            JSONObject data = new JSONObject();
            data.put("title", video.optString("title"));
            JSONArray widgets = new JSONArray();
            // detail_widget picks the widget form. The reviews widget follows either one.
            widgets.put("HybridDetailWidget".equals(video.optString("detail_widget"))
                    ? hybridVideoDetails(backend, content, request, video) : videoDetails(backend, content, request, video));
            widgets.put(reviewsWidget(video.optString("video_id")));
            data.put("widgets", widgets);
            return StubBackend.ok(data);
        }
        if (path.equals("/live")) {
            // The live page always shows the first channel of content.json.
            JSONObject channel = content.getJSONArray("channels").getJSONObject(0);
            JSONObject data = new JSONObject();
            data.put("title", "Live");
            JSONArray widgets = new JSONArray();
            widgets.put(channelDetails(channel));
            widgets.put(epgWidget());
            data.put("widgets", widgets);
            return StubBackend.ok(data);
        }
        // The grid lists the whole catalogue unfiltered; its filter widget posts the chosen values
        // to /filter, whose cards replace these.
        if (path.equals("/grid")) {
            JSONObject filter = new JSONObject();
            filter.put("filters", content.getJSONArray("filter_groups"));
            // urlNode wraps its node under "url", so getJSONObject("url") takes the bare {type,
            // url} DataURL node.
            filter.put("actionURL", urlNode("/filter").getJSONObject("url"));
            JSONArray cards = new JSONArray();
            JSONArray videos = catalogue();
            for (int i = 0; i < videos.length(); i++) cards.put(BaseHandlers.hybridCard(videos.getJSONObject(i)));
            JSONObject grid = new JSONObject();
            grid.put("title", "By genre");
            grid.put("cards", cards);
            // The grid widget carries its filter (the grid reads data.filter_widget).
            grid.put("filter_widget", widget("VideoFilter", filter));
            JSONObject data = new JSONObject();
            data.put("title", "By genre");
            data.put("widgets", new JSONArray().put(widget("HybridGridListing", grid)));
            return StubBackend.ok(data);
        }
        // Any other path, including one left unchanged by the rewrites, is not found.
        return StubBackend.error("Page not found: " + url);
    }

    /** The VideoDetails widget of a catalogue video, as VtnVideoData reads it. */
    static JSONObject videoDetails(StubBackend backend, JSONObject content, StubBackend.Request request, JSONObject video) throws Exception {
        // getLong throws if the catalogue entry has no video_id, while video() matches such an
        // entry to "0".
        long id = video.getLong("video_id");
        JSONObject v = new JSONObject();
        v.put("video_id", id);
        v.put("video_key", video.optString("video_key"));
        v.put("video_name", video.optString("title"));
        v.put("video_description", video.optString("description"));
        v.put("video_genre", video.optString("genre"));
        v.put("video_duration_formatted", video.optString("duration_formatted"));
        v.put("video_url", new JSONObject().put("type", "NavURL").put("url", video.optString("url")));
        v.put("video_resolutions", content.getJSONArray("resolutions"));
        // The size shown is that of the first resolution listed in content.json.
        v.put("video_size_bytes", content.getJSONArray("resolutions").getJSONObject(0).optLong("size_bytes"));
        v.put("canShowVideoMeta", urlNode("/video/meta").put("label", "Download"));
        v.put("canAddDownloadHistory", urlNode("/download/history/add"));
        v.put("addToWatchlistButton", urlNode("/watchlist/add").put("label", "Add to watchlist"));
        v.put("deleteFromWatchlistButton", urlNode("/watchlist/delete").put("label", "Remove from watchlist"));
        v.put("labels", content.getJSONObject("detail_labels"));
        v.put("social_share", new JSONObject().put("general", new JSONObject()
                .put("message", "Watch " + video.optString("title"))
                .put("link", StubBackend.BASE + video.optString("url"))));
        JSONObject meta = new JSONObject();
        // A video that needs a plan plays only for a user who paid one; the others are offered the plans.
        boolean locked = video.optBoolean("plan_required") && !PaymentHandlers.hasPlan(backend.userOf(request));
        // A locked video also gets the subscribe flag and a button leading to /plans; an unlocked
        // one gets neither.
        meta.put("canPlayVideoYN", !locked);
        if (locked) {
            meta.put("canShowSubscriptionButtonYN", true);
            v.put("canShowSubscriptionButton", new JSONObject().put("label", "SUBSCRIBE").put("url", new JSONObject().put("type", "NavURL").put("url", "/plans")));
        }
        meta.put("canResumeVideoYN", false);
        meta.put("canVideoAutoPlayYN", false);
        meta.put("canShowDownloadOptionYN", true);
        meta.put("canShowWatchListButtonYN", true);
        meta.put("canShowShareButtonYN", true);
        meta.put("showVideoDescriptionYN", true);
        // Reading the watchlist creates an empty one for this user key if there was none.
        meta.put("isInWatchlistYN", watchlist(backend, request).contains(id));
        // This runs last, so a restriction is added over the data and meta built above.
        restrict(content, id, v, meta);
        JSONObject data = new JSONObject();
        data.put("video", new JSONObject().put("data", v).put("meta", meta));
        // up_next maps a video id, as a string key, to the next id. A missing entry reads as 0, so
        // up_next is left out unless the catalogue has a video whose id reads as 0.
        JSONObject next = video(String.valueOf(content.getJSONObject("up_next").optLong(String.valueOf(id))));
        if (next != null) {
            JSONObject n = new JSONObject();
            n.put("video_id", next.getLong("video_id"));
            n.put("video_name", next.optString("title"));
            n.put("video_url", new JSONObject().put("type", "NavURL").put("url", next.optString("url")));
            // Every up-next entry uses the same poster image rather than the next video's own
            // thumbnails.
            n.put("video_thumbnails", new JSONObject().put("16x9", new JSONObject().put("1024", StubBackend.BASE + "/player/media/poster.png")));
            data.put("up_next", new JSONObject().put("data", n).put("meta", new JSONObject()));
        }
        return widget("VideoDetails", data);
    }

    /**
     * A catalogue video as a HybridDetailWidget: title, description, Play (its full-screen action) and,
     * under the keys the VideoDetails widget serves them by, its download, watchlist and share.
     */
    static JSONObject hybridVideoDetails(StubBackend backend, JSONObject content, StubBackend.Request request, JSONObject video) throws Exception {
        // videoDetails is built in full and then mined, so this widget shares its lock, watchlist
        // state and restriction logic.
        JSONObject details = videoDetails(backend, content, request, video).getJSONObject("data").getJSONObject("video");
        // The copy takes only the keys named here; keys the source lacks are left out.
        // restrictedViewing is not among them, so the restrict call below adds it again.
        JSONObject data = new JSONObject(details.getJSONObject("data"), new String[]{"video_resolutions", "video_size_bytes",
                "canShowVideoMeta", "canAddDownloadHistory", "addToWatchlistButton", "deleteFromWatchlistButton", "social_share"});
        data.put("id", video.getLong("video_id"));
        data.put("key", video.optString("video_key"));
        data.put("title", video.optString("title"));
        data.put("description", video.optString("description"));
        data.put("watchlist", new JSONObject().put("add", new JSONObject().put("icon", new JSONObject().put("name", "Heart"))));
        data.put("fullscreen_video", new JSONObject().put("secondary", new JSONObject().put("label", "Play")
                .put("video_key", video.optString("video_key")).put("video_id", String.valueOf(video.getLong("video_id")))
                .put("video_name", video.optString("title"))));
        JSONObject widget = widget("HybridDetailWidget", data);
        JSONObject shown = new JSONObject().put("canShow", true);
        widget.put("meta", new JSONObject(details.getJSONObject("meta"), new String[]{"canShowDownloadOptionYN",
                "canShowWatchListButtonYN", "canShowShareButtonYN", "isInWatchlistYN"}));
        // canPlayVideoYN is set to true here whatever videoDetails computed for the plan lock,
        // since it is not among the meta keys copied.
        widget.getJSONObject("meta").put("canPlayVideoYN", true).put("title", shown).put("description", shown)
                .put("fullscreen_video", new JSONObject().put("secondary", shown));
        // The restriction is written into the widget's own data and meta, beside the fullscreen
        // Play action.
        restrict(content, video.getLong("video_id"), data, widget.getJSONObject("meta"));
        return widget;
    }

    /** Puts the restricted viewing that content.json names for the video, if any, in its data and meta. */
    static void restrict(JSONObject content, long id, JSONObject data, JSONObject meta) throws Exception {
        // Every entry for the id is applied, so if two share an id the later one's object is the
        // one kept. getLong throws on an entry without video_id.
        JSONArray restrictions = content.getJSONArray("restricted_viewing");
        for (int i = 0; i < restrictions.length(); i++) {
            if (restrictions.getJSONObject(i).getLong("video_id") != id) continue;
            data.put("restrictedViewing", restrictions.getJSONObject(i));
            meta.put("isRestrictedYN", true);
        }
    }

    /**
     * The live channel as the HybridDetailWidget of the live page, with its comment box: the detail
     * card of this widget is the one the EPG rows below it act on. Its person card (a channel's
     * person_by_section, with its labels) opens the page its actions name.
     */
    static JSONObject channelDetails(JSONObject channel) throws Exception {
        JSONObject data = new JSONObject();
        data.put("id", channel.getLong("video_id"));
        data.put("key", channel.optString("video_key"));
        data.put("title", channel.optString("title"));
        data.put("description", channel.optString("description"));
        data.put("comment_box", commentBox(channel));
        JSONObject widget = widget("HybridDetailWidget", data);
        JSONObject shown = new JSONObject().put("canShow", true);
        // A channel with person_by_section must also have labels, since getJSONObject throws when
        // the key is absent.
        if (channel.has("person_by_section")) {
            data.put("person_by_section", channel.getJSONObject("person_by_section"));
            data.put("labels", channel.getJSONObject("labels"));
            widget.getJSONObject("meta").put("person_by_section", shown);
        }
        // These flags mark the widget as live, autoplaying, with its comment box and title and
        // description shown.
        widget.getJSONObject("meta").put("canPlayVideoYN", true).put("isLiveYN", true).put("canVideoAutoPlayYN", true)
                .put("canShowCommentBoxYN", true).put("title", shown).put("description", shown);
        return widget;
    }

    static JSONObject commentBox(JSONObject channel) throws Exception {
        JSONObject box = new JSONObject();
        box.put("comment_char_limit", 200);
        // The name is built the same way as the collection that /comment/add writes to, from the
        // channel's video_id.
        box.put("cloud_store_collection", "live_chat_" + channel.getLong("video_id"));
        box.put("actionURL", urlNode("/comment/add").getJSONObject("url"));
        return box;
    }

    /** EpgWidgetV2: one tab a day (today and the next two, UTC), the active one today. */
    static JSONObject epgWidget() throws Exception {
        JSONArray tabs = new JSONArray();
        // The days are taken in UTC so they agree with epgDay, which reads each date as a UTC day.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int d = 0; d < 3; d++) {
            LocalDate date = today.plusDays(d);
            // Each tab's action is a fresh /epg/day node with its date as yyyy-MM-dd, the form
            // LocalDate.parse reads back.
            JSONObject action = urlNode("/epg/day").getJSONObject("url");
            action.put("url_params", new JSONObject().put("date", date.toString()));
            // The tab shows its subline: "Today", then the day's short name.
            tabs.put(new JSONObject()
                    .put("subline", d == 0 ? "Today" : date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                    .put("isActive", d == 0)
                    .put("action", action));
        }
        JSONObject data = new JSONObject();
        data.put("tabs", tabs);
        // This sets the timeline's interval to 30 for each widget.
        data.put("timeline", new JSONObject().put("interval", 30));
        // The refresh call rebuilds this same widget, so the tabs move on when the UTC date
        // changes.
        data.put("refresh_epg_url", urlNode("/epg/refresh").getJSONObject("url"));
        return widget("EpgWidgetV2", data);
    }

    /**
     * The channel rows of one day (yyyy-MM-dd, UTC): each channel's programmes repeat in order from
     * 00:00 to 24:00, with start and end as epoch seconds.
     */
    static JSONObject epgDay(JSONObject content, String date) throws Exception {
        LocalDate day;
        try {
            // An unreadable date throws a DateTimeParseException, which is a RuntimeException, so
            // it ends up as the error answer.
            day = LocalDate.parse(date);
        } catch (RuntimeException e) {
            return StubBackend.error("Bad date: " + date);
        }
        // The day spans 86400 seconds from UTC midnight.
        long start = day.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long end = start + 86400;
        JSONArray rows = new JSONArray();
        JSONArray channels = content.getJSONArray("channels");
        for (int c = 0; c < channels.length(); c++) {
            JSONObject channel = channels.getJSONObject(c);
            // Each channel needs at least one programme with a positive minutes value for the loop
            // below to advance.
            JSONArray programmes = channel.getJSONArray("programmes");
            JSONArray cards = new JSONArray();
            // t is the running start time and p counts programmes, cycling through the list. For
            // example, a single 100-minute programme fills fourteen full slots to 23:20, then a
            // last slot cut to 40 minutes at 24:00.
            for (long t = start, p = 0; t < end; p++) {
                JSONObject programme = programmes.getJSONObject((int) (p % programmes.length()));
                // The last programme is clipped at midnight so no card crosses into the next day.
                long stop = Math.min(end, t + programme.getLong("minutes") * 60);
                // formatted_text uses the JVM's default time zone, while the start and end values
                // are UTC-based epoch seconds.
                cards.put(new JSONObject()
                        .put("title", programme.optString("title"))
                        .put("interval", new JSONObject()
                                .put("start_value", String.valueOf(t))
                                .put("end_value", String.valueOf(stop))
                                .put("formatted_text", String.format(Locale.ROOT, "%tR - %tR", t * 1000, stop * 1000))));
                // The next programme starts where this one stopped, leaving no gaps.
                t = stop;
            }
            // Only the first channel's row is marked active. Each row carries its own comment box,
            // built like the live page's.
            rows.put(new JSONObject()
                    .put("video_id", channel.getLong("video_id"))
                    .put("video_key", channel.optString("video_key"))
                    .put("title", channel.optString("title"))
                    .put("description", channel.optString("description"))
                    .put("isActiveChannel", c == 0)
                    .put("canPlayVideoYN", true)
                    .put("canShowCommentBoxYN", true)
                    .put("liveChat", new JSONObject().put("label", "Live chat"))
                    .put("comment_box", commentBox(channel))
                    .put("cards", cards));
        }
        JSONObject data = new JSONObject();
        data.put("EpgCardV2", rows);
        return StubBackend.ok(data);
    }

    /** The ReviewsAndComments widget of a video: its reviews (newest first) and the review form. */
    static JSONObject reviewsWidget(String videoId) throws Exception {
        JSONArray cards = new JSONArray();
        // The list is iterated by index, so it is locked here to stop /reviews/submit appending
        // between size() and get().
        synchronized (sReviews) {
            // Walking backwards from the end gives newest first, since reviews are appended.
            for (int i = sReviews.size() - 1; i >= 0; i--) {
                JSONObject review = sReviews.get(i);
                if (!review.optString("video_id").equals(videoId)) continue;
                JSONObject card = new JSONObject();
                card.put("title", review.optString("user_name"));
                card.put("description", new JSONObject().put("formatted_text", review.optString("comment")));
                // For example, a rating of 4 shows as "4/5"; the rating field gets "4" as text.
                card.put("subline", new JSONObject().put("formatted_text", review.optInt("rating") + "/5"));
                card.put("ratingField", new JSONObject().put("data", new JSONObject().put("value", String.valueOf(review.optInt("rating")))));
                cards.put(new JSONObject().put("type", "CommentsCard").put("data", card).put("meta", new JSONObject()));
            }
        }
        // The same params object is placed under both the submit and the all-reviews URL.
        JSONObject params = new JSONObject().put("video_id", videoId);
        JSONObject submit = urlNode("/reviews/submit");
        submit.getJSONObject("url").put("url_params", params);
        submit.put("label", "Submit");
        JSONObject all = urlNode("/reviews");
        all.getJSONObject("url").put("url_params", params);
        all.put("label", "All reviews");
        JSONObject shown = new JSONObject().put("canShow", true);
        // The subline count covers only this video's reviews, not every review stored.
        JSONObject form = new JSONObject().put("data", new JSONObject()
                .put("inputFields", new JSONObject()
                        .put("commentInput", new JSONObject().put("data", new JSONObject().put("title", "Reviews")
                                .put("subline", new JSONObject().put("formatted_text", cards.length() + " reviews"))
                                .put("label", "Your review").put("placeHolder", "Write a review")))
                        .put("ratingField", new JSONObject().put("data", new JSONObject().put("title", "Rate this video")
                                .put("subline", new JSONObject().put("formatted_text", "Tap a star to rate")).put("label", "Rating").put("value", "0"))))
                .put("action_buttons", new JSONObject().put("primary", submit)))
                .put("meta", new JSONObject().put("inputFields", new JSONObject().put("commentInput", shown)));
        JSONObject data = new JSONObject();
        data.put("title", "Reviews");
        data.put("cards", cards);
        data.put("form", form);
        data.put("action_buttons", new JSONObject().put("primary", all));
        // The all-reviews node is served under both keys.
        data.put("get_all_reviews_ratings", new JSONObject().put("primary", all));
        JSONObject widget = widget("ReviewsAndComments", data);
        // These meta flags show the subline and the primary all-reviews button.
        widget.getJSONObject("meta").put("subline", shown).put("action_buttons", new JSONObject().put("primary", shown));
        return widget;
    }

    // ---- helpers ----

    static JSONArray catalogue() {
        return StubBackend.loadData("catalogue").optJSONArray("videos");
    }

    static JSONObject video(String videoId) {
        JSONArray videos = catalogue();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            // The id is compared as text after trimming, so "12 " matches 12 but "012" does not.
            if (String.valueOf(video.optLong("video_id")).equals(videoId.trim())) return video;
        }
        return null;
    }

    static String userKey(StubBackend backend, StubBackend.Request request) {
        JSONObject user = backend.userOf(request);
        // A guest's key joins guest_id and did with nothing between them. For example, guest_id
        // "1001" and did "abc" give "guest:1001abc".
        return user != null ? user.optString("user_id") : "guest:" + request.param("guest_id") + request.param("did");
    }

    static Set<Long> watchlist(StubBackend backend, StubBackend.Request request) {
        // A user's watchlist set is created the first time it is read or written.
        return sWatchlists.computeIfAbsent(userKey(backend, request), k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** {"url":{"type":"DataURL","url":"{base}PATH"}} */
    static JSONObject urlNode(String path) throws Exception {
        // For example, "/filter" gives {"url":{"type":"DataURL","url":BASE + "/filter"}}, and
        // callers may add a label next to "url".
        return new JSONObject().put("url", new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + path));
    }

    static JSONObject widget(String type, JSONObject data) throws Exception {
        // Every widget gets layout 1 and an empty meta that callers fill in afterwards through
        // getJSONObject("meta").
        return new JSONObject().put("type", type).put("layout", 1).put("data", data).put("meta", new JSONObject());
    }

    static JSONObject page(JSONObject widget) throws Exception {
        // The page is a single-widget page wrapped by StubBackend.ok.
        return StubBackend.ok(new JSONObject().put("widgets", new JSONArray().put(widget)));
    }

    static JSONObject message(String message) throws Exception {
        // Success replies that carry only a message use this, such as the watchlist, comment and
        // download calls.
        return StubBackend.ok(new JSONObject().put("message", message));
    }
}
