/*
 * Opens SearchActivity on a SEARCH route against the stub backend and checks suggestions, results,
 * the no-results state and the dropping of a stale answer, reading the backend's request log and
 * counts before and after each step. Each test first waits for the page data to load. Counts are
 * compared with a baseline taken within the test, because they may already hold earlier requests.
 */
package com.jalnelin.theme.app.venus.model.search;

import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.await;
import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.routeTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;
import tv.nordaren.android.SearchActivity;

/**
 * The search page the SEARCH route opens. Typing asks the backend for suggestions once the
 * typing pauses; tapping one shows the catalogue's videos matching it; an empty box asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSearchActivityImplTest {

    @Test
    public void typedQuerySuggestsAndTappedSuggestionShowsResults() throws Exception {
        StubBackend backend = StubBackend.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, routeTo("SEARCH", "/search")).setup().get();
        assertTrue(await(() -> search.getPageData() != null, 15000));
        // Baseline for the suggestions count, so the later check looks only at requests made by
        // this test.
        int suggestionCalls = backend.count("/search/suggestions");

        EditText box = search.findViewById(R.id.vtn_search_box);
        box.setText("w");
        // Two edits in quick succession; only one suggestions request may follow, for the text
        // once typing stops.
        box.setText("win");
        ListView list = search.getSupportFragmentManager().findFragmentByTag("VtnSearchSuggestionFragment")
                .requireView().findViewById(R.id.listview);
        assertTrue(await(() -> list.getCount() > 0, 15000));
        assertEquals("Winter Light", list.getAdapter().getItem(0));
        assertEquals(suggestionCalls + 1, backend.count("/search/suggestions"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.frame_search_suggestion).getVisibility());

        // A fresh row view for position 0 is built from the adapter and clicked, which picks the
        // first suggestion.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(await(() -> search.getWidgets() != null && search.getWidgets().length() > 0, 15000));
        JSONArray cards = search.getWidgets().getJSONObject(0).getJSONObject("data").getJSONArray("cards");
        // The catalogue's videos holding both words ("Northern Lights": "A winter night ...").
        assertEquals("Northern Lights, Winter Light", cards.getJSONObject(0).getJSONObject("data").getString("title")
                + ", " + cards.getJSONObject(1).getJSONObject("data").getString("title"));
        assertEquals("Winter Light", box.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.frame_search_suggestion).getVisibility());
        // The space after /search keeps suggestions requests out of this match.
        assertTrue(backend.log().stream().anyMatch(l -> l.startsWith("/search ") && l.contains("Winter Light")));

        // Emptying the box asks nothing more.
        int searchCalls = backend.count("/search");
        box.setText("");
        // The condition is never true, so this simply waits 1500 ms for any delayed request to go
        // out before counting.
        await(() -> false, 1500);
        assertEquals(suggestionCalls + 1, backend.count("/search/suggestions"));
        assertEquals(searchCalls, backend.count("/search"));
    }

    @Test
    public void queryWithNoMatchSaysSo() throws Exception {
        StubBackend.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, routeTo("SEARCH", "/search")).setup().get();
        assertTrue(await(() -> search.getPageData() != null, 15000));
        ((EditText) search.findViewById(R.id.vtn_search_box)).setText("zzzz");
        // Only an ACTION_UP is sent, with no ACTION_DOWN, so the search must start from the
        // button's own handling of the up event.
        search.findViewById(R.id.vtn_search_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView noResults = search.findViewById(R.id.vtn_search_page_no_results_hld);
        assertTrue(await(() -> noResults.getVisibility() == View.VISIBLE, 15000));
        assertEquals(search.getString(R.string.vstr_search_no_results), noResults.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.search_grid_frame_hld).getVisibility());
    }

    /** An answer that comes late for an earlier query does not replace the current query's answer. */
    @Test
    public void lateAnswerForAnEarlierQueryIsDropped() throws Exception {
        StubBackend backend = StubBackend.start();
        // The normal /search handler is kept so it can answer after the delay and be put back in
        // the finally block, leaving later tests with the usual backend.
        StubBackend.Handler answer = backend.handler("/search");
        backend.on("/search", request -> {
            // Only the query winter is held back, by 3000 ms, so its answer arrives after the
            // answer for zzzz.
            if ("winter".equals(request.param("qry"))) Thread.sleep(3000);
            return answer.handle(request);
        });
        try {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, routeTo("SEARCH", "/search")).setup().get();
            assertTrue(await(() -> search.getPageData() != null, 15000));
            EditText box = search.findViewById(R.id.vtn_search_box);
            View button = search.findViewById(R.id.vtn_search_btn);
            box.setText("winter");
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // Waiting for winter's request in the log makes sure it is in flight before the second
            // query is sent.
            assertTrue(await(() -> backend.log().stream().anyMatch(l -> l.startsWith("/search ") && l.contains("winter")), 15000));
            box.setText("zzzz");
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            TextView noResults = search.findViewById(R.id.vtn_search_page_no_results_hld);
            assertTrue(await(() -> noResults.getVisibility() == View.VISIBLE, 15000));
            // Waits 4000 ms, longer than the 3000 ms delay, so winter's answer has come back; the
            // no-results state and hidden grid show it was not applied.
            await(() -> false, 4000);
            assertEquals(View.VISIBLE, noResults.getVisibility());
            assertEquals(View.GONE, search.findViewById(R.id.search_grid_frame_hld).getVisibility());
        } finally {
            backend.on("/search", answer);
        }
    }
}
