package com.jalnelin.theme.app.venus.model.filter.video;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;

/** Job 7: the grid page's filter; ticking genres and Apply gives the catalogue's videos of those genres. */
@RunWith(RobolectricTestRunner.class)
public class VtnVideoFilterManagerTest {

    @Test
    public void checkedGenresFilterTheGrid() throws Exception {
        StubBackend.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<JSONObject> page = new AtomicReference<>();
        new GetPageData(activity) {
            @Override
            protected void onResult(JSONObject o) {
                page.set(o);
            }

            @Override
            protected void onError() {
            }
        }.setURL("/grid").fetch(StubBackend.BASE + "/content/page");
        await(() -> page.get() != null);
        VtnVideoFilterWidget widget = new VtnVideoFilterWidget(page.get().getJSONObject("response")
                .getJSONObject("data").getJSONArray("widgets").getJSONObject(0));

        AtomicReference<JSONObject> result = new AtomicReference<>();
        VtnVideoFilterManager manager = new VtnVideoFilterManager(activity) {
            @Override
            protected void notifyRequestLoading() {
            }

            @Override
            protected void processFilterResult(JSONObject response) {
                result.set(response);
            }
        };
        manager.buildFilterWidget(widget);
        FrameLayout holder = new FrameLayout(activity);
        activity.setContentView(holder);
        manager.renderFilterWidget(holder);

        // Options in order: Drama, Comedy, Documentary, Lifestyle.
        List<CheckBox> boxes = new ArrayList<>();
        collect(holder, boxes);
        assertEquals(4, boxes.size());
        boxes.get(0).performClick();
        boxes.get(1).performClick();
        View apply = holder.findViewById(R.id.btn_apply_filter);
        apply.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        apply.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> result.get() != null);

        JSONArray cards = result.get().getJSONObject("response").getJSONObject("data")
                .getJSONArray("widgets").getJSONObject(0).getJSONObject("data").getJSONArray("cards");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) titles.add(cards.getJSONObject(i).getJSONObject("data").getString("title"));
        assertEquals("[Harbour Days, The Long Road North, Winter Light]", titles.toString());
    }

    private static void collect(View view, List<CheckBox> boxes) {
        if (view instanceof CheckBox) boxes.add((CheckBox) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), boxes);
        }
    }
}
