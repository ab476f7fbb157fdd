package com.jalnelin.theme.app.venus.model.search.suggestion.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnelin.base.v2.model.widget.data.search.VtnSearchSuggestionWidget;
import com.jalnelin.base.v2.model.widget.data.search.VtnSearchWidget;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionListener;
import com.jalnelin.theme.app.venus.model.search.suggestion.callback.VtnSearchSuggestionProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

/**
 * Job 6: typing in the search box asks for suggestions once the typing pauses (500 ms); an empty
 * query asks nothing and hides the list.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnSearchSuggestionManagerTest {

    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void typingIsDebouncedAndEmptyQueryAsksNothing() throws Exception {
        StubBackend backend = StubBackend.start();
        VtnSearchSuggestionManager manager = new VtnSearchSuggestionManager(RuntimeEnvironment.getApplication(), provider());
        // The search page's SearchForm widget, as the backend's /search page lists it.
        manager.setSearchWidget(new VtnSearchWidget(new JSONObject("{\"type\":\"SearchForm\",\"data\":{\"qry\":\"\","
                + "\"search_suggestions_url\":{\"type\":\"DataURL\",\"url\":\"" + StubBackend.BASE + "/search/suggestions\"}}}")));
        int before = backend.count("/search/suggestions");

        manager.requestSearchSuggestion("w");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        manager.requestSearchSuggestion("win");
        long end = System.currentTimeMillis() + 10000;
        while (mEvents.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("[[Winter Light]]", mEvents.toString());
        assertEquals(before + 1, backend.count("/search/suggestions"));

        manager.requestSearchSuggestion("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[[Winter Light], hide]", mEvents.toString());
        assertEquals(before + 1, backend.count("/search/suggestions"));
    }

    private VtnSearchSuggestionProvider provider() {
        return new VtnSearchSuggestionProvider() {
            @Override
            public void onVtnToggleSearchSuggestionView(boolean show) {
                if (!show) mEvents.add("hide");
            }

            @Override
            public void onVtnRequestSearchSuggestion(String query) {
            }

            @Override
            public void addVtnSearchSuggestionListener(VtnSearchSuggestionListener listener) {
            }

            @Override
            public void removeVtnSearchSuggestionListener(VtnSearchSuggestionListener listener) {
            }

            @Override
            public void onVtnSearchSuggestionResult(JSONObject response) {
                JSONObject widget = response.optJSONObject("response").optJSONObject("data")
                        .optJSONArray("widgets").optJSONObject(0);
                mEvents.add(new VtnSearchSuggestionWidget(widget).getSuggestionList().toString());
            }

            @Override
            public void onVtnSearchSuggestionQuerySelected(String query) {
            }
        };
    }
}
