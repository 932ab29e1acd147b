package fr.telrobex.ludo.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import fr.telrobex.ludo.event.offline.ShowDownloadMessageEvent;
import fr.telrobex.ludo.event.offline.StartOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.player.PauseVideoPlayerEvent;
import fr.telrobex.ludo.event.player.SetOfflineVideoTitleEvent;
import fr.telrobex.ludo.event.player.VideoPlayListItemCompletedEvent;
import fr.telrobex.ludo.event.player.VideoPlayerPlayVideoEvent;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.ludo.ui.adapter.HeroVideosAdapter;
import fr.telrobex.ludo.ui.player.PlayerHost;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.state.StateRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendStandIn;

/**
 * Downloaded videos in My videos: deleted by a swipe, played without network, cleaned once
 * expired.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {

    private static final String FIRST = "100101@Ludo";
    private static final String SECOND = "100201@Ludo";
    private final OfflineHost host = new OfflineHost();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendStandIn.DATA);
        host.stop();
    }

    @Test
    public void swipingDownloadedRowsDeletesThemThePlayerMovesOnThenAsksForADownload() throws Exception {
        download(FIRST);
        download(SECOND);
        // Rows of the videos on the device (the list shown without network) can be swiped.
        host.setNetwork(false);
        RecyclerView list = host.openMyVideos();
        // Cleared so that played() and the event lookups see only what follows this swipe.
        host.events.clear();
        swipe(list, 0);
        // Once the first row is gone, the list has one row and the player is asked for SECOND at
        // position 0.
        assertTrue(host.idleUntil(10000, () -> !host.dir(FIRST).exists() && played(SECOND) == 0
                && list.getAdapter().getItemCount() == 1));

        host.events.clear();
        swipe(list, 0);
        // With the last row deleted there is nothing left to play: the player pauses and a
        // download message shows.
        assertTrue(host.idleUntil(10000, () -> !host.dir(SECOND).exists()
                && !host.events(ShowDownloadMessageEvent.class).isEmpty()
                && !host.events(PauseVideoPlayerEvent.class).isEmpty()));
    }

    @Test
    public void withoutNetworkMyVideosPlaysTheLocalVideosOneAfterTheOther() throws Exception {
        PlayerHost.addDecoders();
        // The test's own offline list, where a video that is not downloaded stands between the two.
        File data = Files.createTempDirectory("offline-list").toFile();
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/api/videos-offline.json"));
        // Copies the entry at index 1 as 100102, "La rivière", and puts it at index 2, just after
        // the first video. That video is never downloaded.
        lines.add(2, lines.get(1).replace("100101", "100102").replace("Le terrier", "La rivière"));
        new File(data, "api").mkdir();
        Files.write(Paths.get(data.getPath(), "api", "videos-offline.json"), lines);
        System.setProperty(BackendStandIn.DATA, data.getPath());
        // Downloaded from My videos, which is then left: the process keeps the app's managers.
        host.openMyVideos();
        download(FIRST);
        download(SECOND);
        // The condition is always false, so this idles the full 2 s and lets pending work end
        // before the activity goes.
        host.idleUntil(2000, () -> false);
        // Only the activity is destroyed. The managers and what they downloaded stay in the
        // process.
        host.activity.pause().stop().destroy();
        host.setNetwork(false);
        host.events.clear();
        RecyclerView list = host.openMyVideos();
        HeroVideosAdapter rows = (HeroVideosAdapter) list.getAdapter();
        // The undownloaded 100102 is absent: only the two stored videos are rows.
        assertEquals(2, rows.getItemCount());
        assertEquals("Le terrier", rows.getVideo(0).title);
        assertEquals("La nuit étoilée", rows.getVideo(1).title);

        assertTrue(host.idleUntil(10000, () -> played(FIRST) == 0));
        String local = ((FtvVideoOffline) host.events(VideoPlayerPlayVideoEvent.class).get(0).getVideo()).getLocalPath(host.app);
        assertEquals("http://localhost:8080/100101.at.Ludo/offline.m3u8", local);
        // A failed fetch counts as not ready yet, so the wait retries until the local server
        // answers with an HLS playlist.
        assertTrue(host.idleUntil(10000, () -> {
            try {
                return new String(OfflineHost.get(local), StandardCharsets.UTF_8).startsWith("#EXTM3U");
            } catch (Exception e) {
                return false;
            }
        }));

        // The player plays the local HLS to its end (9 s), then the manager hands it the next video
        // at its position in the list shown, and the title follows.
        assertTrue(run(30000, () -> played(SECOND) != -1));
        // Position 1 is SECOND's place in the list shown, not in the offline list, where 100102
        // stands between.
        assertEquals(1, played(SECOND));
        assertEquals(0, host.events(VideoPlayListItemCompletedEvent.class).get(0).getListPosition());
        // A video stored without its hero gives its title alone, in the first place.
        assertTrue(run(30000, () -> host.events(SetOfflineVideoTitleEvent.class).stream()
                .anyMatch(title -> "La nuit étoilée".equals(title.getHeroName()))));
        // A subscriber that throws does not fail the test: EventBus posts a
        // SubscriberExceptionEvent instead. This turns those from LudoOfflineManager into
        // failures.
        for (SubscriberExceptionEvent failure : host.events(SubscriberExceptionEvent.class)) {
            assertFalse(String.valueOf(failure.throwable), failure.causingSubscriber instanceof LudoOfflineManager);
        }
    }

    @Test
    public void dataCleanerRemovesTheSegmentsOfAnExpiredVideo() throws Exception {
        long now = System.currentTimeMillis();
        // FIRST expired 1 s ago. SECOND expires 86400000 ms = 24 h from now.
        host.seed(FIRST, StateRecorder.DownloadState.Done, 3, now - 1000);
        host.seed(SECOND, StateRecorder.DownloadState.Done, 3, now + 86400000L);
        assertEquals(FtvOffline.VideoState.Expired, host.offline.getState(FIRST));
        host.offline.getVideos();
        // The cleaner runs at most once in 15 minutes.
        host.later(15 * 60 + 1);
        assertTrue(host.idleUntil(10000, () -> !new File(host.dir(FIRST), "segments/0").exists()));
        // Only the segments are removed: the state file stays.
        assertTrue(new File(host.dir(FIRST), "state").exists());
        assertTrue(new File(host.dir(SECOND), "segments/2").exists());
    }

    /** Runs the app's clock with the real one, and the service for what the app asked it, until done. */
    private boolean run(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        return PlayerHost.run(timeoutMs, () -> {
            host.driveService();
            return done.getAsBoolean();
        });
    }

    private void download(String videoId) throws InterruptedException {
        EventBus.getDefault().post(new StartOfflineVideoDownloadEvent(videoId));
        // Waits up to 20 s for the stored video to be Valid.
        assertTrue(host.idleUntil(20000, () -> host.offline.getState(videoId) == FtvOffline.VideoState.Valid));
    }

    /** The list position at which the player was last asked to play the video, or -1. */
    private int played(String videoId) {
        // The last request wins, so a video asked for twice reports its latest position.
        int position = -1;
        for (VideoPlayerPlayVideoEvent event : host.events(VideoPlayerPlayVideoEvent.class)) {
            if (event.getVideo() != null && videoId.equals(event.getVideo().value)) {
                position = event.getVideoPosition();
            }
        }
        return position;
    }

    /** The row's swipe to the left, as ItemTouchHelper reports it to the list's callback. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper keeps its callback in a private field. Calling onSwiped directly skips
        // the gesture and its animation.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.Callback swipes = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
                // Null unless the row at that position is laid out.
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
                // A row the list does not let swipe fails here instead of being deleted by the
                // direct call.
                assertTrue(swipes.getMovementFlags(list, row) != 0);
                swipes.onSwiped(row, ItemTouchHelper.LEFT);
            }
        }
    }
}
