/*
 * Checks that VtnRouter maps each page intent name in a route response to the activity it
 * launches, and that unknown names give no intent. intentFor wraps a name in the route shape the
 * router reads and asks for the intent with the application context.
 */
package com.jalnelin.theme.app.venus.model.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtnRouterTest {

    private static Intent intentFor(String intentName) throws Exception {
        // The name sits under response.intent; api_url completes the route and is never checked by
        // these tests.
        JSONObject route = new JSONObject().put("response",
                new JSONObject().put("intent", intentName).put("api_url", "http://localhost:8089/page"));
        Context context = RuntimeEnvironment.getApplication();
        return new VtnRouter(route).getIntentToLoad(context);
    }

    @Test
    public void intentNamesOpenTheirScreens() throws Exception {
        String[][] table = {
                {"HOME", "HomeActivity"},
                {"COMPOSITE_PAGE", "CompositeListActivity"},
                {"SELECT_PAGE", "CompositeListActivity"},
                {"GRID_PAGE", "ListActivity"},
                {"SHOW_PAGE", "ListActivity"},
                {"WEBVIEW", "WebViewActivity"},
                {"INFO_PAGE", "InfoPageActivity"},
                {"LANDING_MESSAGE_PAGE", "LandingMessagePageActivity"},
                {"STATIC_PAGE", "StaticWebPageActivity"},
                {"CONNECT_PAGE", "ConnectActivity"},
                {"HOME_GRID_PAGE", "HomeGridPageActivity"},
                {"HOME_WEBVIEW_PAGE", "HomeWebViewPageActivity"},
                {"LAUNCH_PAGE", "ControlScreenActivity"},
                {"BROWSE_PAGE", "BrowseActivity"},
                // Player pages take their PiP variant while PiP mode is on (the default).
                {"STACKED_COMPOSITE_PLAYER_PAGE", "VideoInlinePipPlayerPageV1Activity"},
                {"SUPPORT_PAGE", "SupportActivity"},
        };
        for (String[] row : table) {
            Intent intent = intentFor(row[0]);
            // The row name is the assertion message, so a failure names the intent that broke; the
            // vtn_route extra holds JSON with intent at its top level rather than under response.
            assertEquals(row[0], "tv.nordaren.android." + row[1], intent.getComponent().getClassName());
            assertEquals(row[0], new JSONObject(intent.getStringExtra("vtn_route")).getString("intent"));
        }
    }

    @Test
    public void unknownIntentGivesNoScreen() throws Exception {
        // Both an unrecognised name and an empty one give null rather than a default screen.
        assertNull(intentFor("NO_SUCH_PAGE"));
        assertNull(intentFor(""));
    }
}
