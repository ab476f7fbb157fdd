/*
 * Exercises composite list pages under Robolectric against the stub backend: routing from cards,
 * menus and buttons, paging of Home and of grids, the no-data frame, card rendering and the
 * watchlist heart. Pages come either from an intent that routeTo gets from the router, or through
 * launchHome, which runs the splash and builds Home from the intent the splash starts. await,
 * shownText, wholeText and next poll by running the main looper in short steps, so background
 * loads can finish. tap sends a touch through the window. The backend starts once for the class
 * and is reached again through StubBackend.start(); the tests run in method-name order.
 */
package com.jalnelin.theme.app.venus.model.compositeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.hybrid.tab.VtnHybridTabWidget;
import com.jalnelin.render.lib.hybrid.card.l1.r16x9.VtnHybridCardL1r16x9Render;
import com.jalnelin.render.lib.hybrid.card.l3.r1x1.VtnHybridCardL3r1x1Render;
import com.jalnelin.render.lib.watchlist.VtnHybridCardWatchListUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens;
import com.jalnelin.theme.app.venus.model.hybrid.tab.VtnCompositeListHybridTabL1Render;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.splash.BaseSplashActivityImplTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import tv.nordaren.android.CompositeListActivity;
import tv.nordaren.android.HomeActivity;
import tv.nordaren.android.LandingMessagePageActivity;
import tv.nordaren.android.ListActivity;
import tv.nordaren.android.SplashActivity;
import tv.nordaren.android.StaticWebPageActivity;

