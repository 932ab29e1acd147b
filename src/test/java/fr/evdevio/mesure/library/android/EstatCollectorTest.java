package fr.evdevio.mesure.library.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendStandIn;

/**
 * A streaming tagger's PLAY reaches the measurement collector, through stubs/hosts, on the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EstatCollectorTest {

    private static BackendStandIn sStandIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        sStandIn = BackendStandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        sStandIn.stop();
    }

    @Test
    public void playReachesTheCollectorWithSerialAndEvent() throws Exception {
        Estat.init(RuntimeEnvironment.getApplication());
        EstatStreamingTagger tagger = Estat.getStreaming("serial-123", "100101@Ludo", 100,
                "https://media.ludo.example/hls/100101/master.m3u8", 9, EstatStreamingTagger.StreamingType.REPLAY, null, null);

        tagger.notifyEvent(EstatStreamingTagger.StreamingEvent.PLAY);

        long deadline = System.currentTimeMillis() + 10000;
        while (!hasPlayRequest() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(sStandIn.getRequests().toString(), hasPlayRequest());
    }

    private static boolean hasPlayRequest() {
        for (String request : sStandIn.getRequests()) {
            if (request.startsWith("GET https://collector.estat.example/?serial=serial-123&event=5&")) {
                return true;
            }
        }
        return false;
    }
}
