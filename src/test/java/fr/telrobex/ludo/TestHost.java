package fr.telrobex.ludo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendStandIn;

/**
 * What the app's tests share: one backend stand-in for the test process, and the main looper run
 * as a device would while the network answers.
 */
public final class TestHost {

    private static BackendStandIn sStandIn;

    private TestHost() {
    }

    /**
     * Starts the stand-in once for this process.
     */
    public static synchronized BackendStandIn standIn() throws Exception {
        if (sStandIn == null) {
            sStandIn = BackendStandIn.start();
            // It is stopped only when the JVM exits, because every later test reuses it.
            Runtime.getRuntime().addShutdownHook(new Thread(sStandIn::stop));
        }
        return sStandIn;
    }

    /**
     * Runs the main looper until done is true or the timeout ends; returns done's last answer.
     */
    public static boolean idleUntil(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // done is asked before each idle. The 50 ms sleep lets background threads, such as network
        // answers, post to the looper before the next idle.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs what was posted during the last check. done is then asked again, so a
        // timeout still reports the state after that idle.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * The texts that a person sees on the screen, in the order of the views.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, so its children are not visited.
        // Empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
