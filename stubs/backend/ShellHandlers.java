/*
 * Stand-in backend (not part of the app): the shell area — connecting a TV by the code it shows,
 * and the web pages the app's web view screens load. Pages of the shell (home's widgets, header,
 * footer, nav drawer, top menu and the pages its cards open) are in data/pages-shell.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ShellHandlers {

    /** Which user each TV (by code) is connected to. */
    private static final Map<String, String> sConnected = new ConcurrentHashMap<>();

    static void register(StubBackend backend) {
        JSONObject shell = StubBackend.loadData("shell");

        // A signed-in user connects the TV that shows the code; an empty or unknown code is refused.
        backend.on("/connect/tv", request -> {
            String code = request.param("display_code").trim().toUpperCase();
            if (code.isEmpty()) {
                return StubBackend.error("Please enter the code shown on your TV.");
            }
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in to connect a TV.");
            }
            JSONArray tvs = shell.getJSONArray("tvs");
            for (int i = 0; i < tvs.length(); i++) {
                JSONObject tv = tvs.getJSONObject(i);
                if (tv.getString("code").equals(code)) {
                    sConnected.put(code, user.optString("user_id"));
                    JSONObject data = new JSONObject();
                    data.put("message", tv.getString("name") + " is now connected.");
                    return StubBackend.ok(data);
                }
            }
            return StubBackend.error("The code " + code + " does not match any TV. Check the code on your TV screen.");
        });

        backend.on("/web/help.html", request ->
                new StubBackend.Raw("text/html; charset=utf-8", shell.getString("help_page").getBytes(StandardCharsets.UTF_8)));
        backend.on("/web/done", request ->
                new StubBackend.Raw("text/html; charset=utf-8", "<html><body>Done</body></html>".getBytes(StandardCharsets.UTF_8)));
    }
}