/**
 * NAME_ASCENDING runs the tests in alphabetical order of method name, so whatever one test leaves
 * in the shared backend is met by later tests in a fixed order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AbsCompositeListActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once, before any test; the tests and helpers reach the backend again through
        // StubBackend.start().
        StubBackend.start();
    }

    /**
     * Each pass runs the main looper forward by 100 ms of simulated time, so posted and delayed
     * tasks run, then sleeps 20 ms of real time so work on other threads can move on. The deadline
     * is wall-clock time: an ms of 15000 allows about 15 seconds of real time, however far the
     * looper clock has moved. The condition is checked once more at the end, so one that turns
     * true at the deadline still counts. Suppliers that store what they find run on every pass.
     */
    public static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The intent the router builds for a page of the stub backend (its intent name and url). */
    public static Intent routeTo(String intentName, String url) throws Exception {
        // The router gets a routing answer that names the intent and the backend's /page API, plus
        // the page path as its source url; it then builds the intent for that route.
        VtnRouter router = new VtnRouter(new JSONObject().put("response",
                new JSONObject().put("intent", intentName).put("api_url", StubBackend.BASE + "/page")));
        router.setRouteSourceUrl(url);
        return router.getIntentToLoad(RuntimeEnvironment.getApplication());
    }

    private static HomeActivity home() throws Exception {
        // Built straight from the routed intent, without the splash; the wait holds until at least
        // five widgets have loaded, and the test fails after 20 seconds otherwise.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, routeTo("HOME", "/home")).setup().get();
        assertTrue(await(() -> home.getWidgets() != null && home.getWidgets().length() >= 5, 20000));
        return home;
    }

    /** Home as the launcher opens it (the splash fetches the configuration that the shell reads). */
    private static HomeActivity launchHome() throws Exception {
        // The app is given the network permissions before the splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Built like the launcher's own intent, with the main action and the launcher category,
        // and aimed at the splash.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        BaseSplashActivityImplTest.awaitSegment(splash);
        Intent[] home = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without a component
        // are passed over until one names a screen.
        await(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null && home[0].getComponent() != null, 20000);
        // Home is built from the intent the splash started, not from routeTo.
        return Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
    }

    /** The shown text view with this text in the activity's container, once it shows. */
    private static View shownText(Activity activity, int container, String text) throws InterruptedException {
        View[] found = new View[1];
        // If the text does not show within 15 seconds, the last search's null is returned.
        await(() -> (found[0] = find(activity.findViewById(container), text)) != null, 15000);
        return found[0];
    }

    /** The first shown text view with this text in the view's tree, or null. */
    public static View find(View view, String text) {
        // A match needs a TextView whose text has the same characters, whatever its spans, and
        // which is shown: visible, with every ancestor visible, and attached.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        // Children are searched depth first in child order, so the first match in that order wins;
        // a view that is not a group loops zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text view with this text, once it shows whole on the screen (the top menu runs past its edge). */
    private static View wholeText(Activity activity, int container, String text) throws InterruptedException {
        View[] found = new View[1];
        Rect rect = new Rect();
        // The visible rect must equal the view's full size: a label 120 wide whose visible rect is
        // only 80 wide, cut by the screen edge, keeps the wait going.
        await(() -> (found[0] = find(activity.findViewById(container), text)) != null && found[0].getGlobalVisibleRect(rect)
                && rect.width() == found[0].getWidth() && rect.height() == found[0].getHeight(), 15000);
        return found[0];
    }

    /** A finger's tap on the middle of the view's visible part, through the window. */
    private static void tap(Activity activity, View view) {
        Rect rect = new Rect();
        // The view must have a visible part; the touch lands at the centre of that part, so a view
        // that is half off screen is still hit where it shows.
        assertTrue(view.getGlobalVisibleRect(rect));
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, making a tap with no movement; both go
        // through the decor view, so the window's parents route them, and may intercept them, as
        // they would a real finger.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
    }

    private static Intent next(Activity activity) throws InterruptedException {
        // next[0] keeps the last intent fetched; the condition fetches another only while that
        // intent has no component, and each fetch removes the intent from Robolectric's list.
        Intent[] next = new Intent[1];
        // A permission request (the splash asks to post notifications) is no screen: it is passed over.
        await(() -> (next[0] != null && next[0].getComponent() != null)
                || (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null, 15000);
        // After 15 seconds with no screen started, this may be null or an intent with no
        // component.
        return next[0];
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void cardLinkOpensTheScreenItsRouteNames() throws Exception {
        // Each route paired with the screen class name expected under tv.nordaren.android.
        String[][] links = {{"/info/about", "InfoPageActivity"}, {"/collection/noir", "CompositeListActivity"},
                {"/web/help", "WebViewActivity"}, {"/browse/all", "ListActivity"},
                {"/welcome", "LandingMessagePageActivity"}, {"/static/privacy", "StaticWebPageActivity"}};
        for (String[] link : links) {
            // A fresh Home for each link, so next reads only the intent that this link's click
            // started.
            HomeActivity home = home();
            // A NavURL node holding just a url stands in for the card; the second argument is
            // passed as null.
            home.handleVtnCardClick(new VtnNodeUrl(new JSONObject().put("type", "NavURL").put("url", link[0])), null);
            Intent intent = next(home);
            assertNotNull(link[0], intent);
            assertEquals(link[0], "tv.nordaren.android." + link[1], intent.getComponent().getClassName());
            // The named class is loaded and built from the same intent; asSubclass fails at once
            // if the class is not an Activity.
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The cast needs each of these six screens to be an AbsCompositeListActivity, and each
            // must load its page data within 15 seconds.
            assertTrue(link[0], await(() -> ((AbsCompositeListActivity) page).getPageData() != null, 15000));
        }
    }

    @Test
    public void unknownPageFallsBackToTheServersHomeAction() throws Exception {
        // The routing answer for an unknown page has no intent and canProceedWithHomeActionURLYN.
        HomeActivity home = home();
        home.handleVtnCardClick(new VtnNodeUrl(new JSONObject().put("type", "NavURL").put("url", "/no/such/page")), null);
        // The fallback still starts Home.
        assertEquals(HomeActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void nextPagesAreFetchedAndAppended() throws Exception {
        StubBackend backend = StubBackend.start();
        HomeActivity home = home();
        // The widgets Home holds when home() returns, at least five; the next page appends after
        // them.
        int first = home.getWidgets().length();
        assertTrue(await(() -> home.getWidgets().length() > first, 20000));
        // If Home held 5 widgets, page_no=1 appends its widget at index 5, titled Drama, and the
        // next append lands at index 6, titled Documentary.
        assertEquals("Drama", home.getWidgets().getJSONObject(first).getJSONObject("data").getString("title"));
        // The backend log shows a /page request asking for page_no=1.
        assertTrue(backend.log().stream().anyMatch(l -> l.startsWith("/page") && l.contains("page_no=1")));
        assertTrue(await(() -> home.getWidgets().length() > first + 1, 20000));
        assertEquals("Documentary", home.getWidgets().getJSONObject(first + 1).getJSONObject("data").getString("title"));
    }

    @Test
    public void gridPageAppendsItsNextPageAndTakesTheRoom() throws Exception {
        Activity list = Robolectric.buildActivity(ListActivity.class, routeTo("GRID_PAGE", "/videos")).setup().get();
        GridView[] grid = new GridView[1];
        // Three cards, then the two of page_no=1 appended.
        assertTrue(await(() -> (grid[0] = list.findViewById(R.id.gridview)) != null && grid[0].getAdapter() != null
                && grid[0].getAdapter().getCount() == 5, 20000));
        // The grid must take room on the page. For the picture check that follows: with a card 320
        // wide, a 16:9 picture is 180 high, and 360 > 320 passes; a picture less than half as high
        // as the card is wide fails.
        assertTrue(grid[0].getHeight() > 0);
        // A card's picture fills the card's width at its own ratio (16:9 here), not the picture's pixel size.
        assertTrue(await(() -> grid[0].getChildAt(0) != null
                && grid[0].getChildAt(0).findViewById(R.id.image).getHeight() * 2 > grid[0].getChildAt(0).getWidth(), 15000));
    }

    @Test
    public void landingButtonsOpenTheirPages() throws Exception {
        // Start watching opens Home, Learn more the About page (each button's url.route).
        int[] ids = {R.id.btn_primary, R.id.btn_secondary};
        String[] pages = {"HomeActivity", "InfoPageActivity"};
        for (int i = 0; i < ids.length; i++) {
            // A fresh landing page for each button, so next reads only that button's intent.
            Activity landing = Robolectric.buildActivity(LandingMessagePageActivity.class, routeTo("LANDING_MESSAGE_PAGE", "/welcome")).setup().get();
            int id = ids[i];
            // The button must be visible, not just present, before it is touched.
            assertTrue(await(() -> landing.findViewById(id) != null && landing.findViewById(id).getVisibility() == View.VISIBLE, 15000));
            // Sends only an up event at (0,0) straight to the button, skipping the window, so the
            // test expects the button to act on the up event alone.
            landing.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals("tv.nordaren.android." + pages[i], next(landing).getComponent().getClassName());
        }
    }

    /**
     * These tests run on a 540 by 960 dp screen; tap needs a visible part on that screen, so the
     * layout at this size decides what can be tapped.
     */
    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void headerSearchOpensTheSearchPage() throws Exception {
        HomeActivity home = launchHome();
        View search = home.findViewById(R.id.hld_search);
        // The test waits up to 15 seconds for the search holder to be shown before tapping it.
        assertTrue(await(search::isShown, 15000));
        tap(home, search);
        assertEquals("tv.nordaren.android.SearchActivity", next(home).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void topMenuLinkOpensItsPage() throws Exception {
        HomeActivity home = launchHome();
        // Collections is looked up inside the top menu container only, then tapped through the
        // window.
        tap(home, shownText(home, R.id.vtn_container_top_menu, "Collections"));
        Intent intent = next(home);
        assertEquals("tv.nordaren.android.CompositeListActivity", intent.getComponent().getClassName());
        // The route reaches the new screen as the source_url extra.
        assertEquals("/collection/noir", intent.getStringExtra("source_url"));
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void homeCardOpensTheMoviePage() throws Exception {
        HomeActivity home = launchHome();
        // The card is found by its title text in the content container and tapped at the centre of
        // its visible part.
        tap(home, shownText(home, R.id.vtn_container_content, "The Long Road North"));
        Intent intent = next(home);
        assertEquals("tv.nordaren.android.VideoPageActivity", intent.getComponent().getClassName());
        assertEquals("/movie/103", intent.getStringExtra("source_url"));
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void collectionCardsOpenTheirVideoPages() throws Exception {
        // Built straight from the routed intent, with no splash.
        Activity collection = Robolectric.buildActivity(CompositeListActivity.class, routeTo("COMPOSITE_PAGE", "/collection/noir")).setup().get();
        String[][] cards = {{"Winter Light", "/video/105"}, {"Harbour Days", "/video/102"}};
        // Both cards are tapped on the same page; each next call takes the one intent that its tap
        // started.
        for (String[] card : cards) {
            tap(collection, shownText(collection, R.id.vtn_container_content, card[0]));
            Intent intent = next(collection);
            assertEquals(card[0], "tv.nordaren.android.VideoPageActivity", intent.getComponent().getClassName());
            assertEquals(card[1], intent.getStringExtra("source_url"));
        }
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void carouselCardAndItsButtonOpenTheCardsPage() throws Exception {
        // Maps the title shown on a carousel card's action button to the route its page should
        // carry.
        Map<String, String> pages = Map.of("Fjord Kitchen", "/video/104", "Winter Light", "/video/105", "Nordaren One", "/live");
        // The run repeats with a fresh Home, once tapping the card's image and once its action
        // button; both must open the same page.
        for (int id : new int[]{R.id.image, R.id.btn_action}) {
            HomeActivity home = launchHome();
            // The card the carousel shows whole (it swipes on by itself).
            View[] card = new View[1];
            Rect rect = new Rect();
            assertTrue(await(() -> {
                ViewGroup pager = home.findViewById(R.id.vtn_viewpager);
                // A pager child whose visible width equals the pager's width is the card shown
                // whole; if several match, the last in child order is kept.
                for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                    View child = pager.getChildAt(i);
                    if (child.getGlobalVisibleRect(rect) && rect.width() == pager.getWidth()) card[0] = child;
                }
                return card[0] != null;
            }, 15000));
            // The action button's text is the card's title, and it serves as the key into pages.
            String title = ((TextView) card[0].findViewById(R.id.btn_action)).getText().toString();
            tap(home, card[0].findViewById(id));
            // pages.get returns null for a title not in the map, and the assertion then fails with
            // that title as its message.
            assertEquals(title, pages.get(title), next(home).getStringExtra("source_url"));
        }
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void homeMenusReachTheGridsLiveDownloadsSettingsAndSupport() throws Exception {
        // The top menu leads to the live page and the two grids, the side bar to downloads, settings and support.
        String[][] top = {{"Live", "/live"}, {"All videos", "/videos"}, {"By genre", "/grid"}};
        String[][] side = {{"Downloads", "/downloads"}, {"Settings", "/settings"}, {"Support", "/support"}};
        HomeActivity home = launchHome();
        // The wait for five widgets holds the taps back until Home's content has loaded.
        assertTrue(await(() -> home.getWidgets() != null && home.getWidgets().length() >= 5, 20000));
        for (String[] link : top) {
            // Each top-menu label must be fully on screen before its tap; all three links are
            // tapped on the same Home, and each next call takes that tap's intent.
            tap(home, wholeText(home, R.id.vtn_container_top_menu, link[0]));
            assertEquals(link[1], next(home).getStringExtra("source_url"));
        }
        for (String[] link : side) {
            // Side-bar rows are found and tapped with the auth helpers, through their link holder.
            AuthScreens.tap(AuthScreens.drawerRow(home, link[0]).findViewById(R.id.vtn_nav_links_hld));
            assertEquals(link[1], next(home).getStringExtra("source_url"));
        }
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void homeCardHeartAddsAndRemovesForASignedInUser() throws Exception {
        StubBackend backend = StubBackend.start();
        // Signs user 1 in before Home launches: the backend's tokens are written into the profile,
        // so Home starts with a signed-in user.
        JSONObject tokens = backend.issueTokens("1");
        VtnUserProfile user = new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1");
        user.setUserProfileToken(tokens.getString("token"), tokens.getString("refresh_token"));
        user.setUserProfileTokenExpiryMin(3600, 86400);
        HomeActivity home = launchHome();
        // Add is tapped first, then delete; the delete heart is looked up on the card after the
        // add.
        int[] hearts = {R.id.btn_watchlist_add, R.id.btn_watchlist_delete};
        String[][] answers = {{"/watchlist/add", "Added to your watchlist."}, {"/watchlist/delete", "Removed from your watchlist."}};
        for (int i = 0; i < hearts.length; i++) {
            int heart = hearts[i];
            // step pairs this heart's request path with the toast text expected. The card is found
            // by climbing from the title text to the first ancestor that holds this heart.
            String[] step = answers[i];
            // The card is found anew each time: the list binds its cards again as Home's next pages come.
            View card = shownText(home, R.id.vtn_container_content, "Northern Lights");
            while (card.findViewById(heart) == null) card = (View) card.getParent();
            // Counts taken before the tap: requests to this heart's path, and fetches of the
            // user's list.
            int sent = backend.count(step[0]), refreshed = backend.count("/watchlist");
            tap(home, card.findViewById(heart));
            // The backend's answer shows, and the user's list is fetched again.
            assertTrue(await(() -> step[1].equals(ShadowToast.getTextOfLatestToast()) && backend.count("/watchlist") > refreshed, 15000));
            // Exactly one request per tap reaches the heart's path.
            assertEquals(sent + 1, backend.count(step[0]));
        }
    }

    /** The collection page, its list fragment shown. */
    private static AbsCompositeListActivity collection() throws Exception {
        // Built from the routed intent for the collection; the wait holds until widgets have
        // loaded and the list view exists.
        AbsCompositeListActivity page = (AbsCompositeListActivity) Robolectric.buildActivity(CompositeListActivity.class,
                routeTo("COMPOSITE_PAGE", "/collection/noir")).setup().get();
        assertTrue(await(() -> page.getWidgets() != null && page.findViewById(R.id.listview) != null, 15000));
        return page;
    }

    /** The list's widget rows (no header or footer), once the user has scrolled to its end. */
    private static int rowsScrolledToEnd(ListView list) {
        // Selects the last row, scrolling to the end as a user would, before counting; headers and
        // footers are left out, so 6 rows with one header and one footer give 4.
        list.setSelection(list.getCount() - 1);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The collection page whose widgets are now one grid, paged by the backend at path: three next
     * pages of one card each; the request for page failPage fails once.
     */
    private static AbsCompositeListActivity pagedGrid(String path, int failPage) throws Exception {
        AbsCompositeListActivity page = collection();
        // The first widget's cards are reused as the material for every page.
        JSONArray cards = page.getWidgets().getJSONObject(0).getJSONObject("data").getJSONArray("cards");
        // Makes the failure happen only on the first request for failPage; a repeat request for
        // that page is answered.
        boolean[] failed = {false};
        StubBackend.start().on(path, request -> {
            // The pages requested here run from 1 to 3, so a failPage of -1 never fails.
            int n = Integer.parseInt(request.param("page_no"));
            if (n == failPage && !failed[0]) {
                failed[0] = true;
                throw new IllegalStateException("down once");
            }
            return StubBackend.ok(gridData(path, n, cards));
        });
        // The page's widgets become a single grid listing whose data is page 0, holding one card
        // and a link to page 1.
        page.setWidgets(new JSONArray().put(new JSONObject().put("type", "HybridGridListing").put("layout", 1)
                .put("meta", new JSONObject()).put("data", gridData(path, 0, cards))));
        // Firing the change lets the page rebuild its list from the new widgets.
        page.fireVtnWidgetChangedEvents();
        return page;
    }

    private static JSONObject gridData(String path, int n, JSONArray cards) throws Exception {
        // Page n holds one card, picked round-robin from cards: with two cards, pages 0 to 3 use
        // cards 0, 1, 0 and 1. An empty cards array would make n % 0 throw.
        JSONObject data = new JSONObject().put("cards", new JSONArray().put(cards.get(n % cards.length())));
        // Pages 0 to 2 link to page n + 1 and page 3 links nowhere, so the grid ends at four rows:
        // page 0 plus the three pages fetched.
        return n == 3 ? data : data.put("next_url", new JSONObject().put("type", "DataURL")
                .put("url", StubBackend.BASE + path + "?page_no=" + (n + 1)));
    }

    @Test
    public void gridPagesAreNotLoadedAgainWhenTheWidgetsChange() throws Exception {
        AbsCompositeListActivity page = pagedGrid("/test/grid", -1);
        ListView list = page.findViewById(R.id.listview);
        // The grid and its three next pages.
        assertTrue(await(() -> rowsScrolledToEnd(list) == 4, 20000));
        // A second change event with the same widgets must not start the paging again.
        page.fireVtnWidgetChangedEvents();
        // Watched for 3 seconds; await returns false while the rows stay at four, so a reload that
        // appended again would fail this.
        assertFalse(await(() -> rowsScrolledToEnd(list) > 4, 3000));
    }

    @Test
    public void gridPagingGoesOnAfterAFailedPage() throws Exception {
        // Only page 2's data holds the link to page 3, so reaching four rows means page 2 was
        // asked for again after its first request threw.
        ListView list = pagedGrid("/test/grid-fails", 2).findViewById(R.id.listview);
        // The user scrolls on after page 2 failed once.
        assertTrue(await(() -> rowsScrolledToEnd(list) == 4, 20000));
    }

    @Test
    public void noDataScreenHidesWhenWidgetsCome() throws Exception {
        AbsCompositeListActivity page = collection();
        JSONArray widgets = page.getWidgets();
        ListView list = page.findViewById(R.id.listview);
        // The no-data frame is the list's sibling (rows hold frames of the same id).
        View noData = ((ViewGroup) list.getParent()).getChildAt(1);
        // With no widgets, the no-data frame shows.
        page.setWidgets(null);
        page.fireVtnWidgetChangedEvents();
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Putting the original widgets back and firing again hides the frame.
        page.setWidgets(widgets);
        page.fireVtnWidgetChangedEvents();
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void startOverAndLiveChatTapsOnAPageWithoutAPlayerDoNothing() throws Exception {
        // The collection page's host, as a video or live page's, has no player to start over nor a comment box.
        AbsCompositeListActivity page = collection();
        // A detail widget whose meta shows its title, a start-over button and a live-chat button.
        page.setWidgets(new JSONArray().put(new JSONObject("{\"type\":\"HybridDetailWidget\",\"layout\":1,"
                + "\"meta\":{\"title\":{\"canShow\":true},\"fullscreen_video\":{\"primary\":{\"canShow\":true}},\"liveChat\":{\"canShow\":true}},"
                + "\"data\":{\"title\":\"Fjord Kitchen\",\"fullscreen_video\":{\"primary\":{\"label\":\"Start over\"}},\"liveChat\":{\"label\":\"Chat\"}}}")));
        page.fireVtnWidgetChangedEvents();
        for (int id : new int[]{R.id.btn_full_screen_action_primary, R.id.btn_action_live_chat}) {
            // Each button must be shown before a bare up event is sent to it.
            assertTrue(await(() -> page.findViewById(id) != null && page.findViewById(id).isShown(), 5000));
            page.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // Neither tap closed the page; an exception thrown while handling a tap would already have
        // failed the test.
        assertFalse(page.isFinishing());
    }

    @Test
    public void staticPageFooterLinksTheAddressItShows() throws Exception {
        // The privacy page's footer names an email address; the text shown carries its link.
        Activity page = Robolectric.buildActivity(StaticWebPageActivity.class, routeTo("STATIC_PAGE", "/static/privacy")).setup().get();
        // The footer sentence is searched for in the whole content view.
        TextView footer = (TextView) shownText(page, android.R.id.content, "Questions about your data? Write to privacy@nordaren.tv.");
        // getUrls lists the text's URL spans; exactly one is expected, and it is the mailto for
        // that address.
        assertEquals(1, footer.getUrls().length);
        assertEquals("mailto:privacy@nordaren.tv", footer.getUrls()[0].getURL());
    }

    @Test
    public void tabsOfTwoWidgetsWithOneLabelShowTheirOwnPages() throws Exception {
        // Two tab widgets, each with one tab labelled "Picks", lead to different pages.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String[] tab : new String[][]{{"/tabs/drama", "Drama"}, {"/tabs/documentary", "Documentary"}}) {
            JSONObject[] shown = new JSONObject[1];
            // The render's tuple-click callback does nothing, and the widget it receives for a tab
            // is captured for the check.
            VtnCompositeListHybridTabL1Render render = new VtnCompositeListHybridTabL1Render(activity) {
                @Override
                protected void fireOnVtnTupleCardClicked(View view, Object data, Map<String, String> params) {
                }

                @Override
                protected void onHybridTabTargetWidgetReceived(JSONObject widget) {
                    shown[0] = widget;
                }
            };
            // Both tabs share the label Picks; only the url parameter sent to /page differs, so
            // the page shown can come only from the tab's action.
            JSONObject action = new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + "/page")
                    .put("url_params", new JSONObject().put("url", tab[0]));
            JSONObject picks = new JSONObject().put("type", "HybridTab").put("data", new JSONObject().put("label", "Picks").put("action", action));
            // The tab frame comes from the widget adapter layout, inflated without a parent.
            render.renderCardView(LayoutInflater.from(activity).inflate(R.layout.vtn_adapter_widget, null).findViewById(R.id.vtn_frame_hybrid_tab_l1),
                    new VtnHybridTabWidget(new JSONObject().put("type", "HybridTab").put("data", new JSONObject().put("tab", new JSONArray().put(picks)))));
            assertTrue(tab[0], await(() -> shown[0] != null, 15000));
            // Each tab's page carries its own title: Drama for /tabs/drama and Documentary for
            // /tabs/documentary.
            assertEquals(tab[1], shown[0].getJSONObject("data").getString("title"));
        }
    }

    @Test
    public void cardOpenedInTheBrowserHandsItTheLink() throws Exception {
        // A card whose external link is marked open-in-browser sends the link itself to the browser.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container becomes the activity's content, so the rendered card sits in a window.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The card and watchlist callbacks are overridden to do nothing.
        new VtnHybridCardL1r16x9Render(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> params) {
            }

            @Override
            protected void fireOnWatchListCardRemoved(View view, long contentId) {
            }

            @Override
            protected void fireOnWatchListCardChanged(View view, long contentId) {
            }
        }.renderWidgetCards(container, List.<Object>of(new VtnHybridCardData(new JSONObject("{\"type\":\"HybridCard\",\"layout\":1,"
                + "\"meta\":{\"card_ratio\":\"16x9\",\"title\":{\"canShow\":true},\"actions\":{\"primary\":{\"canOpenInBrowserYN\":true}}},"
                + "\"data\":{\"id\":1,\"title\":\"Help centre\",\"actions\":{\"primary\":{\"type\":\"ExtNavURL\",\"url\":\"https://example.com/help\"}}}}"))));
        // A bare up event on the rendered card, which is the container's first child.
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The browser intent is a VIEW action whose data is the card's own link.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }

    @Test
    public void cardViewReusedAfterALiveTagShowsTheNextCardsIconAndColours() throws Exception {
        // A card with a live primary tag (red, white text, icon replaced) binds, then its view shows a plain tagged card.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtnHybridCardL3r1x1Render render = new VtnHybridCardL3r1x1Render(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> params) {
            }
        };
        View view = LayoutInflater.from(activity).inflate(R.layout.vtn_card_hybrid_l3_r1x1, null);
        TextView text = view.findViewById(R.id.tag_primary_text);
        // The text colour of the freshly inflated view, taken before any binding for the final
        // compare.
        int plainColour = text.getCurrentTextColor();
        // The %s slot holds extra tag fields: the first binding fills it with the live tag's flag,
        // colours and start time, and the second with nothing.
        String card = "{\"type\":\"HybridCard\",\"layout\":3,\"meta\":{\"tag_primary\":{\"canShow\":true,%s\"text\":{\"canShow\":true},\"icon\":{\"canShow\":true}}},"
                + "\"data\":{\"id\":1,\"title\":\"News\",\"tag_primary\":{\"text\":{\"value\":\"New\"}}}}";
        // First binding: a live tag that overrides its background, with its own background and
        // text colours.
        render.renderCardView(view, new VtnHybridCardData(new JSONObject(String.format(card,
                "\"isLiveYN\":true,\"bg_override\":true,\"bg_color\":\"#FF0000\",\"fg_color\":\"#00FF00\",\"start_timestamp\":1,"))));
        // Second binding on the same view: a plain tag.
        render.renderCardView(view, new VtnHybridCardData(new JSONObject(String.format(card, ""))));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tag_primary_icon).getVisibility());
        // The live binding must leave no tint on the tag holder, no hidden icon and no changed
        // text colour.
        assertEquals(null, view.findViewById(R.id.hld_tag_primary).getBackgroundTintList());
        assertEquals(plainColour, text.getCurrentTextColor());
    }

    @Test
    public void hybridCardAddTheBackendRefusesKeepsNoLocalRecord() throws Exception {
        // The backend answers an add for an unknown video with an error; the card must not count it as added.
        StubBackend backend = StubBackend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new VtnHybridCardL1r16x9Render(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> params) {
            }

            @Override
            protected void fireOnWatchListCardRemoved(View view, long contentId) {
            }

            @Override
            protected void fireOnWatchListCardChanged(View view, long contentId) {
            }
        }.renderWidgetCards(container, List.<Object>of(new VtnHybridCardData(new JSONObject("{\"type\":\"HybridCard\",\"layout\":1,"
                + "\"meta\":{\"title\":{\"canShow\":true}},\"data\":{\"id\":9999,\"title\":\"Gone\",\"actions\":{\"addToWatchList\":"
                + "{\"type\":\"DataURL\",\"url\":\"" + StubBackend.BASE + "/watchlist/add\"}}}}"))));
        // Add requests made before the tap.
        int sent = backend.count("/watchlist/add");
        // A bare up event on the card's add heart.
        container.findViewById(R.id.btn_watchlist_add).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // First wait: the add request has reached the backend.
        assertTrue(await(() -> backend.count("/watchlist/add") > sent, 15000));
        // Then, within 5 seconds, the watchlist record must report id 9999 as not added.
        assertTrue(await(() -> !VtnHybridCardWatchListUtils.isInWatchlist(activity, 9999), 5000));
    }
}
