/*
 * Opens the grid page through the router as the app would and waits for its grid to fill from the
 * stub backend. It then opens the filter panel, ticks the first two genre boxes and presses Apply.
 * It checks that the grid is refilled with three cards and that the backend logged a /filter call
 * naming both genres. A recursive walk gathers the panel's check boxes in view-tree order, so box
 * positions follow the layout.
 */
package com.jalnelin.theme.app.venus.model.filter.video;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import tv.nordaren.android.ListActivity;

/** The grid page's filter; ticking genres and Apply gives the catalogue's videos of those genres. */
@RunWith(RobolectricTestRunner.class)
public class VtnVideoFilterManagerTest {

    @Test
    public void checkedGenresFilterTheGrid() throws Exception {
        StubBackend backend = StubBackend.start();
        // The /grid route of data/pages-content.json.
        VtnRouter router = new VtnRouter(new JSONObject().put("response",
                new JSONObject().put("intent", "GRID_PAGE").put("api_url", StubBackend.BASE + "/content/page")));
        // The route JSON carries the GRID_PAGE intent and the page API URL; the /grid path is set
        // before the intent is built from them.
        router.setRouteSourceUrl("/grid");
        ListActivity page = Robolectric.buildActivity(ListActivity.class, router.getIntentToLoad(RuntimeEnvironment.getApplication())).setup().get();
        GridView[] grids = new GridView[1];
        // The one-element array lets the lambda hand back the view it found, since a lambda can
        // only capture effectively final locals. The wait needs the view, its adapter and at least
        // one card.
        await(() -> (grids[0] = page.findViewById(R.id.gridview)) != null && grids[0].getAdapter() != null
                && grids[0].getAdapter().getCount() > 0);
        GridView grid = grids[0];
        assertTrue(page.showFilterIcon());

        // The header's filter icon toggles the panel, which offers the genres in order: Drama, Comedy, Documentary, Lifestyle.
        page.notifyFilterClicked();
        ViewGroup panel = page.findViewById(R.id.vtn_grid_video_filter_hld);
        assertEquals(View.VISIBLE, panel.getVisibility());
        List<CheckBox> boxes = new ArrayList<>();
        collect(panel, boxes);
        assertEquals(4, boxes.size());
        // performClick toggles each box, so the first two are ticked; the order checked above
        // makes them Drama and Comedy.
        boxes.get(0).performClick();
        boxes.get(1).performClick();
        View apply = page.findViewById(R.id.btn_apply_filter);
        // Apply is pressed with a raw down and up touch pair at (0,0).
        apply.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        apply.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Harbour Days, The Long Road North and Winter Light replace the grid's cards.
        await(() -> backend.count("/filter") > 0 && grid.getAdapter().getCount() == 3);
        // The matching log line must start with /filter and name each ticked genre, so a call that
        // sends only one genre fails.
        assertTrue(backend.log().stream().anyMatch(l -> l.startsWith("/filter") && l.contains("Drama") && l.contains("Comedy")));
    }

    /**
     * Depth-first walk in which a view is tested before its children, so boxes come out in layout
     * order.
     */
    private static void collect(View view, List<CheckBox> boxes) {
        if (view instanceof CheckBox) boxes.add((CheckBox) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), boxes);
        }
    }
}
