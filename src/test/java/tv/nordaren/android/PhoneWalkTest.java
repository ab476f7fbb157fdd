package tv.nordaren.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest;
import com.jalnelin.theme.app.venus.model.splash.BaseSplashActivityImplTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/**
 * The walk from the launcher on a phone of 360 x 740 dp (mdpi: 360 x 740 px): each way in from Home is followed by
 * a finger's tap through the window at the control's centre, and each control the walk uses must be shown, have a
 * size, lie wholly on the screen and not under the header or footer bars, and answer the tap. Each screen is drawn to
 * target/screens/walk-NN-SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    private static final int W = 360;
    private static final int H = 740;
    /** The bars of the app's shell that content must not lie under. */
    private static final int[] BARS = {R.id.vtn_container_header, R.id.vtn_container_top_menu, R.id.vtn_container_footer};

    private final List<String> faults = new ArrayList<>();
    private int shots;

    @Rule
    public final TestRule requestsAnswered = Await.answered();

    @Test
    public void eachWayInFromTheLauncherIsWholeOnTheScreenAndAnswersATouch() throws Exception {
        StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        BaseSplashActivityImplTest.awaitSegment(splash);
        HomeActivity home = (HomeActivity) follow(splash, HomeActivity.class);
        await("Home: its widgets never came", () -> home.getWidgets() != null && home.getWidgets().length() >= 5);
        shot(home, "Home");

        // A top-menu tab, a footer tab, a card (its Play, its Download dialog) and the search button open their screens.
        tap(home, "Home", text(home, R.id.vtn_container_top_menu, "Collections"));
        shot(page(follow(home, CompositeListActivity.class)), "Collections");
        tap(home, "Home", text(home, R.id.vtn_container_footer, "Browse"));
        shot(page(follow(home, ListActivity.class)), "Browse");
        View card = text(home, R.id.vtn_container_content, "Northern Lights");
        while (card.getId() != R.id.hld_frame_view) card = (View) card.getParent();
        tap(home, "Home", card);
        Activity detail = follow(home, VideoPageActivity.class);
        await("VideoPage: no btn_play", () -> detail.findViewById(R.id.btn_play) != null && detail.findViewById(R.id.btn_play).isShown());
        shot(detail, "VideoPage");
        tap(detail, "VideoPage", detail.findViewById(R.id.btn_play));
        shot(follow(detail, VideoPlayerActivity.class), "VideoPlayer");
        // Download asks first (here the stub device has no room: "Low memory"); its CANCEL closes the dialog.
        tap(detail, "VideoPage", detail.findViewById(R.id.btn_download));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        await("VideoPage: the tapped btn_download opened no dialog",
                () -> dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow());
        shot(dialog.getWindow(), "DownloadDialog");
        tap(dialog.getWindow(), "DownloadDialog", dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        await("DownloadDialog: the tapped CANCEL did not close it", () -> !dialog.isShowing());
        tap(home, "Home", home.findViewById(R.id.hld_search));
        AbsCompositeListActivity search = (AbsCompositeListActivity) page(follow(home, SearchActivity.class));
        shot(search, "Search");
        TextView box = search.findViewById(R.id.vtn_search_box);
        tap(search, "Search", box);
        await("Search: the tapped vtn_search_box took no focus", box::hasFocus);
        box.setText("winter");
        tap(search, "Search", search.findViewById(R.id.vtn_search_btn));
        await("Search: the tapped vtn_search_btn found nothing", () -> search.getWidgets() != null && search.getWidgets().length() > 0);

        // The header's menu button opens the side drawer; its log-in link opens the sign-in form, which signs in.
        tap(home, "Home", home.findViewById(R.id.vtn_nav_btn));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn (a device draws them; Robolectric does not, so the wait does).
        await("Home: the tapped vtn_nav_btn opened no drawer", () -> draw(home.getWindow()) != null && drawer.isDrawerOpen(GravityCompat.START));
        shot(home, "Drawer");
        View login = text(home, R.id.nav_view, "Log in");
        while (login.getId() != R.id.vtn_nav_links_hld) login = (View) login.getParent();
        tap(home, "Drawer", login);
        Activity auth = follow(home, AuthActivity.class);
        // The LOGIN page's form is layout 3 (the code shows layout 2 beneath it too).
        await("SignIn: no layout_login_l3", () -> auth.findViewById(R.id.layout_login_l3) != null && auth.findViewById(R.id.layout_login_l3).isShown());
        View form = auth.findViewById(R.id.layout_login_l3);
        shot(auth, "SignIn");
        String[] typed = {"viewer@example.com", "secret123"};
        int[] inputs = {R.id.input_username, R.id.input_password};
        for (int i = 0; i < inputs.length; i++) {
            TextView input = form.findViewById(inputs[i]);
            tap(auth, "SignIn", input);
            await("SignIn: the tapped " + name(input) + " took no focus", input::hasFocus);
            input.setText(typed[i]);
        }
        tap(auth, "SignIn", form.findViewById(R.id.btn_login));
        await("SignIn: the tapped btn_login did not sign in", auth::isFinishing);
        assertTrue("Faults at 360 x 740:\n" + String.join("\n", faults), faults.isEmpty());
    }

    /** The page, once its data has come and its content shows. */
    private Activity page(Activity page) {
        await(page.getClass().getSimpleName() + ": its page never showed", () -> ((AbsCompositeListActivity) page).getPageData() != null
                && page.findViewById(R.id.vtn_container_content) != null && page.findViewById(R.id.vtn_container_content).isShown());
        return page;
    }

    /** The screen the activity starts next (it must be of class CLS), created and resumed. */
    private Activity follow(Activity from, Class<? extends Activity> cls) throws Exception {
        Intent[] next = new Intent[1];
        await(from.getClass().getSimpleName() + " started no " + cls.getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        if (!cls.getName().equals(next[0].getComponent().getClassName())) stop(from.getClass().getSimpleName() + " started " + next[0].getComponent());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Waits as the other tests do; if the outcome never comes, the walk stops there with the faults seen. */
    private void await(String outcomeMissing, BooleanSupplier done) {
        try {
            Await.await(done);
        } catch (AssertionError e) {
            stop(outcomeMissing);
        }
    }

    private void stop(String fault) {
        faults.add(fault);
        fail("Faults at 360 x 740:\n" + String.join("\n", faults));
    }

    /** The shown text view with this text inside the container, once the app has filled it. */
    private View text(Activity activity, int container, String text) {
        View[] found = new View[1];
        await(activity.getClass().getSimpleName() + ": no shown \"" + text + "\"",
                () -> (found[0] = AbsCompositeListActivityTest.find(activity.findViewById(container), text)) != null);
        return found[0];
    }

    private void tap(Activity activity, String screen, View view) {
        tap(activity.getWindow(), screen, view);
    }

    /** Checks the control (see {@link #check}) and taps its centre through the window, as a finger does. */
    private void tap(Window window, String screen, View view) {
        Rect rect = check(window, screen, view);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, rect.exactCenterX(), rect.exactCenterY(), 0);
            window.getDecorView().dispatchTouchEvent(event);
        }
    }

    /**
     * Lays the screen out at 360 x 740 px and checks that the control is shown, has a size, lies wholly on the
     * screen, uncut by its parents, and not under a shown bar of the shell (unless it is in it); its rect.
     */
    private Rect check(Window window, String screen, View view) {
        if (view == null) stop(screen + ": a control the walk uses is missing");
        StartApp.layOut(window.getDecorView(), W, H);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        String what = screen + ": " + name(view) + " " + rect.toShortString();
        expect(what + " is not shown", view.isShown());
        expect(what + " is 0 px", rect.width() > 0 && rect.height() > 0);
        expect(what + " is off the 360 x 740 screen", rect.left >= 0 && rect.top >= 0 && rect.right <= W && rect.bottom <= H);
        Rect seen = new Rect();
        expect(what + " is cut to " + seen.toShortString(), view.getGlobalVisibleRect(seen) && seen.equals(rect));
        for (int id : bars(window)) {
            View bar = window.findViewById(id);
            Rect barRect = new Rect();
            if (bar == null || !bar.isShown() || isIn(view, bar) || !bar.getGlobalVisibleRect(barRect)) continue;
            expect(what + " is under " + name(bar) + " " + barRect.toShortString(), !Rect.intersects(rect, barRect));
        }
        return rect;
    }

    /** Notes the fault unless the condition holds (the walk goes on: it reports all it sees). */
    private void expect(String fault, boolean holds) {
        if (!holds) faults.add(fault);
    }

    private static boolean isIn(View view, View group) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) if (v == group) return true;
        return false;
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }

    /** The shell's bars that lie over the screen's content (none while the drawer covers them). */
    private static int[] bars(Window window) {
        DrawerLayout drawer = window.findViewById(R.id.drawer_layout);
        return drawer != null && drawer.isDrawerOpen(GravityCompat.START) ? new int[0] : BARS;
    }

    /** The screen laid out and drawn at 360 x 740 px. */
    private static Bitmap draw(Window window) {
        StartApp.layOut(window.getDecorView(), W, H);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        window.getDecorView().draw(new Canvas(bitmap));
        return bitmap;
    }

    private void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow(), name);
    }

    /** Draws the window at 360 x 740 px to target/screens/walk-NN-NAME.png; its shell's bars are checked too. */
    private void shot(Window window, String name) throws Exception {
        Bitmap bitmap = draw(window);
        for (int id : bars(window)) {
            View bar = window.findViewById(id);
            if (bar == null || !bar.isShown() || ((ViewGroup) bar).getChildCount() == 0) continue;
            Rect rect = check(window, name, bar);
            expect(name + ": " + name(bar) + " " + rect.toShortString() + " is not at the screen's bottom",
                    id != R.id.vtn_container_footer || rect.bottom == H);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("walk-%02d-%s.png", ++shots, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
