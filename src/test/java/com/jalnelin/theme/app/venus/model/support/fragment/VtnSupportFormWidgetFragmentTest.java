/*
 * Hosts the support form in a small FragmentActivity that serves the form its page data and
 * widgets, which are fetched from the stub's /page for the /support route. The test taps submit on
 * the empty form and checks the name prompt and that no message reached the backend. It then fills
 * all four fields, taps again, and checks the thank-you text, exactly one stored message, and a
 * success text that shows with real height after a measured layout.
 */
package com.jalnelin.theme.app.venus.model.support.fragment;

import static org.junit.Assert.assertTrue;
import com.jalnelin.theme.app.venus.model.support.fragment.info.VtnSupportInfoFragment;
import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;

/** The support form refuses empty fields and sends a filled one, which the backend stores. */
@RunWith(RobolectricTestRunner.class)
public class VtnSupportFormWidgetFragmentTest {

    /** The support page's part the form reads: its page data and widgets. */
    public static class SupportPage extends FragmentActivity implements VtnWidgetProvider, VtnPageDataProvider {
        /**
         * Set by the test after the fetch; getWidgets reads through it, so it must be set before a
         * fragment asks for widgets.
         */
        VtnPageData mPageData;

        @Override
        public VtnPageData getPageData() {
            return mPageData;
        }

        @Override
        public org.json.JSONArray getWidgets() {
            return mPageData.getWidgets();
        }

        /**
         * Listener calls are accepted and ignored, so the form gets no widget events here.
         */
        @Override
        public void addVtnWidgetListener(VtnWidgetListener listener) {
        }

        @Override
        public void removeVtnWidgetListener(VtnWidgetListener listener) {
        }
    }

    @Test
    public void emptyFieldsAreRefusedAndMessageIsStored() throws Exception {
        StubBackend backend = StubBackend.start();
        SupportPage page = Robolectric.buildActivity(SupportPage.class).setup().get();
        AtomicReference<JSONObject> data = new AtomicReference<>();
        new GetPageData(page) {
            @Override
            protected void onResult(JSONObject o) {
                data.set(o);
            }

            // onError does nothing, so a failed fetch leaves data null for the wait below.
            @Override
            protected void onError() {
            }
        }.setURL("/support").fetch(StubBackend.BASE + "/page");
        await(() -> data.get() != null);
        // The page data is built from the answer's response object.
        page.mPageData = new VtnPageData(data.get().getJSONObject("response"));

        VtnSupportFormWidgetFragment form = new VtnSupportFormWidgetFragment();
        // commitNow runs the transaction at once, so getView is ready on the next line.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        View root = form.getView();
        VtnSupportInfoFragment info = new VtnSupportInfoFragment();
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, info).commitNow();
        // The info fragment shares the container; only its button label is checked.
        assertEquals("Send feedback", ((TextView) info.getView().findViewById(R.id.btn_send_feedback)).getText().toString());
        View submit = root.findViewById(R.id.btn_submit);

        tap(submit);
        TextView message = root.findViewById(R.id.message_text);
        assertEquals(page.getString(R.string.vstr_please_user_name), message.getText().toString());
        // Zero requests show the refusal happens before anything is sent.
        assertEquals(0, backend.count("/support/message"));

        ((TextView) root.findViewById(R.id.name)).setText("Vera");
        ((TextView) root.findViewById(R.id.email)).setText("vera@example.com");
        ((TextView) root.findViewById(R.id.subject)).setText("Playback");
        ((TextView) root.findViewById(R.id.message)).setText("The video stops.");
        tap(submit);
        // The wait ends when the thank-you text replaces the prompt.
        await(() -> "Thank you, we got your message.".equals(message.getText().toString()));
        assertEquals(1, backend.count("/support/message"));
        // The view is measured exactly 540 px wide and at most 960 px tall, then laid out at its
        // measured height, so getHeight reflects a real layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 540, root.getMeasuredHeight());
        assertTrue(root.findViewById(R.id.success_message_text).isShown() && root.findViewById(R.id.success_message_text).getHeight() > 0);
    }

    /**
     * DOWN then UP make one tap, and idling the main looper afterwards runs the click and anything
     * it posted.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
