/*
 * Stand-in for the app's backend (not part of the app): a small HTTP server on this machine, started
 * in-process by the start command and the tests. The app finds it through its server-config URL
 * (string __injkfgdklfg_vtn_app_config_url, http://localhost:8089/config). Each area of the API has
 * its own handler class here and its own data file under stubs/backend/data/; every answer is
 * computed from that data and the request, in the envelope the app reads:
 * {"response":{"type":"Success"|"Error","data":{...},"meta":{...}}}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubBackend {

    public static final int PORT = 8089;
    public static final String BASE = "http://localhost:" + PORT;

    /** One API call: its path, form (or query) parameters, raw body and headers. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, String> headers;
        /** Set-Cookie header values a handler adds to its answer. */
        public final List<String> setCookies = new ArrayList<>();

        Request(String path, Map<String, String> params, byte[] body, Map<String, String> headers) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.headers = headers;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Answers one path; returns the JSON body (use ok/error for the app's envelope). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static StubBackend sInstance;

    private final HttpServer mServer;
    private final Map<String, Handler> mHandlers = new LinkedHashMap<>();
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<>());
    private final JSONArray mUsers;
    private final Map<String, String> mTokens = Collections.synchronizedMap(new HashMap<>());

    /** Starts the backend once for this process (the start command and every test share it). */
    public static synchronized StubBackend start() {
        if (sInstance == null) {
            try {
                sInstance = new StubBackend();
                DlnaRenderer.start();
            } catch (IOException e) {
                throw new IllegalStateException("stub backend did not start on port " + PORT, e);
            }
        }
        return sInstance;
    }

    private StubBackend() throws IOException {
        mUsers = loadData("users").optJSONArray("users");
        // Each area registers its paths here.
        BaseHandlers.register(this);
        ProfileHandlers.register(this);
        PaymentHandlers.register(this);
        AuthHandlers.register(this);
        ShellHandlers.register(this);
        ContentHandlers.register(this);
        PlayerHandlers.register(this);
        // handlers:end
        mServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
    }

    public void on(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    /** The handler of a path (a test may wrap it and put it back). */
    public Handler handler(String path) {
        return mHandlers.get(path);
    }

    /** The requests served so far, as "PATH params", oldest first. */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    public int count(String path) {
        int n = 0;
        for (String line : log()) {
            if (line.equals(path) || line.startsWith(path + " ")) n++;
        }
        return n;
    }

    /** Reads stubs/backend/data/NAME.json, with {base} replaced by this server's address. */
    public static JSONObject loadData(String name) {
        try {
            File file = new File(dataDir(), name + ".json");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new JSONObject(text.replace("{base}", BASE));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub backend data " + name, e);
        }
    }

    static File dataDir() {
        File dir = new File("stubs/backend/data");
        for (File d = new File("").getAbsoluteFile(); !dir.isDirectory() && d != null; d = d.getParentFile()) {
            dir = new File(d, "stubs/backend/data");
        }
        return dir;
    }

    // ---- the envelope the app reads ----

    public static JSONObject ok(Object data) {
        return envelope("Success", data, new JSONObject());
    }

    public static JSONObject error(String message) {
        JSONObject data = new JSONObject();
        put(data, "message", message);
        return envelope("Error", data, new JSONObject());
    }

    private static JSONObject envelope(String type, Object data, JSONObject meta) {
        JSONObject response = new JSONObject();
        put(response, "type", type);
        put(response, "data", data);
        put(response, "meta", meta);
        JSONObject body = new JSONObject();
        put(body, "response", response);
        return body;
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    // ---- users and tokens, shared by the areas that sign in and act for a user ----

    public synchronized JSONObject userByEmail(String email) {
        for (int i = 0; i < mUsers.length(); i++) {
            JSONObject user = mUsers.optJSONObject(i);
            if (user.optString("email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    public synchronized JSONObject userById(String userId) {
        for (int i = 0; i < mUsers.length(); i++) {
            JSONObject user = mUsers.optJSONObject(i);
            if (user.optString("user_id").equals(userId)) return user;
        }
        return null;
    }

    /** Adds a user record (it must carry email); gives it the next user_id and returns it. */
    public synchronized JSONObject addUser(JSONObject user) {
        int max = 0;
        for (int i = 0; i < mUsers.length(); i++) {
            max = Math.max(max, mUsers.optJSONObject(i).optInt("user_id"));
        }
        put(user, "user_id", String.valueOf(max + 1));
        mUsers.put(user);
        return user;
    }

    /** Issues a new token pair for the user: {"token","refresh_token"}. */
    public JSONObject issueTokens(String userId) {
        String token = "t-" + UUID.randomUUID();
        String refresh = "r-" + UUID.randomUUID();
        mTokens.put(token, userId);
        mTokens.put(refresh, userId);
        JSONObject tokens = new JSONObject();
        put(tokens, "token", token);
        put(tokens, "refresh_token", refresh);
        return tokens;
    }

    /** The user a token (or refresh token) was issued to, or null. */
    public String userForToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    public void revokeToken(String token) {
        mTokens.remove(token);
    }

    /** The signed-in user of a request: by its token, else by its user_id param; null for a guest. */
    public JSONObject userOf(Request request) {
        String id = userForToken(request.param("token"));
        return userById(id != null ? id : request.param("user_id"));
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = headers.getOrDefault("content-type", "");
        if (!type.startsWith("multipart/")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Request request = new Request(path, params, body, headers);
        mLog.add(params.isEmpty() ? path : path + " " + params);
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + params.keySet());
        Handler handler = mHandlers.get(path);
        int status = 200;
        Object answer;
        try {
            answer = handler != null ? handler.handle(request) : null;
            if (answer == null) {
                status = 404;
                answer = error("Not found: " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        if (answer instanceof Raw) {
            out = ((Raw) answer).bytes;
            contentType = ((Raw) answer).contentType;
        } else {
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        for (String cookie : request.setCookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A non-JSON answer (XML, text, media) with its content type. */
    public static class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
