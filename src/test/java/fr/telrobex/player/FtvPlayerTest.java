/*
 * Checks two pieces of the player library under Robolectric: an FtvPlayer built in a plain
 * Activity inflates its surface view, subtitle layout and a non-empty widget frame, and a
 * UrlValidTestTask given a URL that cannot resolve calls onError exactly once, on the main thread.
 * The first test fills FtvPlayerConfiguration before building the player; the second records the
 * calling thread and idles the main looper before checking.
 */
package fr.telrobex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.UrlValidTestTask;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtvPlayerTest {

    @Test
    public void inflatesItsLayoutAndWidgets() {
        // The configuration is initialised and filled before the FtvPlayer is constructed.
        FtvPlayerConfiguration configuration = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        configuration.setEstatSerialVod("SERIAL");
        configuration.setEstatSerialLive("SERIAL");
        configuration.setOasSitePageRootMobile("mobile");
        configuration.setOasSitePageRootTablet("tablet");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FtvPlayer player = new FtvPlayer(activity);
        activity.setContentView(player);

        assertNotNull(player.findViewById(R.id.ftv_player_surface_view));
        assertNotNull(player.findViewById(R.id.ftv_player_subtitle_layout));
        ViewGroup widgets = player.findViewById(R.id.ftv_player_widgets_frame_layout);
        // At least one widget must have been added to the frame.
        assertTrue(widgets.getChildCount() > 0);
    }

    @Test
    public void anUnreachableUrlIsReportedOnceOnTheMainThread() throws Exception {
        // A thread-safe list, since onError may be called from a thread other than the one
        // asserting.
        List<Thread> errors = new CopyOnWriteArrayList<>();
        UrlValidTestTask task = new UrlValidTestTask() {
            @Override
            public void onValid() {
            }

            @Override
            public void onError() {
                errors.add(Thread.currentThread());
            }
        };

        // Hosts under the reserved .invalid domain never resolve, so the check must fail.
        task.test("http://unreachable.invalid/video.m3u8");
        // Blocks for at most 20 seconds until the task's work is done.
        task.get(20, TimeUnit.SECONDS);
        // Runs anything the task posted to the main looper, so a callback delivered there is
        // recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // A single-element list equal to the main thread proves onError ran once and only on the
        // main thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), errors);
    }
}
