/*
 * Opens the v2 profile page through the router as a UserProfileActivity under Robolectric, signed
 * in as user 1 on a StubBackend shared by the class. It exercises each job on the page: showing
 * details and subscriptions, editing name, password and picture, choosing languages, cancelling
 * and reactivating subscriptions, and changing the card. Helpers find rows in two ways: by binding
 * adapter positions afresh (row, shows) or among the list's laid-out children (shown). Taps are a
 * single ACTION_UP. Effects are checked on the shared user object, on per-path request counts, or
 * in toasts and dialogs. Handlers and network state a test changes are put back in finally.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import tv.nordaren.android.HomeActivity;
import tv.nordaren.android.UserProfileActivity;

/** The profile jobs on the v2 page (the page the bools choose), signed in as the stub's viewer. */
@RunWith(RobolectricTestRunner.class)
public class VtnUserProfileV2FragmentTest {

    /**
     * Static, so one backend is shared by every test. Any handler a test installs stays unless
     * that test restores it.
     */
    private static StubBackend sBackend;
    /**
     * The backend's object for user 1, fetched anew before each test. Tests read back from it what
     * the backend stored.
     */
    private JSONObject mUser;

    @BeforeClass
    public static void startBackend() {
        sBackend = StubBackend.start();
    }

    /**
     * Runs before every test. It signs user 1 in with freshly issued tokens, sets password
     * secret123 and first name Vera on the shared object, and removes the subscriptions and
     * languages keys that the cancel and language tests later read back.
     */
    @Before
    public void signIn() throws Exception {
        // Signed in as a login leaves it: the user id and the token pair the backend issued.
        JSONObject tokens = sBackend.issueTokens("1");
        VtnUserProfile signedIn = new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1");
        signedIn.setUserProfileToken(tokens.getString("token"), tokens.getString("refresh_token"));
        signedIn.setUserProfileTokenExpiryMin(3600, 86400);
        mUser = sBackend.userById("1");
        mUser.put("password", "secret123");
        mUser.put("first_name", "Vera");
        mUser.remove("subscriptions");
        mUser.remove("languages");
    }

    /**
     * Clears the static Stripe.sTestPaidTokenId after every test. changeCardWithAnAcceptedCard
     * sets it, and as a static value it would otherwise carry into later tests.
     */
    @After
    public void unpaid() {
        Stripe.sTestPaidTokenId = null;
    }

