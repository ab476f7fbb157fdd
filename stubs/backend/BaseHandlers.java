/*
 * Stand-in backend (not part of the app): the base area (server config, base API config, routing,
 * page data with pagination, search, refresh token, beacons). See StubBackend.
 *
 * Pages: every stubs/backend/data/pages-*.json lists {"pages":[{"url","intent","api_url"?,"page"?,
 * "beacon"?[...],"data":{...},"next"?[{...},...]}]}; pages-base.json is read first, and a later file's
 * page with the same url replaces it. The routing call answers a page's intent and api_url (default
 * {base}/page); the page call answers its data, and "next" holds the following pages, reached through
 * next_url={base}/page?url=..&page_no=N (each next page its own URL) and next_url_params {url, page_no}.
 * A GRID_PAGE's next pages are its grid widget's data: the widget's next_url is that URL as a DataURL node.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BaseHandlers {

    private static final Map<String, Integer> sGuestIds = new ConcurrentHashMap<>();

    static void register(StubBackend backend) {
        JSONObject base = StubBackend.loadData("base");

        // Server config: a device (did) gets its own guest id, kept for later calls.
        backend.on("/config", request -> {
            JSONObject config = new JSONObject(base.getJSONObject("config").toString());
            String did = request.param("did");
            int guestId = sGuestIds.computeIfAbsent(did.isEmpty() ? "?" : did,
                    k -> base.optInt("first_guest_id", 1000) + sGuestIds.size());
            config.put("guest_id", guestId);
            // A visitor without the session cookie gets one, kept for a year.
            if (!request.headers.getOrDefault("cookie", "").contains("vtn_session=")) {
                request.setCookies.add("vtn_session=" + java.util.UUID.randomUUID()
                        + "; Path=/; Max-Age=31536000");
            }
            JSONObject body = new JSONObject();
            body.put("response", config);
            return body;
        });

        backend.on("/base", request -> {
            JSONObject body = new JSONObject();
            body.put("response", base.getJSONObject("base_api"));
            return body;
        });

        backend.on("/route", request -> route(base, request.param("url")));

        backend.on("/page", request -> pageAnswer(request.param("url"), request.param("page_no")));

        backend.on("/search", request -> search(request.param("qry")));

        // The menus the base config names: each serves the page of that url (an area may list a
        // richer one in its pages file).
        for (String menu : new String[]{"/header", "/footer", "/top_menu", "/side_bar"}) {
            backend.on(menu, request -> pageAnswer(menu, request.param("page_no")));
        }

        // Beacons and the app-details beacon only count (StubBackend.count gives how many came).
        backend.on("/beacon", request -> StubBackend.ok(new JSONObject()));
        backend.on("/beacon/app", request -> StubBackend.ok(new JSONObject()));

        // A refresh token is exchanged for a new pair; an unknown one is refused.
        backend.on("/refresh_token", request -> {
            String refresh = request.param("refresh_token");
            String userId = backend.userForToken(refresh);
            if (userId == null || !refresh.startsWith("r-")) {
                return StubBackend.error("Your session has expired. Please sign in again.");
            }
            backend.revokeToken(refresh);
            JSONObject data = backend.issueTokens(userId);
            data.put("token_expiry_min", base.getJSONObject("tokens").optInt("token_expiry_min"));
            data.put("refresh_token_expiry_min", base.getJSONObject("tokens").optInt("refresh_token_expiry_min"));
            data.put("login_page", StubBackend.loadData("auth").getJSONObject("login_page"));
            return StubBackend.ok(data);
        });
    }

    // ---- pages ----

    /** Every page of every area, by url (pages-base.json first, later files replace by url). */
    static Map<String, JSONObject> pages() {
        Map<String, JSONObject> pages = new LinkedHashMap<>();
        File[] files = new File(StubBackend.dataDir(), ".").listFiles((d, name) -> name.startsWith("pages-") && name.endsWith(".json"));
        if (files == null) return pages;
        Arrays.sort(files, (a, b) -> a.getName().equals("pages-base.json") ? -1
                : b.getName().equals("pages-base.json") ? 1 : a.getName().compareTo(b.getName()));
        for (File file : files) {
            String name = file.getName();
            JSONArray list = StubBackend.loadData(name.substring(0, name.length() - 5)).optJSONArray("pages");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject page = list.optJSONObject(i);
                if (page != null) pages.put(page.optString("url"), page);
            }
        }
        return pages;
    }

    /** The page a url names: its path (a deep link's host and query are dropped), or null. */
    static JSONObject pageFor(String url) {
        Map<String, JSONObject> pages = pages();
        if (pages.containsKey(url)) return pages.get(url);
        String path = pathOf(url);
        return path == null ? null : pages.get(path);
    }

    private static String pathOf(String url) {
        try {
            String path = URI.create(url.trim()).getPath();
            if (path == null || path.isEmpty()) return null;
            return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static JSONObject route(JSONObject base, String url) throws Exception {
        JSONObject page = pageFor(url);
        JSONObject response = new JSONObject();
        JSONObject homeAction = base.getJSONObject("config").getJSONObject("home_action");
        response.put("home_action", homeAction);
        if (page == null) {
            // An unknown url sends the app home.
            response.put("api_url", "");
            response.put("intent", "");
            response.put("canProceedWithHomeActionURLYN", true);
        } else {
            response.put("api_url", page.optString("api_url", StubBackend.BASE + "/page"));
            response.put("intent", page.optString("intent"));
            response.put("page", page.optString("page", page.optString("url")));
            response.put("canProceedWithHomeActionURLYN", false);
            JSONArray beacons = new JSONArray();
            JSONArray own = page.optJSONArray("beacon");
            for (int i = 0; own != null && i < own.length(); i++) beacons.put(own.getString(i));
            beacons.put(StubBackend.BASE + "/beacon?page=" + java.net.URLEncoder.encode(page.optString("url"), "UTF-8")
                    + "&sid=[SESSION_ID]&ts=[TIME_STAMP]");
            response.put("beacon", beacons);
        }
        JSONObject body = new JSONObject();
        body.put("response", response);
        return body;
    }

    /** A page's data (page_no 0) or one of its "next" pages, with next_url while more follow. */
    static JSONObject pageAnswer(String url, String pageNo) throws Exception {
        JSONObject page = pageFor(url);
        if (page == null) return StubBackend.error("Page not found: " + url);
        int n = 0;
        try {
            n = pageNo.isEmpty() ? 0 : Integer.parseInt(pageNo);
        } catch (NumberFormatException e) {
            return StubBackend.error("Bad page number: " + pageNo);
        }
        JSONArray next = page.optJSONArray("next");
        int more = next == null ? 0 : next.length();
        if (n < 0 || n > more) return StubBackend.error("No such page: " + url + " #" + n);
        JSONObject data = new JSONObject((n == 0 ? page.getJSONObject("data") : next.getJSONObject(n - 1)).toString());
        if (n < more && "GRID_PAGE".equals(page.optString("intent"))) {
            // A grid page pages inside its grid: the grid widget's next_url is a DataURL node, and
            // each next page is the widget's data (its cards and next_url), appended to the grid.
            JSONObject holder = n == 0 ? data.getJSONArray("widgets").getJSONObject(0).getJSONObject("data") : data;
            holder.put("next_url", new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + "/page?url="
                    + java.net.URLEncoder.encode(page.optString("url"), "UTF-8") + "&page_no=" + (n + 1)));
        } else if (n < more) {
            data.put("next_url", StubBackend.BASE + "/page?url=" + java.net.URLEncoder.encode(page.optString("url"), "UTF-8")
                    + "&page_no=" + (n + 1));
            JSONObject params = new JSONObject();
            params.put("url", page.optString("url"));
            params.put("page_no", String.valueOf(n + 1));
            data.put("next_url_params", params);
        }
        return StubBackend.ok(data);
    }

    // ---- search ----

    /** Videos of the catalogue whose title, description or genre holds every word of qry. */
    static JSONObject search(String qry) throws Exception {
        String query = qry.trim().toLowerCase(Locale.ROOT);
        JSONArray videos = StubBackend.loadData("catalogue").getJSONArray("videos");
        JSONArray cards = new JSONArray();
        for (int i = 0; !query.isEmpty() && i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            String text = (video.optString("title") + " " + video.optString("description") + " "
                    + video.optString("genre")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : query.split("\\s+")) all &= text.contains(word);
            if (all) cards.put(hybridCard(video));
        }
        JSONObject data = new JSONObject();
        data.put("title", "Search");
        JSONArray widgets = new JSONArray();
        JSONObject widget = new JSONObject();
        if (cards.length() > 0) {
            widget.put("type", "HybridGridListing");
            widget.put("layout", 1);
            JSONObject wdata = new JSONObject();
            wdata.put("title", cards.length() + " results for \"" + qry.trim() + "\"");
            wdata.put("cards", cards);
            widget.put("data", wdata);
        } else {
            widget.put("type", "MessageWidget");
            JSONObject wdata = new JSONObject();
            wdata.put("message", "No results for \"" + qry.trim() + "\"");
            widget.put("data", wdata);
        }
        widget.put("meta", new JSONObject());
        widgets.put(widget);
        data.put("widgets", widgets);
        return StubBackend.ok(data);
    }

    /** A catalogue video as the HybridCard the listings read. */
    static JSONObject hybridCard(JSONObject video) throws Exception {
        JSONObject data = new JSONObject();
        data.put("id", video.optLong("video_id"));
        data.put("title", video.optString("title"));
        data.put("description", video.optString("description"));
        data.put("thumbnails", video.optJSONObject("thumbnails") != null ? video.getJSONObject("thumbnails") : new JSONObject());
        JSONObject primary = new JSONObject();
        primary.put("type", "NavURL");
        primary.put("url", video.optString("url"));
        JSONObject actions = new JSONObject();
        actions.put("primary", primary);
        actions.put("addToWatchList", new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + "/watchlist/add"));
        actions.put("deleteFromWatchList", new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + "/watchlist/delete"));
        data.put("actions", actions);
        JSONObject card = new JSONObject();
        card.put("type", "HybridCard");
        card.put("layout", 1);
        card.put("data", data);
        card.put("meta", new JSONObject().put("title", new JSONObject().put("canShow", true)));
        return card;
    }
}
