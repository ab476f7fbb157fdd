/*
 * Stand-in backend (not part of the app): the player SDK's area. The SDK config (its URLs), the
 * playlist of a catalogue video by key (media, beacons, player settings, tracker and ad plugins,
 * subtitles), VAST documents (inline and wrapper) built from the ad data, the live ad-marker poll,
 * tracking pixels and player events (counted in the request log), the fallback-ad cookie, the
 * ping file and the small media files under data/media/ (an MP4, a 4-second video-only ad clip,
 * a 32-second HLS stream with two variants, SRT subtitles), and the live stream: that stream's
 * segments looped as a live HLS stream. Data: data/player.json + data/catalogue.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class PlayerHandlers {

    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    static void register(StubBackend backend) {
        JSONObject data = StubBackend.loadData("player");

        backend.on("/player/config", request -> {
            String id = request.param("config_id");
            JSONObject answer = new JSONObject();
            answer.put(id.isEmpty() ? "ANDROID_PLAYER_SDK_V1" : id, data.getJSONObject("config"));
            return answer;
        });
        backend.on("/player/playlist", request -> playlist(data, request.param("key")));
        backend.on("/player/vast", request -> {
            JSONObject ad = data.getJSONObject("ads").optJSONObject(request.param("ad"));
            if (ad == null) return xml("<VAST version=\"3.0\"><Error><![CDATA[" + pixel(request.param("ad"), "error", "[ERRORCODE]") + "]]></Error></VAST>");
            return xml(inline(request.param("ad"), ad));
        });
        backend.on("/player/vast-wrapper", request -> {
            String id = request.param("ad");
            return xml("<VAST version=\"3.0\"><Ad id=\"w-" + id + "\"><Wrapper>"
                    + "<AdSystem>StubWrapper</AdSystem>"
                    + "<VASTAdTagURI><![CDATA[" + StubBackend.BASE + "/player/vast?ad=" + id + "]]></VASTAdTagURI>"
                    + "<Error><![CDATA[" + pixel("w-" + id, "error", "[ERRORCODE]") + "]]></Error>"
                    + "<Impression><![CDATA[" + pixel("w-" + id, "impression", null) + "]]></Impression>"
                    + "<Creatives><Creative><Linear><TrackingEvents>"
                    + "<Tracking event=\"start\"><![CDATA[" + pixel("w-" + id, "start", null) + "]]></Tracking>"
                    + "</TrackingEvents></Linear></Creative></Creatives>"
                    + "</Wrapper></Ad></VAST>");
        });
        // A live stream is in an ad break for the first break_secs of every period_secs.
        backend.on("/player/admarker", request -> {
            JSONObject rule = data.getJSONObject("admarker");
            // "at" (epoch seconds) asks about another moment than now; so does sAdMarkerAt when set.
            long now = !request.param("at").isEmpty() ? Long.parseLong(request.param("at"))
                    : sAdMarkerAt > 0 ? sAdMarkerAt : System.currentTimeMillis() / 1000;
            boolean inBreak = now % rule.getInt("period_secs") < rule.getInt("break_secs");
            JSONObject marker = new JSONObject();
            marker.put("ad_status", inBreak);
            marker.put("ad_break_duration", inBreak ? rule.getInt("ad_break_duration") : 0);
            marker.put("program_date_time", java.time.Instant.ofEpochSecond(now).toString());
            marker.put("prefetch_ad", false);
            // The media sequence numbers of the live playlist's segments that carry the break,
            // counted (break_sequence) from the live window's first segment now.
            JSONArray sequence = new JSONArray();
            for (int i = 0; inBreak && i < rule.getJSONArray("break_sequence").length(); i++) {
                sequence.put(liveSequence() + rule.getJSONArray("break_sequence").getInt(i));
            }
            marker.put("ad_sequence", sequence);
            return marker;
        });
        // Pixels, clicks and player events: the request log counts them; the answer is a 1x1 GIF.
        backend.on("/player/pixel", request -> new StubBackend.Raw("image/gif", PIXEL));
        backend.on("/player/click", request -> new StubBackend.Raw("image/gif", PIXEL));
        backend.on("/player/event", request -> new StubBackend.Raw("image/gif", PIXEL));
        backend.on("/player/ping.txt", request -> new StubBackend.Raw("text/plain", "OK".getBytes(StandardCharsets.UTF_8)));
        // The fallback-ad cookie: a value made from the params the app sends.
        backend.on("/player/adcookie", request -> new StubBackend.Raw("text/plain",
                ("ck-" + Integer.toHexString(request.params.toString().hashCode())).getBytes(StandardCharsets.UTF_8)));

        // View stats: the video lookup and activity need the token the playlist's allritiesPlugin
        // gives; a view report needs it as the Authorization header too.
        JSONObject stats = data.optJSONObject("viewstats");
        backend.on("/viewstats/content/api/video", request -> {
            if (!stats.getString("token").equals(request.param("token"))) return StubBackend.error("Bad token");
            JSONObject video = catalogueVideo(request.param("video_id").replace("vs-", "vk-"));
            if (video == null) return StubBackend.error("Unknown video");
            return new JSONObject().put("data", new JSONObject().put("id", request.param("video_id")).put("title", video.optString("title")));
        });
        backend.on("/viewstats/content/api/api-activity", request -> stats.getString("token").equals(request.param("token"))
                ? new JSONObject().put("status", "ok").put("company_id", request.param("company_id")) : StubBackend.error("Bad token"));
        backend.on("/viewstats/api/views/v1/video", request -> {
            String auth = request.headers.getOrDefault("authorization", "");
            if (!auth.contains(stats.getString("token"))) return StubBackend.error("Not authorized");
            return new JSONObject().put("status", "recorded").put("video_id", request.param("video_id"))
                    .put("watched", Integer.parseInt(request.param("view_end").isEmpty() ? "0" : request.param("view_end"))
                            - Integer.parseInt(request.param("view_start").isEmpty() ? "0" : request.param("view_start")));
        });

        // The ad-break notification socket (socket.io over engine.io v4 long-polling): a client
        // that connects and sends init_activity(email) is sent the sys_command of the data.
        backend.on("/socket.io/", request -> socket(data, request));

        File media = new File(StubBackend.dataDir(), "media");
        registerMedia(backend, media, "/player/media");
        // The live stream (the "live" media): the HLS stream's master, whose variants are live playlists of its segments.
        backend.on("/player/live/master.m3u8", request -> new StubBackend.Raw("application/x-mpegURL",
                Files.readAllBytes(new File(media, "hls/master.m3u8").toPath())));
        for (String variant : new String[]{"v0", "v1"}) {
            backend.on("/player/live/" + variant + ".m3u8", request -> livePlaylist(variant));
        }
    }

    /** Segments a live window lists, and the 2-second segments of each variant's loop (v0_0..v0_3.ts). */
    private static final int LIVE_WINDOW = 5, LOOP = 4;

    /**
     * The media sequence number of the live window's first segment: one segment on each 2 s of the
     * device's clock (Robolectric's, which the player plays by; the backend runs only in the tests' and
     * the start command's Robolectric sandbox, and a wall clock barely moves while they run that clock on).
     */
    static long liveSequence() {
        return android.os.SystemClock.elapsedRealtime() / 2000;
    }

    /** A live playlist (no end list) of the variant's segments looped, a discontinuity where the loop starts again. */
    private static StubBackend.Raw livePlaylist(String variant) {
        long first = liveSequence();
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:"
                + first + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + first / LOOP + "\n");
        for (long n = first; n < first + LIVE_WINDOW; n++) {
            if (n > first && n % LOOP == 0) m3u8.append("#EXT-X-DISCONTINUITY\n");
            m3u8.append("#EXTINF:2.000000,\n../media/hls/").append(variant).append('_').append(n % LOOP).append(".ts\n");
        }
        return new StubBackend.Raw("application/x-mpegURL", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The moment (epoch seconds) the ad-marker poll answers about when its request names none; 0 is now. */
    public static volatile long sAdMarkerAt;

    /** Open sockets: sid to the packets waiting for the client's next poll. */
    static final java.util.Map<String, java.util.concurrent.BlockingQueue<String>> sSockets = new java.util.concurrent.ConcurrentHashMap<>();

    private static StubBackend.Raw socket(JSONObject data, StubBackend.Request request) throws Exception {
        String sid = request.param("sid");
        if (sid.isEmpty()) {
            sid = java.util.UUID.randomUUID().toString();
            sSockets.put(sid, new java.util.concurrent.LinkedBlockingQueue<>());
            return text("0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":20000,\"maxPayload\":1000000}");
        }
        java.util.concurrent.BlockingQueue<String> out = sSockets.get(sid);
        if (out == null) return text("1");
        if (request.body.length > 0) {
            for (String packet : new String(request.body, StandardCharsets.UTF_8).split("\u001e")) {
                if (packet.startsWith("40")) out.add("40{\"sid\":\"s-" + sid + "\"}");
                if (packet.startsWith("42")) {
                    JSONArray event = new JSONArray(packet.substring(2));
                    if ("init_activity".equals(event.optString(0))) {
                        out.add("42" + new JSONArray().put("sys_command").put(data.getJSONObject("sys_command")));
                    }
                }
            }
            return text("ok");
        }
        String packet = out.poll(2, java.util.concurrent.TimeUnit.SECONDS);
        return text(packet != null ? packet : "6");
    }

    private static StubBackend.Raw text(String text) {
        return new StubBackend.Raw("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void registerMedia(StubBackend backend, File dir, String path) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String filePath = path + "/" + file.getName();
            if (file.isDirectory()) {
                registerMedia(backend, file, filePath);
                continue;
            }
            String name = file.getName();
            String type = name.endsWith(".m3u8") ? "application/x-mpegURL"
                    : name.endsWith(".ts") ? "video/mp2t"
                    : name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".srt") ? "application/x-subrip"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            backend.on(filePath, request -> new StubBackend.Raw(type, Files.readAllBytes(file.toPath())));
        }
    }

    static JSONObject catalogueVideo(String key) {
        JSONArray videos = StubBackend.loadData("catalogue").optJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.optJSONObject(i).optString("video_key").equals(key)) return videos.optJSONObject(i);
        }
        // The live page's channels (content data) play their streams too.
        JSONArray channels = StubBackend.loadData("content").optJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.optJSONObject(i).optString("video_key").equals(key)) return channels.optJSONObject(i);
        }
        return null;
    }

    /** The playlist of a catalogue video, or {"error":{"type":...}} for an unknown key. */
    static JSONObject playlist(JSONObject data, String key) throws Exception {
        JSONObject video = catalogueVideo(key);
        JSONObject setup = data.getJSONObject("videos").optJSONObject(key);
        if (video == null || setup == null) {
            return new JSONObject().put("error", new JSONObject().put("type", "Video not found: " + key));
        }
        JSONObject source = data.getJSONObject("media").getJSONObject(setup.getString("media"));

        JSONObject media = new JSONObject();
        media.put("id", video.getLong("video_id"));
        media.put("key", key);
        media.put("title", video.optString("title"));
        media.put("description", video.optString("description"));
        media.put("category", video.optString("genre"));
        media.put("keywords", video.optString("genre").toLowerCase());
        media.put("duration", seconds(video.optString("duration_formatted")));
        media.put("mimeType", source.getString("mimeType"));
        media.put("deliveryType", "streaming");
        media.put("streamType", source.optString("streamType", "vod"));
        media.put("mediaURL", source.getString("mediaURL"));
        media.put("posterURL", StubBackend.BASE + "/player/media/poster.png");
        media.put("video_aspect_ratio", "16:9");
        media.put("ratio_width", 16);
        media.put("ratio_height", 9);
        media.put("adFallbackMaxTimeoutMs", 3000);
        JSONArray tracks = new JSONArray();
        if (setup.optBoolean("subtitles")) {
            tracks.put(new JSONObject().put("type", "subtitles")
                    .put("data", new JSONObject().put("languages", data.getJSONArray("subtitles"))));
        }
        media.put("tracks", tracks);

        JSONObject beacons = new JSONObject();
        beacons.put("userinfogif", new JSONArray().put(pixel(key, "userinfo", null)));
        beacons.put("playerTrackingURL", new JSONArray().put(StubBackend.BASE
                + "/player/event?v=" + key + "&event=[EVENT]&message=[MESSAGE]&code=[ERROR_CODE]"));

        JSONObject events = new JSONObject();
        JSONArray names = data.getJSONArray("tracker_events");
        for (int i = 0; i < names.length(); i++) {
            events.put(names.getString(i), new JSONArray().put(pixel(key, names.getString(i), null)));
        }
        JSONObject plugins = new JSONObject();
        plugins.put("tracker", plugin(new JSONObject().put("events", events)));

        JSONObject ads = new JSONObject();
        for (String slot : new String[]{"preroll", "midroll", "postroll"}) {
            if (setup.has(slot)) {
                ads.put(slot, new JSONObject().put("format", "url")
                        .put("source", URLEncoder.encode(adTag(setup.getString(slot)), "UTF-8")));
            }
        }
        if (setup.has("adbreak")) {
            ads.put("adbreak", new JSONObject().put("tags", new JSONArray().put(new JSONObject()
                    .put("source", adTag(setup.getString("adbreak")))
                    .put("retry", 2)
                    .put("poll", new JSONObject().put("url", StubBackend.BASE + "/player/admarker?stream=" + key).put("interval", 10)))));
        }
        if (ads.length() > 0) plugins.put("adPlugin", plugin(new JSONObject().put("ads", ads)));
        if (setup.optBoolean("cuePoints")) {
            JSONObject settings = new JSONObject().put("adBreakNotificationURI", StubBackend.BASE)
                    .put("adBreakRequest", data.getString("socket_user")).put("maxAdBreakDuration", 300)
                    .put("maxContinuousAdError", 3).put("videoID", video.getLong("video_id"));
            plugins.put("cuePoints", plugin(new JSONObject().put("settings",
                    Base64.getEncoder().encodeToString(settings.toString().getBytes(StandardCharsets.UTF_8)))));
        }
        JSONObject stats = data.getJSONObject("viewstats");
        plugins.put("allritiesPlugin", plugin(new JSONObject().put("client_id", stats.getString("client_id"))
                .put("token", stats.getString("token")).put("video_id", key.replace("vk-", "vs-"))));

        JSONObject playlist = new JSONObject();
        playlist.put("media", media);
        playlist.put("beacons", beacons);
        playlist.put("player_settings", new JSONObject(data.getJSONObject("player_settings").toString())
                .put("userTrackingURL", new JSONArray().put(pixel(key, "user", null))));
        playlist.put("plugins", plugins);
        return playlist;
    }

    private static JSONObject plugin(JSONObject params) throws Exception {
        return new JSONObject().put("metadata", new JSONArray().put(new JSONObject().put("params", params)));
    }

    /** "wrapper:ad-1" is the wrapper of ad-1, "ima:ad-x" and "ad-1" the inline VAST of the ad. */
    private static String adTag(String spec) {
        if (spec.startsWith("wrapper:")) return StubBackend.BASE + "/player/vast-wrapper?ad=" + spec.substring(8) + "&cb=[CACHEBUSTER]";
        if (spec.startsWith("ima:")) spec = spec.substring(4);
        return StubBackend.BASE + "/player/vast?ad=" + spec + "&cb=[CACHEBUSTER]";
    }

    private static String inline(String id, JSONObject ad) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "skip", "fullscreen", "exitFullscreen"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(pixel(id, event, null)).append("]]></Tracking>");
        }
        String skip = ad.has("skipoffset") ? " skipoffset=\"" + ad.optString("skipoffset") + "\"" : "";
        String api = ad.has("apiFramework") ? " apiFramework=\"" + ad.optString("apiFramework") + "\"" : "";
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\" sequence=\"1\"><InLine>"
                + "<AdSystem>StubAds</AdSystem><AdTitle>" + ad.optString("title") + "</AdTitle>"
                + "<Error><![CDATA[" + pixel(id, "error", "[ERRORCODE]") + "]]></Error>"
                + "<Impression><![CDATA[" + pixel(id, "impression", null) + "]]></Impression>"
                + "<Creatives><Creative id=\"c-" + id + "\" sequence=\"1\"><Linear" + skip + ">"
                + "<Duration>" + ad.optString("duration") + "</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + ad.optString("click") + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + pixel(id, "click", null) + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"" + ad.optString("type") + "\" bitrate=\"800\" width=\"64\" height=\"36\"" + api + ">"
                + "<![CDATA[" + StubBackend.BASE + "/player/media/ad.mp4]]></MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"" + ad.optString("type") + "\" bitrate=\"300\" width=\"64\" height=\"36\"" + api + ">"
                + "<![CDATA[" + StubBackend.BASE + "/player/media/ad.mp4?low=1]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
    }

    private static String pixel(String id, String event, String code) {
        return StubBackend.BASE + "/player/pixel?id=" + id + "&ev=" + event + (code != null ? "&code=" + code : "");
    }

    private static StubBackend.Raw xml(String text) {
        return new StubBackend.Raw("application/xml", text.getBytes(StandardCharsets.UTF_8));
    }

    /** "1h 38m" is 5880, "52m" is 3120. */
    private static int seconds(String formatted) {
        int total = 0;
        for (String part : formatted.trim().split("\\s+")) {
            if (part.endsWith("h")) total += Integer.parseInt(part.substring(0, part.length() - 1)) * 3600;
            else if (part.endsWith("m")) total += Integer.parseInt(part.substring(0, part.length() - 1)) * 60;
            else if (part.endsWith("s")) total += Integer.parseInt(part.substring(0, part.length() - 1));
        }
        return total;
    }
}
