/*
 * Checks that WebViewActivity, routed to "/web/help", loads a signed help page and reacts to the
 * pages it starts. openHelp builds the activity, hands it back through a one-slot array and
 * returns its WebView once a URL has loaded. The other two tests call the WebViewClient's
 * onPageStarted directly with stub-backend URLs and check whether the page finishes or starts
 * another activity.
 */
package com.jalnelin.theme.app.venus.model.webview.fragment;

import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.await;
import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.routeTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalnelin.theme.app.venus.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;
import tv.nordaren.android.HomeActivity;
import tv.nordaren.android.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class VtnWebViewWidgetFragmentTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * The caller's array receives the activity, so a test can check later whether it finished or
     * what it started.
     */
    private static WebView openHelp(Activity[] holder) throws Exception {
        Activity page = Robolectric.buildActivity(WebViewActivity.class, routeTo("WEBVIEW", "/web/help")).setup().get();
        holder[0] = page;
        WebView[] web = new WebView[1];
        // The lambda looks up the view again on each poll and stores it in web[0], so the view
        // found last is returned; a null last URL means loading has not begun yet.
        assertTrue(await(() -> (web[0] = page.findViewById(R.id.vtn_webview)) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null, 20000));
        return web[0];
    }

    /**
     * The test ends only after the requests it sent through the app's queue are answered, so a
     * late answer cannot run in the next test.
     */
    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void loadsTheSignedPageUrl() throws Exception {
        String url = shadowOf(openHelp(new Activity[1])).getLastLoadedUrl();
        // Passing the URL as the message shows it on failure. "/web/help" must come back with
        // ".html" and a query string.
        assertTrue(url, url.startsWith(StubBackend.BASE + "/web/help.html?"));
        // The "&" means at least one other parameter comes before the webview flag, which must be
        // last.
        assertTrue(url, url.endsWith("&webview=true"));
    }

    @Test
    public void closureUrlClosesThePage() throws Exception {
        Activity[] page = new Activity[1];
        WebView web = openHelp(page);
        // No real navigation happens here; the client's callback alone must make "/web/done"
        // finish the activity.
        shadowOf(web).getWebViewClient().onPageStarted(web, StubBackend.BASE + "/web/done", null);
        assertTrue(page[0].isFinishing());
    }

    @Test
    public void nativePageOpensNatively() throws Exception {
        Activity[] page = new Activity[1];
        WebView web = openHelp(page);
        shadowOf(web).getWebViewClient().onPageStarted(web, StubBackend.BASE + "/home", null);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so once next[0] is set the
        // short-circuit stops any further lookups.
        assertTrue(await(() -> next[0] != null || (next[0] = shadowOf(page[0]).getNextStartedActivity()) != null, 15000));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
