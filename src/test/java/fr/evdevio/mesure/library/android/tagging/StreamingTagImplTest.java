/*
 * Checks the tagger's session rules by reading the requests the library logs when they are
 * enqueued. Each request becomes an "event/seq" string, for example "5/1". A session has to start
 * with PLAY, and a repeated PLAY is refused. Within the one-second throttle window, only the
 * latest event is kept and it is sent later. For time-shifted live, the first PAUSE is sent at
 * once as STOP (12) and starts a new session.
 */
package fr.evdevio.mesure.library.android.tagging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import fr.evdevio.mesure.library.android.Estat;
import fr.evdevio.mesure.library.android.EstatStreamingTagger;
import fr.evdevio.mesure.library.android.EstatStreamingTagger.StreamingEvent;
import fr.evdevio.mesure.library.android.EstatStreamingTagger.StreamingType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Requests handed to the library are seen in its log ("Enqueue request URL"), as "event code/sequence".
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTagImplTest {

    @Before
    public void setUp() {
        Estat.init(RuntimeEnvironment.getApplication());
        // Logging has to be on: enqueued() reads the requests from the "Estat" tag, so with
        // logging off every list would be empty.
        Estat.setLog(true);
    }

    private static EstatStreamingTagger tagger(StreamingType type) {
        // Only the type changes between tests; the serial "SERIAL" is checked again in enqueued().
        return Estat.getStreaming("SERIAL", "Episode 1", 80, "https://video.example/1.m3u8", 600, type, null, null);
    }

    private static List<String> enqueued() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Estat")) {
            if (item.msg.startsWith("Enqueue request ")) {
                Uri uri = Uri.parse(item.msg.substring("Enqueue request ".length()));
                // Every logged request must carry the tagger's serial; a mismatch fails the test
                // inside this helper.
                assertEquals("SERIAL", uri.getQueryParameter("serial"));
                // For example, "...event=7&seq=2..." becomes "7/2".
                sent.add(uri.getQueryParameter("event") + "/" + uri.getQueryParameter("seq"));
            }
        }
        return sent;
    }

    private static void waitThrottleWindow() {
        // Advances the main looper by one second so the deferred send runs; nothing else in these
        // tests lets time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void playStartsAtSequenceOneAndThrottleKeepsLatestDeferred() {
        EstatStreamingTagger tagger = tagger(StreamingType.REPLAY);

        tagger.notifyEvent(StreamingEvent.PAUSE);  // refused: a session starts with PLAY
        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.PLAY);   // refused: PLAY may not follow PLAY
        assertEquals(List.of("5/1"), enqueued());

        // inside the one-second window: each one replaces the deferred one
        tagger.notifyEvent(StreamingEvent.PAUSE);
        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.PAUSE);
        // Still only PLAY: the three events are waiting in the deferred slot and none has been
        // enqueued yet.
        assertEquals(List.of("5/1"), enqueued());
        waitThrottleWindow();
        // Only the last PAUSE (7) is sent, as sequence 2; the PAUSE and PLAY before it were
        // replaced, so they used no sequence number.
        assertEquals(List.of("5/1", "7/2"), enqueued());
    }

    @Test
    public void timeShiftedLiveTurnsOnlyFirstPauseIntoStop() {
        EstatStreamingTagger tagger = tagger(StreamingType.LIVE_TIME_SHIFTING);

        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.PAUSE);  // becomes STOP, sent at once, new session
        tagger.notifyEvent(StreamingEvent.PLAY);
        tagger.notifyEvent(StreamingEvent.PAUSE);  // stays PAUSE, deferred by the throttle
        waitThrottleWindow();

        // STOP is sequence 2 of the first session. The next PLAY starts again at 1, and the
        // deferred second PAUSE follows as 7/2.
        assertEquals(List.of("5/1", "12/2", "5/1", "7/2"), enqueued());
    }
}