    /**
     * Polls the condition up to 200 times, each pass 100 ms of looper time and 30 ms of real
     * sleep, then asserts it. A condition never met therefore fails the test after about 20 s of
     * looper time instead of letting the test go on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends one ACTION_UP at (0, 0), then idle() runs the work the touch posted before the caller
     * continues.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The profile page as the router opens it for the routing answer of /account/profile. */
    private View openProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A route with intent PROFILE and the backend's page URL. VtnRouter turns it into the
        // Intent, and source_url carries the path the route was requested for.
        JSONObject route = new JSONObject().put("intent", "PROFILE").put("api_url", StubBackend.BASE + "/profile/page");
        Intent intent = new VtnRouter(route).getIntentToLoad(app);
        intent.putExtra("source_url", "/account/profile");
        return openProfile(intent);
    }

    private View openProfile(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume. The wait then polls until
        // the fragment tagged VtnUserProfileV2Fragment has a view whose listview has an adapter
        // with at least one row.
        FragmentActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        await(() -> {
            View root = fragmentRoot(activity);
            ListView list = root == null ? null : root.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return fragmentRoot(activity);
    }

    /**
     * Returns null while the fragment is not yet added or has no view yet, so polling can start
     * before the page exists.
     */
    private static View fragmentRoot(FragmentActivity activity) {
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("VtnUserProfileV2Fragment");
        return f == null ? null : f.getView();
    }

    /**
     * Asks the adapter for each position with a null convertView, so every row is freshly inflated
     * and bound whether or not it is on screen. Returns true on the first row whose texts include
     * the given text exactly.
     */
    private static boolean shows(View root, String text) {
        ListView list = root.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return true;
        }
        return false;
    }

    /** The row of the list whose texts contain the given text, bound as the list binds it. */
    private static View row(View root, String text) {
        ListView list = root.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) return row;
        }
        // Throws rather than returning null, so a missing row fails with the text that was sought.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first: a view's own text comes before its children's, and any TextView subclass, such
     * as Button or EditText, counts. A group holding TextView "a" and a nested group with "b"
     * gives ["a", "b"]. A null text becomes the string "null".
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static void type(View frame, int id, String text) {
        ((EditText) frame.findViewById(id)).setText(text);
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void viewShowsTheUsersDetailsAndSubscriptions() throws Exception {
        View root = openProfile();
        // The list takes the page's room.
        await(() -> root.findViewById(R.id.listview).getHeight() > 0);
        // The details row must carry the email next to the name, and the Monthly Premium row must
        // carry its cancel action.
        assertTrue(texts(row(root, "Vera Viewer")).contains("viewer@example.com"));
        assertTrue(texts(row(root, "Monthly Premium")).contains("Cancel subscription"));
    }

    /** The shown view with this id in the laid-out list's rows (as drawn at the screen's size). */
    private static View shown(View root, int id) {
        ListView list = root.findViewById(R.id.listview);
        // Searches only the list's children, the rows laid out at the current scroll position.
        // isShown also requires every ancestor to be visible, so a row scrolled off screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        throw new AssertionError("no shown view " + root.getResources().getResourceEntryName(id));
    }

    @Test
    public void rowsShowTheirWordsAndPurchasesOpensTheBoughtVideos() throws Exception {
        View root = openProfile();
        Activity activity = (Activity) root.getContext();
        tv.nordaren.android.StartApp.layOut(activity);
        // Both subscriptions are drawn, each with its duration.
        ViewGroup lines = (ViewGroup) shown(root, R.id.plan_duration).getParent().getParent().getParent();
        assertEquals(2, lines.getChildCount());
        assertTrue(lines.getChildAt(1).getTop() > 0 && lines.getChildAt(1).getBottom() <= lines.getHeight());
        assertEquals("Every 3 months - renews on 2027-03-01",
                ((TextView) lines.getChildAt(1).findViewById(R.id.plan_duration)).getText().toString());
        // The language and purchases rows wrap their words at a size a finger can tap.
        assertTrue(shown(root, R.id.hld_action_language).getHeight() >= 40);
        // The purchases holder must be at least 40 pixels tall and carry the My purchases label.
        View purchases = shown(root, R.id.hld_action_purchase_list);
        assertTrue(purchases.getHeight() >= 40);
        assertEquals("My purchases", ((TextView) purchases.findViewById(R.id.label_action_purchase_list)).getText().toString());

        // The tap starts an activity. The test builds that class by name with the same Intent and
        // waits for the bought title to appear in its window.
        tap(purchases);
        Intent next = shadowOf(activity).getNextStartedActivity();
        FragmentActivity list = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        await(() -> texts(list.getWindow().getDecorView()).contains("The Long Road North"));

        // Account deletion is asked for on the web: its button opens the browser.
        ListView rows = root.findViewById(R.id.listview);
        // Selecting the last position brings that row among the list's children, so shown can find
        // the deletion button after another layout.
        rows.setSelection(rows.getCount() - 1);
        tv.nordaren.android.StartApp.layOut(activity);
        View deletion = shown(root, R.id.hld_btn_account_deletion);
        assertTrue(deletion.getHeight() >= 40);
        tap(deletion);
        // The Intent started by the deletion button must have data whose path is /web/help.html.
        assertEquals("/web/help.html", shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void homeDrawerLinkOpensTheProfile() throws Exception {
        // The home screen is built from a HOME route to /home.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AbsCompositeListActivityTest.routeTo("HOME", "/home")).setup().get();
        View[] link = new View[1];
        // Polls until the nav bar fragment's list has a row with the text My Account, and records
        // its link holder. A one-slot array is used because the lambda can capture only
        // effectively final locals.
        await(() -> {
            androidx.fragment.app.Fragment nav = home.getSupportFragmentManager().findFragmentByTag("VtnAppNavBarFragment");
            ListView list = nav == null || nav.getView() == null ? null : nav.getView().findViewById(R.id.listview);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains("My Account")) link[0] = row.findViewById(R.id.vtn_nav_links_hld);
            }
            return link[0] != null;
        });
        tap(link[0]);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the short-circuit keeps the
        // first Intent found instead of asking again.
        await(() -> next[0] != null || (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(UserProfileActivity.class.getName(), next[0].getComponent().getClassName());
        // The Intent from the drawer must open the profile, showing the email on Vera's row.
        assertTrue(texts(row(openProfile(next[0]), "Vera Viewer")).contains("viewer@example.com"));
    }

    @Test
    public void updateNameAndPasswordIsStored() throws Exception {
        View root = openProfile();
        tap(row(root, "Vera Viewer").findViewById(R.id.btn_edit_profile));
        // The edit form must be visible and prefilled from the user: first name Vera, set by
        // signIn, and last name Viewer.
        View form = root.findViewById(R.id.frame_form_profile_update);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Vera", ((EditText) form.findViewById(R.id.input_username)).getText().toString());
        assertEquals("Viewer", ((EditText) form.findViewById(R.id.input_last_name)).getText().toString());
        // Each label stands right above its own field.
        tv.nordaren.android.StartApp.layOut((Activity) root.getContext());
        // Label and field-holder pairs in top-to-bottom order. Each label must start at or below
        // the bottom of the previous field, or of the section title for the first pair, and end at
        // or above the top of its own field.
        int[][] pairs = {{R.id.label_username, R.id.hld_input_username}, {R.id.label_last_name, R.id.hld_input_last_name},
                {R.id.label_nickname, R.id.hld_input_nickname}, {R.id.label_new_password, R.id.hld_input_new_password},
                {R.id.label_old_password, R.id.hld_input_old_password}, {R.id.label_confirm_password, R.id.hld_input_confirm_password}};
        int previous = form.findViewById(R.id.label_section_title).getBottom();
        for (int[] pair : pairs) {
            View label = form.findViewById(pair[0]), field = form.findViewById(pair[1]);
            assertTrue(label.isShown() && label.getHeight() > 0);
            assertTrue(label.getTop() >= previous && label.getBottom() <= field.getTop());
            previous = field.getBottom();
        }
        type(form, R.id.input_username, "Valerie");
        type(form, R.id.input_old_password, "secret123");
        type(form, R.id.input_new_password, "newsecret99");
        type(form, R.id.input_confirm_password, "newsecret99");
        // Waits for the new password to be stored, then checks the first name sent by the same
        // submit.
        tap(form.findViewById(R.id.action_button));
        await(() -> "newsecret99".equals(mUser.optString("password")));
        assertEquals("Valerie", mUser.optString("first_name"));
    }

    @Test
    public void anUpdateReplyWithoutAResponseUnlocksTheForm() throws Exception {
        StubBackend.Handler real = sBackend.handler("/profile/update");
        // Replies to /profile/update with an empty JSON object until finally restores the real
        // handler.
        sBackend.on("/profile/update", request -> new JSONObject());
        try {
            View root = openProfile();
            tap(row(root, "Vera Viewer").findViewById(R.id.btn_edit_profile));
            View form = root.findViewById(R.id.frame_form_profile_update);
            int before = sBackend.count("/profile/update");
            tap(form.findViewById(R.id.action_button));
            // Waits until the request is counted and the loader is GONE. Then the name field and
            // the submit holder must be enabled again.
            await(() -> sBackend.count("/profile/update") > before && form.findViewById(R.id.form_loader).getVisibility() == View.GONE);
            assertTrue(form.findViewById(R.id.input_username).isEnabled() && form.findViewById(R.id.hld_action_button).isEnabled());
        } finally {
            sBackend.on("/profile/update", real);
        }
    }

    @Test
    public void passwordFormRefusesShortMismatchedAndUnchangedPasswords() throws Exception {
        View root = openProfile();
        tap(row(root, "Vera Viewer").findViewById(R.id.btn_edit_profile));
        View form = root.findViewById(R.id.frame_form_profile_update);
        TextView alert = form.findViewById(R.id.form_alert_message);
        // Each case gives old, new and confirm values and the alert expected. "short" has 5
        // characters, under the 8 the message names; the mismatch differs only in its last digit;
        // the last case repeats the current password.
        String[][] cases = {
                {"secret123", "short", "short", "The password must have at least 8 characters"},
                {"secret123", "newsecret99", "newsecret98", "The passwords do not match"},
                {"secret123", "secret123", "secret123", "The new password must differ from the current one"},
        };
        int before = sBackend.count("/profile/update");
        for (String[] c : cases) {
            type(form, R.id.input_old_password, c[0]);
            type(form, R.id.input_new_password, c[1]);
            type(form, R.id.input_confirm_password, c[2]);
            tap(form.findViewById(R.id.action_button));
            assertEquals(c[3], alert.getText().toString());
        }
        // None of the three cases sends a request, so the count and the stored password stay
        // unchanged.
        assertEquals(before, sBackend.count("/profile/update"));
        assertEquals("secret123", mUser.optString("password"));
    }

    /** Stands in for the media store: answers the picked image's file path (column _data). */
    public static class PickedMedia extends ContentProvider {
        /**
         * Maps a file name, the last path segment of the URI, to the file's path. It is static so
         * pick can fill it and the provider instance Robolectric creates can read it.
         */
        static final Map<String, String> FILES = new HashMap<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Always returns one row in one column. A name not present in FILES gives a null cell.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{FILES.get(uri.getLastPathSegment())});
            return cursor;
        }
        /**
         * The remaining operations return null or 0 and store nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps "change picture" and answers the photo picker with the given file. */
    private static void pick(View root, File file) {
        // PickedMedia must already be registered under the picked.media authority, as each calling
        // test does first.
        PickedMedia.FILES.put(file.getName(), file.getAbsolutePath());
        Activity activity = (Activity) root.getContext();
        tap(root.findViewById(R.id.frame_form_profile_update).findViewById(R.id.hld_action_change_profile_img));
        // Takes the intent the tap started for a result and answers it with RESULT_OK and a
        // content URI whose last segment is the file name put in FILES.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.media/" + file.getName())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageIsUploadedAndAWrongTypeOrSizeIsRefused() throws Exception {
        Robolectric.setupContentProvider(PickedMedia.class, "picked.media");
        View root = openProfile();
        tap(row(root, "Vera Viewer").findViewById(R.id.btn_edit_profile));
        int before = sBackend.count("/profile/image");
        // A .gif file must be refused with the invalid-file toast.
        pick(root, File.createTempFile("photo", ".gif"));
        assertEquals("Please choose a valid file", ShadowToast.getTextOfLatestToast());
        File big = File.createTempFile("photo", ".jpg");
        // setLength makes the file 5001 × 1024 = 5,121,024 bytes without writing any content. It
        // must be refused with the size-limit toast.
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            f.setLength(5001L * 1024);
        }
        pick(root, big);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops! The size limit for image is 5.0 MB"));
        // Neither refused file may reach /profile/image.
        assertEquals(before, sBackend.count("/profile/image"));

        File png = File.createTempFile("photo", ".png");
        // Only eight header bytes are written. The upload must then set profile_image on the user
        // to a URL under /profile/picture.
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        pick(root, png);
        await(() -> !mUser.optString("profile_image").isEmpty());
        assertTrue(mUser.optString("profile_image").startsWith(StubBackend.BASE + "/profile/picture"));
    }

    @Test
    public void pictureWithAnAccentedNameIsSentInUtf8() throws Exception {
        Robolectric.setupContentProvider(PickedMedia.class, "picked.media");
        StubBackend.Handler image = sBackend.handler("/profile/image");
        // Records each request body decoded as UTF-8, then lets the original handler answer. The
        // list is synchronized because the handler may run on a different thread from the test
        // that reads it.
        List<String> bodies = java.util.Collections.synchronizedList(new ArrayList<>());
        sBackend.on("/profile/image", request -> {
            bodies.add(new String(request.body, java.nio.charset.StandardCharsets.UTF_8));
            return image.handle(request);
        });
        try {
            View root = openProfile();
            tap(row(root, "Vera Viewer").findViewById(R.id.btn_edit_profile));
            // The prefix holds ö, so the file name is not ASCII. The first recorded body, read as
            // UTF-8, must contain filename="…" with the exact name.
            File png = File.createTempFile("ph\u00f6to", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            }
            pick(root, png);
            await(() -> !bodies.isEmpty());
            assertTrue(bodies.get(0).contains("filename=\"" + png.getName() + "\""));
        } finally {
            sBackend.on("/profile/image", image);
        }
    }

    /** Lays the screen out and runs its pre-draw pass (where an image loader learns a view's size). */
    private static void drawFrame(Activity activity) {
        tv.nordaren.android.StartApp.layOut(activity);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void uploadedPictureShowsAtAPicturesSizeAboveTheSubscriptions() throws Exception {
        Robolectric.setupContentProvider(PickedMedia.class, "picked.media");
        View root = openProfile();
        Activity activity = (Activity) root.getContext();
        tap(row(root, "Vera Viewer").findViewById(R.id.btn_edit_profile));
        File png = File.createTempFile("photo", ".png");
        // ImageIO writes a real 120 × 160 PNG, so there is an image to decode and show.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 160, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        pick(root, png);
        // The edit page, then My Account, draw the loaded picture at an avatar's size, the subscriptions below it on the screen.
        View form = root.findViewById(R.id.frame_form_profile_update);
        ImageView picture = form.findViewById(R.id.profile_image);
        // Each poll lays the screen out and runs pre-draw, until the form's image has a drawable.
        // Both of its sides must then be at most 200 pixels.
        await(() -> { drawFrame(activity); return picture.getDrawable() != null; });
        drawFrame(activity);
        assertTrue(picture.getWidth() <= 200 && picture.getHeight() <= 200);
        // Back on the list, the first child's image must also load, be at most 200 tall, and the
        // subscriptions frame must start above y 480 in the window.
        tap(form.findViewById(R.id.hld_btn_back));
        ListView list = root.findViewById(R.id.listview);
        await(() -> { drawFrame(activity); return ((ImageView) list.getChildAt(0).findViewById(R.id.profile_image)).getDrawable() != null; });
        drawFrame(activity);
        assertTrue(shown(root, R.id.profile_image).getHeight() <= 200);
        int[] at = new int[2];
        shown(root, R.id.vtn_frame_user_subscriptions).getLocationInWindow(at);
        assertTrue(at[1] < 480);
    }

    @Test
    public void languagePreferenceIsSaved() throws Exception {
        View root = openProfile();
        tap(row(root, "Content language").findViewById(R.id.hld_action_language));
        View form = root.findViewById(R.id.frame_form_language_update);
        ViewGroup grid = form.findViewById(R.id.vtn_options_grid_layout);
        // Checks only the option row whose texts include Deutsch and unchecks every other row.
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox box = grid.getChildAt(i).findViewById(R.id.checkbox);
            box.setChecked(texts(grid.getChildAt(i)).contains("Deutsch"));
        }
        tap(form.findViewById(R.id.action_button));
        // Waits for language de, then requires the languages array to be exactly ["de"].
        await(() -> "de".equals(mUser.optString("language")));
        assertEquals(new JSONArray().put("de").toString(), mUser.optJSONArray("languages").toString());
    }

    @Test
    public void aLanguageReplyWithoutAResponseRestoresTheButton() throws Exception {
        StubBackend.Handler real = sBackend.handler("/profile/settings");
        // Replies to /profile/settings with an empty JSON object until finally restores the real
        // handler.
        sBackend.on("/profile/settings", request -> new JSONObject());
        try {
            View root = openProfile();
            tap(row(root, "Content language").findViewById(R.id.hld_action_language));
            View form = root.findViewById(R.id.frame_form_language_update);
            int before = sBackend.count("/profile/settings");
            tap(form.findViewById(R.id.action_button));
            // Waits until the request is counted and the loader is GONE. The submit holder must
            // then be VISIBLE again.
            await(() -> sBackend.count("/profile/settings") > before && form.findViewById(R.id.form_loader).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, form.findViewById(R.id.hld_action_button).getVisibility());
        } finally {
            sBackend.on("/profile/settings", real);
        }
    }

    @Test
    public void cancelWithAReasonThenReactivate() throws Exception {
        View root = openProfile();
        // Cancel on the Monthly Premium row opens the cancel form, and the first reason is chosen.
        tap(row(root, "Monthly Premium").findViewById(R.id.action_cancel));
        View form = root.findViewById(R.id.frame_form_cancel_subscription);
        RadioGroup reasons = form.findViewById(R.id.cancel_reason_radio_group);
        ((RadioButton) reasons.getChildAt(0)).setChecked(true);
        tap(form.findViewById(R.id.action_button));
        // The first subscription on the user. The cancel must clear is_recurring_active and store
        // the reason too_expensive.
        JSONObject subscription = mUser.getJSONArray("subscriptions").getJSONObject(0);
        await(() -> !subscription.optBoolean("is_recurring_active"));
        assertEquals("too_expensive", subscription.optString("cancel_reason"));

        View page = root;
        await(() -> shows(page, "Reactivate Subscription"));
        // Reactivation goes through a dialog. Its primary button is awaited until it is shown with
        // a height, then tapped, and is_recurring_active must come back true.
        tap(row(root, "Reactivate Subscription").findViewById(R.id.hld_action_upgrade));
        View popup = ShadowDialog.getLatestDialog().findViewById(R.id.btn_action_primary);
        // On the screen: the popup's button shows at a size that can be tapped.
        await(() -> popup.isShown() && popup.getHeight() > 0);
        tap(popup);
        await(() -> subscription.optBoolean("is_recurring_active"));
        // The page reloads after the answer, so no answer is left to arrive in the next test.
        await(() -> !shows(page, "Reactivate Subscription"));
    }

    @Test
    public void cancelFromTheOfferPageWithAnOtherReason() throws Exception {
        View root = openProfile();
        ViewGroup lines = row(root, "Sports Pass").findViewById(R.id.vtn_grid_layout);
        View line = lines.getChildAt(1);
        assertTrue(texts(line).contains("Sports Pass"));
        tap(line.findViewById(R.id.action_cancel));
        View form = root.findViewById(R.id.frame_form_cancel_subscription);
        RadioGroup reasons = form.findViewById(R.id.cancel_reason_radio_group);
        // The reasons are awaited until there are three. Index 2 takes free text, and the test
        // expects reason other with the typed text to be stored.
        await(() -> reasons.getChildCount() == 3);
        ((RadioButton) reasons.getChildAt(2)).setChecked(true);
        type(form, R.id.input_cancel_reason, "Moving abroad");
        tap(form.findViewById(R.id.action_button));
        // Submitting shows a dialog. Its secondary button gets a single ACTION_DOWN, and the
        // cancel must still go through.
        View decline = ShadowDialog.getLatestDialog().findViewById(R.id.btn_action_secondary);
        decline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        JSONObject subscription = mUser.getJSONArray("subscriptions").getJSONObject(1);
        await(() -> !subscription.optBoolean("is_recurring_active"));
        assertEquals("other", subscription.optString("cancel_reason"));
        assertEquals("Moving abroad", subscription.optString("cancel_text"));
    }

    @Test
    public void changeCardShowsTheRefusal() throws Exception {
        View root = openProfile();
        tap(row(root, "Billing details").findViewById(R.id.hld_action_change_card));
        View form = root.findViewById(R.id.frame_form_update_payment_details);
        assertEquals(View.VISIBLE, form.getVisibility());
        tap(form.findViewById(R.id.hld_payment_mode));
        ViewGroup card = form.findViewById(R.id.vtn_stripe_cardInputWidget);
        ((EditText) card.getChildAt(0)).setText("4000000000000002");
        // The test expects this card number to be refused: the toast must show the decline, and
        // /profile/card must get no request.
        int before = sBackend.count("/profile/card");
        tap(form.findViewById(R.id.btn_action_primary));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sBackend.count("/profile/card"));
    }

    @Test
    public void changeCardWithAnAcceptedCardSavesItAndShowsTheProfileAgain() throws Exception {
        // Sets the static test token before the card is submitted; unpaid clears it after the
        // test.
        Stripe.sTestPaidTokenId = "tok_test_paid";
        View root = openProfile();
        tap(row(root, "Billing details").findViewById(R.id.hld_action_change_card));
        View form = root.findViewById(R.id.frame_form_update_payment_details);
        tap(form.findViewById(R.id.hld_payment_mode));
        ViewGroup card = form.findViewById(R.id.vtn_stripe_cardInputWidget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        // Counts for both /profile/card and /profile/page. The wait ends when the page is fetched
        // again, and by then one card request, the saved toast, a hidden form and a visible
        // profile page are all required.
        int before = sBackend.count("/profile/card"), pages = sBackend.count("/profile/page");
        tap(form.findViewById(R.id.btn_action_primary));
        await(() -> sBackend.count("/profile/page") > pages);
        assertEquals(before + 1, sBackend.count("/profile/card"));
        assertEquals("Your card was saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.frame_profile_page).getVisibility());
    }

    @Test
    public void leavingThePageWhileOfflineDropsThePayPalUpdate() throws Exception {
        StubBackend.Handler page = sBackend.handler("/profile/page");
        // Wraps the page handler: the real answer is taken, its change_card entry is altered, and
        // the altered answer is returned.
        sBackend.on("/profile/page", request -> {
            JSONObject answer = (JSONObject) page.handle(request);
            // A primary action, Update, pointing at /profile/paypal as a DataURL, shown through
            // canShow true in the meta.
            JSONObject primary = new JSONObject().put("label", "Update")
                    .put("url", new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + "/profile/paypal"));
            JSONObject shown = new JSONObject().put("primary", new JSONObject().put("canShow", true));
            // The change-card offer is PayPal's (Braintree) instead of Stripe's.
            JSONObject changeCard = answer.getJSONObject("response").getJSONObject("data").getJSONArray("widgets")
                    .getJSONObject(0).getJSONObject("data").getJSONObject("change_card");
            changeCard.remove("stripe");
            changeCard.put("braintree_payment", new JSONObject()
                            .put("data", new JSONObject().put("action_buttons", new JSONObject().put("primary", primary)))
                            .put("meta", new JSONObject().put("action_buttons", shown)));
            return answer;
        });
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        try {
            View root = openProfile();
            FragmentActivity activity = (FragmentActivity) root.getContext();
            tap(row(root, "Billing details").findViewById(R.id.hld_action_change_card));
            tap(root.findViewById(R.id.frame_form_update_payment_details).findViewById(R.id.hld_payment_mode));
            // Goes offline before the dialog's primary button is clicked, then removes the
            // fragment with commitNow so it is gone before the network returns.
            network.setActiveNetworkInfo(null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_action_primary).performClick();
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().findFragmentByTag("VtnUserProfileV2Fragment")).commitNow();
            network.setActiveNetworkInfo(online);
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            // After 6 s of looper time back online, /profile/paypal must have no request at all.
            // An absolute 0 holds because only this test's altered page points there.
            assertEquals(0, sBackend.count("/profile/paypal"));
        } finally {
            // Restores both the network and the page handler even if an assertion failed.
            network.setActiveNetworkInfo(online);
            sBackend.on("/profile/page", page);
        }
    }

    @Test
    public void leavingThePageWhileOfflineDropsTheCancelPageLoad() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        try {
            View root = openProfile();
            FragmentActivity activity = (FragmentActivity) root.getContext();
            View line = ((ViewGroup) row(root, "Sports Pass").findViewById(R.id.vtn_grid_layout)).getChildAt(1);
            int before = sBackend.count("/profile/subscription/cancel-page");
            // The network is off when cancel is tapped, then the fragment is removed. After the
            // network returns and 6 s of looper time pass, the cancel page must not have been
            // requested.
            network.setActiveNetworkInfo(null);
            tap(line.findViewById(R.id.action_cancel));
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().findFragmentByTag("VtnUserProfileV2Fragment")).commitNow();
            network.setActiveNetworkInfo(online);
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            assertEquals(before, sBackend.count("/profile/subscription/cancel-page"));
        } finally {
            network.setActiveNetworkInfo(online);
        }
    }

    @Test
    public void aCancelPageLoadFailingAfterTheUserLeftIsNotSentAgain() throws Exception {
        StubBackend.Handler real = sBackend.handler("/profile/subscription/cancel-page");
        // Every request waits 500 ms and then fails, so its answer arrives after the fragment has
        // been removed.
        sBackend.on("/profile/subscription/cancel-page", request -> {
            Thread.sleep(500);
            throw new IllegalStateException("down");
        });
        try {
            View root = openProfile();
            FragmentActivity activity = (FragmentActivity) root.getContext();
            View line = ((ViewGroup) row(root, "Sports Pass").findViewById(R.id.vtn_grid_layout)).getChildAt(1);
            int before = sBackend.count("/profile/subscription/cancel-page");
            tap(line.findViewById(R.id.action_cancel));
            // Waits in real time only, up to 100 × 20 ms, for the request to be counted. The main
            // looper is not advanced during this wait.
            for (int i = 0; i < 100 && sBackend.count("/profile/subscription/cancel-page") == before; i++) Thread.sleep(20);
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().findFragmentByTag("VtnUserProfileV2Fragment")).commitNow();
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            // Exactly one request: the failure that came after the fragment was removed led to no
            // second request.
            assertEquals(before + 1, sBackend.count("/profile/subscription/cancel-page"));
        } finally {
            sBackend.on("/profile/subscription/cancel-page", real);
        }
    }
}
