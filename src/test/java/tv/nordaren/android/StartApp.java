package tv.nordaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.StubBackend;

/**
 * The app's start (not a test): starts the stub backend, launches the manifest's launcher activity
 * (SplashActivity) the way Android would, with Robolectric as the host, lets the app run its own
 * flow (config, routing, prefetch) and follows each activity it starts, printing its name and
 * writing a PNG of each screen under target/screens/. A deep link: -Dstart.url=http://...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The screen's own size is the drawn one, so drawing lays out nothing anew (a new layout rebinds the
// cards, and their images load again).
@Config(qualifiers = "w540dp-h960dp")
public class StartApp {

    private static final int WIDTH = 540;
    private static final int HEIGHT = 960;
    /** How long a screen may take (its background calls) before it is drawn or left. */
    private static final long SCREEN_WAIT_MS = 20000;
    private static final int MAX_SCREENS = 6;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubBackend.start();
        // A device has a video decoder; Robolectric has none, so the players get the tests' pass-through one.
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        // Android grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String url = System.getProperty("start.url");
        if (url != null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
            System.out.println("[start] screen " + screen + ": " + activity.getClass().getSimpleName());
            Intent next = waitForNextActivity(activity);
            snapshot(activity, String.format("%02d-%s", screen, activity.getClass().getSimpleName()));
            if (next == null) {
                System.out.println("[start] " + activity.getClass().getSimpleName() + " started no other screen");
                break;
            }
            System.out.println("[start] " + activity.getClass().getSimpleName() + " starts " + next.getComponent());
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
    }

    /** Idles the main looper while the app's background calls answer; the next screen's intent, or null. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SCREEN_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                // Robolectric gives the latest start first: the screens started before it lie beneath (a deep
                // link places the home action screen under its page), so the one on top is followed.
                Intent beneath;
                while ((beneath = shadowOf(activity).getNextStartedActivity()) != null
                        || (beneath = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    System.out.println("[start] beneath it: " + beneath.getComponent());
                }
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lays the activity's screen out at the screen's size (540 x 960 px), as it is drawn (tests check sizes on it). */
    public static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView(), WIDTH, HEIGHT);
    }

    /** Lays the window's decor view out at the given size in px. */
    public static void layOut(View decor, int width, int height) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    /** Draws the activity at the screen's size to target/screens/NAME.png (tries that tap call it too). */
    public static void snapshot(Activity activity, String name) throws IOException {
        layOut(activity);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + file.getPath());
    }
}
