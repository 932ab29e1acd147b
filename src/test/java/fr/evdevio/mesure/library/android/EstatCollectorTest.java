/*
 * Initialises Estat on the Robolectric application and creates a REPLAY tagger with serial
 * "serial-123". It sends one PLAY, then waits until sStandIn has recorded a collector GET that
 * carries that serial and event code 5.
 */
package fr.evdevio.mesure.library.android;

import static org.junit.Assert.assertTrue;

import fr.telrobex.ludo.TestHost;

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
        sStandIn = TestHost.standIn();
    }

    @Test
    public void playReachesTheCollectorWithSerialAndEvent() throws Exception {
        Estat.init(RuntimeEnvironment.getApplication());
        EstatStreamingTagger tagger = Estat.getStreaming("serial-123", "100101@Ludo", 100,
                "https://media.ludo.example/hls/100101/master.m3u8", 9, EstatStreamingTagger.StreamingType.REPLAY, null, null);

        tagger.notifyEvent(EstatStreamingTagger.StreamingEvent.PLAY);

        // On failure, the message lists every recorded request; 10000 is the limit passed to
        // idleUntil.
        assertTrue(sStandIn.getRequests().toString(), TestHost.idleUntil(10000, EstatCollectorTest::hasPlayRequest));
    }

    private static boolean hasPlayRequest() {
        for (String request : sStandIn.getRequests()) {
            // 5 is PLAY's event code, as in StreamingTagImplTest's "5/1". The trailing "&" matches
            // both values exactly, so a serial such as "serial-1234" cannot match.
            if (request.startsWith("GET https://collector.estat.example/?serial=serial-123&event=5&")) {
                return true;
            }
        }
        return false;
    }
}
