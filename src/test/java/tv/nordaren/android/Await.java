package tv.nordaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.jalnelin.lib.volley.VtnVolley;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The tests' wait: runs the main looper 50 ms of its clock a step until the condition holds; fails after 30 s. */
public final class Await {

    private Await() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A rule: the test ends once the requests it sent through the app's queue are answered (their answers run on
     * the main looper). An answer landing later would run in the next test, in its setup, where Context calls throw.
     */
    public static TestRule answered() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Set<Request<?>> earlier = open();
                base.evaluate();
                await(() -> {
                    Set<Request<?>> open = open();
                    open.removeAll(earlier);
                    return open.isEmpty();
                });
            }
        };
    }

    /** The requests the app's queue holds: sent and not yet answered. */
    private static Set<Request<?>> open() {
        Set<Request<?>> open = Collections.newSetFromMap(new IdentityHashMap<>());
        VtnVolley volley = VtnVolley.getCachedInstance();
        if (volley != null) {
            volley.getRequestQueue().cancelAll(request -> {
                open.add(request);
                return false; // collects; cancels none
            });
        }
        return open;
    }
}
