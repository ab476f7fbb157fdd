/*
 * Robolectric tests of the connect page. Each test starts from the sign-in set up by the @Before
 * method: the stub backend is running and an auth value is stored in preferences. The page is
 * opened as ConnectActivity, routed to "/connect", the code is typed, and Connect is tapped with a
 * touch event. Assertions read the form's message view and the stub's count of "/connect/tv"
 * requests.
 */
package com.jalnelin.theme.app.venus.model.connect.fragment;

import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.await;
import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.routeTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;
import tv.nordaren.android.ConnectActivity;

@RunWith(RobolectricTestRunner.class)
public class VtnConnectWidgetFragmentTest {

    @Before
    public void signIn() {
        StubBackend.start();
        // The user of data/users.json, signed in as VtnUserProfile keeps it.
        VtnPreferences.putInt(RuntimeEnvironment.getApplication(), "vtn_auth", 1);
    }

    /** Opens the connect page, types the code and taps Connect; the form's message view. */
    private static TextView connect(String code) throws Exception {
        Activity page = Robolectric.buildActivity(ConnectActivity.class, routeTo("CONNECT_PAGE", "/connect")).setup().get();
        // A one-element array is used because the lambda may only capture effectively final
        // locals; the await condition stores the found view in it.
        EditText[] codeView = new EditText[1];
        // The code field may not exist yet when setup() returns, so the test polls for it with a
        // limit of 20000 before typing.
        assertTrue(await(() -> (codeView[0] = page.findViewById(R.id.code)) != null, 20000));
        codeView[0].setText(code);
        // The tap is sent as an ACTION_UP touch event through dispatchTouchEvent rather than
        // performClick, so it passes through the view's touch dispatch.
        page.findViewById(R.id.btn_connect).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The view is returned before any reply arrives, so callers must await its text instead of
        // reading it at once.
        return page.findViewById(R.id.message_text);
    }

    @Test
    public void typedCodeIsSentAndTheServersMessageShown() throws Exception {
        TextView message = connect("NRD482");
        // The wait ends at the first text containing "connected"; the exact check then compares
        // the whole message from the stub.
        assertTrue(await(() -> message.getText().toString().contains("connected"), 15000));
        assertEquals("Living room TV is now connected.", message.getText().toString());
    }

    @Test
    public void aSecondTapWhileConnectingSendsNoSecondRequest() throws Exception {
        StubBackend backend = StubBackend.start();
        // A baseline is taken first because the same stub may already hold requests from earlier
        // tests; only the difference is checked.
        int calls = backend.count("/connect/tv");
        Activity page = Robolectric.buildActivity(ConnectActivity.class, routeTo("CONNECT_PAGE", "/connect")).setup().get();
        assertTrue(await(() -> page.findViewById(R.id.code) != null, 20000));
        ((EditText) page.findViewById(R.id.code)).setText("NRD482");
        page.findViewById(R.id.btn_connect).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The second tap follows at once, while the first request is still in flight.
        page.findViewById(R.id.btn_connect).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TextView message = page.findViewById(R.id.message_text);
        assertTrue(await(() -> message.getText().toString().contains("connected"), 15000));
        // A condition that is never true turns await into a fixed pause of 1000, giving a late
        // duplicate request time to reach the stub before counting.
        await(() -> false, 1000);
        // Exactly one request for both taps.
        assertEquals(calls + 1, backend.count("/connect/tv"));
    }

    @Test
    public void emptyCodeIsRefusedWithoutACall() throws Exception {
        StubBackend backend = StubBackend.start();
        int calls = backend.count("/connect/tv");
        TextView message = connect("");
        await(() -> false, 1000);
        // With an empty code the form shows the "please enter code" string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vstr_please_enter_code), message.getText().toString());
        // An unchanged count shows that no request was made.
        assertEquals(calls, backend.count("/connect/tv"));
    }
}
