/*
 * Robolectric tests of the page, pagination and search API classes against StubBackend. Each
 * request is an anonymous subclass that stores the onResult JSON in an AtomicReference; onError is
 * left empty, so a failure shows up only as the wait's assertion failing. The local await idles
 * the main looper until the answer arrives and wraps its "response" object in VtnPageData. One
 * test walks a home page, its next page and a search; the other reads the error envelope for an
 * unknown URL.
 */
package com.jalnelin.base.v2.api.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnelin.base.v2.api.search.GetSearchResults;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class GetPageDataTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Up to 200 rounds of 50 ms of simulated main-looper time plus 20 ms of real sleep, about 10 s
     * simulated and 4 s real, so callbacks posted to the main looper get to run. It throws an
     * assertion error if no answer arrives.
     */
    private static VtnPageData await(AtomicReference<JSONObject> answer) throws InterruptedException {
        BooleanSupplier done = () -> answer.get() != null;
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        return new VtnPageData(answer.get().optJSONObject("response"));
    }

    /**
     * setURL takes the app path to load, and fetch takes the API endpoint that serves it.
     */
    private static VtnPageData page(String url) throws InterruptedException {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new GetPageData(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                answer.set(jsonObject);
            }

            @Override
            protected void onError() {
            }
        }.setURL(url).fetch(StubBackend.BASE + "/page");
        return await(answer);
    }

    private static String firstWidgetTitle(VtnPageData page) {
        return page.getWidgets().optJSONObject(0).optJSONObject("data").optString("title");
    }

    @Test
    public void pageThenItsNextPageThenASearch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VtnPageData home = page("/videos");
        assertTrue(home.isSuccessResponse());
        assertEquals("All videos", firstWidgetTitle(home));
        // A grid page's next page is its grid widget's (next_url a DataURL node).
        String nextUrl = new VtnWidget(home.getWidgets().optJSONObject(0)).getNextUrl();
        assertEquals(StubBackend.BASE + "/page?url=%2Fvideos&page_no=1", nextUrl);

        AtomicReference<JSONObject> next = new AtomicReference<>();
        new GetPaginationResponse(context) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                next.set(jsonObject);
            }

            @Override
            protected void onError() {
            }
        }.fetch(nextUrl);
        // Used here only to wait: its result is discarded, because the pagination response is read
        // as a single widget rather than a page.
        await(next);
        VtnWidget second = new VtnWidget(next.get().optJSONObject("response"));
        assertEquals("More videos", second.getTitle());
        // An empty next URL marks the last page.
        assertEquals("", second.getNextUrl());

        AtomicReference<JSONObject> found = new AtomicReference<>();
        new GetSearchResults(context) {
            @Override
            protected void onResult(JSONObject cats) {
                found.set(cats);
            }

            @Override
            protected void onError() {
            }
        }.setQuery("Lighthouse").fetch();
        // Search results have the page shape, so they go through the same await and VtnPageData
        // wrapping; "Lighthouse" finds one card, "Winter Light".
        JSONArray cards = await(found).getWidgets().optJSONObject(0).optJSONObject("data").optJSONArray("cards");
        assertEquals(1, cards.length());
        assertEquals("Winter Light", cards.optJSONObject(0).optJSONObject("data").optString("title"));
    }

    @Test
    public void unknownPageAnswersTheErrorEnvelope() throws Exception {
        VtnPageData missing = page("/no/such/page");

        // The error envelope's message echoes the requested path.
        assertTrue(missing.isErrorResponse());
        assertTrue(missing.getMessage().contains("/no/such/page"));
    }
}
