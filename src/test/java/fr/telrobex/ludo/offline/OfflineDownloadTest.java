/*
 * Each test gets a fresh OfflineHost, started in setUp and stopped in tearDown, and starts a
 * download either by tapping My videos or by posting bus events. host.idleUntil runs the main
 * looper and hands each start request to DownloadService, so waits on download state must go
 * through it and not through TestHost directly. The stored files are compared byte for byte with
 * the media in stubs/server/data/media, and the OfflineServer URLs, broadcasts, bus events and
 * notifications are checked as well. Two tests fill the serial download thread with a latch so
 * that their download stays Pending until released.
 */
package fr.telrobex.ludo.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.offline.CancelOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.offline.StartOfflineVideoDownloadEvent;
import fr.telrobex.ludo.event.playlist.UpdateVideoItemEvent;
import fr.telrobex.ludo.ui.adapter.HeroVideosAdapter;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.download.DownloadNotificationManager;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.executor.FtvOfflineExecutor;
import fr.telrobex.player.offline.state.StateRecorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendStandIn;

/**
 * Downloads from My videos against the backend stand-in, through the app's events, FtvOffline,
 * DownloadService and DownloadTask.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    /**
     * On disc the id becomes "100101.at.Ludo" (see OfflineHost.dir and the local URLs below).
     */
    private static final String ID = "100101@Ludo";
    private final OfflineHost host = new OfflineHost();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() {
        // Only the relative-URI test sets this property; clearing it keeps its temp data from
        // reaching the next test.
        System.clearProperty(BackendStandIn.DATA);
        host.stop();
    }

    @Test
    public void tappingAVideoToDownloadStoresItAndOfflineServerServesIt() throws Exception {
        RecyclerView list = host.openMyVideos();
        assertEquals(1, ((HeroVideosAdapter) list.getAdapter()).getVideo(0).getState());
        host.row(list, 0).getContainer().performClick();

        // Valid only after the whole download has finished and been recorded.
        assertTrue(host.idleUntil(20000, () -> host.offline.getState(ID) == FtvOffline.VideoState.Valid));
        File dir = host.dir(ID);
        // Segments 0, 1 and 2 must equal high-0.ts, high-1.ts and high-2.ts.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/high-" + i + ".ts")),
                    Files.readAllBytes(new File(dir, "segments/" + i).toPath()));
        }
        assertTrue(new File(dir, "image").length() > 0);
        assertEquals("Le terrier", host.offline.getOfflineData(ID).getContent().getTitle());

        // The player's local URL, served by OfflineServer once the video is prepared.
        FtvVideoOffline video = host.offline.getVideo(ID);
        String local = video.getLocalPath(host.app);
        // The id's "@" becomes ".at." in the path served on port 8080.
        assertEquals("http://localhost:8080/100101.at.Ludo/offline.m3u8", local);
        // onPrepare comes before the fetches below and onFinish after them.
        video.onPrepare(host.app);
        String master = new String(OfflineHost.get(local), StandardCharsets.UTF_8);
        // The master playlist must carry the 400000 bandwidth and point at the local variant
        // playlist.
        assertTrue(master, master.contains("BANDWIDTH=400000") && master.contains("http://localhost:8080/100101.at.Ludo/playlist"));
        String variant = new String(OfflineHost.get("http://localhost:8080/100101.at.Ludo/playlist"), StandardCharsets.UTF_8);
        assertTrue(variant, variant.contains("http://localhost:8080/100101.at.Ludo/segments/2") && variant.contains("#EXT-X-ENDLIST"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/high-2.ts")),
                OfflineHost.get("http://localhost:8080/100101.at.Ludo/segments/2"));
        video.onFinish(host.app);

        // Progress reached the row and the notification; the list shows the video as downloaded.
        assertTrue(host.hasBroadcast("PROGRESS", ID));
        // UpdateVideoItemEvent reaches the host through its bus subscriber; the row must also show
        // state 0.
        assertTrue(host.idleUntil(10000, () -> !host.events(UpdateVideoItemEvent.class).isEmpty()
                && ((HeroVideosAdapter) list.getAdapter()).getVideo(0).getState() == 0));
        // Advances the main looper's clock by one second so that delayed notification posts run.
        host.later(1);
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(DownloadNotificationManager.buildNotifId(ID)));
    }

    @Test
    public void downloadAllResumesTheFailedVideoAndDeletesTheExpiredAndUnlistedOnes() throws Exception {
        host.openMyVideos();
        long now = System.currentTimeMillis();
        // 86,400,000 ms is 24 h: this id failed after 2 of 3 segments and expires tomorrow; 100201
        // is done but expired one second ago; 999999 is done and unexpired.
        host.seed(ID, StateRecorder.DownloadState.Failed, 2, now + 86400000L);
        host.seed("100201@Ludo", StateRecorder.DownloadState.Done, 3, now - 1000);
        host.seed("999999@Ludo", StateRecorder.DownloadState.Done, 3, now + 86400000L);
        host.activity.get().findViewById(R.id.download_all_button).performClick();

        // All three must hold together: the failed one completed and both others deleted.
        assertTrue(host.idleUntil(20000, () -> host.offline.getState(ID) == FtvOffline.VideoState.Valid
                && !host.dir("100201@Ludo").exists() && !host.dir("999999@Ludo").exists()));
        // The failed download went on from its third segment: the first two are the ones kept.
        assertEquals("kept", new String(Files.readAllBytes(new File(host.dir(ID), "segments/1").toPath())));
        // Segment 2 was fetched again and matches the served media.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/high-2.ts")),
                Files.readAllBytes(new File(host.dir(ID), "segments/2").toPath()));
    }

    @Test
    public void aQueuedDownloadIsCancelled() throws Exception {
        // Held before the request, so its task waits behind the latch.
        CountDownLatch hold = holdDownloads();
        EventBus.getDefault().post(new StartOfflineVideoDownloadEvent(ID));
        // Pending because the serial thread is still blocked.
        assertTrue(host.idleUntil(10000, () -> host.offline.getState(ID) == FtvOffline.VideoState.Pending));
        EventBus.getDefault().post(new CancelOfflineVideoDownloadEvent(ID));
        // The cancel is broadcast while the download is still queued.
        assertTrue(host.idleUntil(10000, () -> host.hasBroadcast("CANCELED", ID)));
        hold.countDown();
        // Two seconds with a condition that is never true, so the released thread has time to pick
        // up anything left in the queue.
        host.idleUntil(2000, () -> false);
        assertFalse(host.dir(ID).exists());
        // No state is left for the cancelled id.
        assertEquals(FtvOffline.VideoState.None, host.offline.getState(ID));
    }

    @Test
    public void askingAgainForAVideoBeingDownloadedLeavesTheFirstDownloadGoing() throws Exception {
        CountDownLatch hold = holdDownloads();
        EventBus.getDefault().post(new StartOfflineVideoDownloadEvent(ID));
        assertTrue(host.idleUntil(10000, () -> host.offline.getState(ID) == FtvOffline.VideoState.Pending));
        // A second request for the same id while the first is queued.
        EventBus.getDefault().post(new StartOfflineVideoDownloadEvent(ID));
        // -1 is the default when an intent has no error code, so only a real
        // DownloadInProgressError matches.
        assertTrue(host.idleUntil(10000, () -> host.broadcasts.stream().anyMatch(intent -> intent.getIntExtra(
                "fr.telrobex.player.offline.EXTRA_ERROR_CODE", -1) == FtvOfflineError.DownloadInProgressError.code)));
        hold.countDown();
        // After release, the first download still finishes.
        assertTrue(host.idleUntil(20000, () -> host.offline.getState(ID) == FtvOffline.VideoState.Valid));
    }

    @Test
    public void aVideoWhosePlaylistsUseRelativeUrisAndBandwidthLastIsDownloaded() throws Exception {
        // The test's own playlists: BANDWIDTH last on its line, URIs relative to their playlist.
        File data = Files.createTempDirectory("relative-hls").toFile();
        new File(data, "media").mkdir();
        // BANDWIDTH is the last attribute on its line, and the variant URI is relative to the
        // master's directory.
        Files.write(Paths.get(data.getPath(), "media", "master.m3u8"), ("#EXTM3U\n#EXT-X-VERSION:3\n"
                + "#EXT-X-STREAM-INF:RESOLUTION=128x64,CODECS=\"avc1.42c00a\",BANDWIDTH=400000\n../high.m3u8\n").getBytes(StandardCharsets.UTF_8));
        // Segment URIs are relative, and a blank line sits between the first and second segments.
        Files.write(Paths.get(data.getPath(), "media", "high.m3u8"), ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:3.0,\nhigh-0.ts\n\n#EXTINF:3.0,\nhigh-1.ts\n#EXTINF:3.0,\nhigh-2.ts\n"
                + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty(BackendStandIn.DATA, data.getPath());
        EventBus.getDefault().post(new StartOfflineVideoDownloadEvent(ID));

        // Ends early on an error broadcast; the assertion below then shows the state.
        host.idleUntil(20000, () -> host.offline.getState(ID) == FtvOffline.VideoState.Valid || host.hasBroadcast("DONWLOAD_ERROR", ID));
        assertEquals(FtvOffline.VideoState.Valid, host.offline.getState(ID));
        for (int i = 0; i < 3; i++) {
            // The stored segments must still equal the media files byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/high-" + i + ".ts")),
                    Files.readAllBytes(new File(host.dir(ID), "segments/" + i).toPath()));
        }
    }

    /** Keeps the serial download thread busy, so a download waits in the queue until released. */
    private static CountDownLatch holdDownloads() {
        // One count, released by the caller's countDown().
        CountDownLatch hold = new CountDownLatch(1);
        // The task blocks on the latch, and every download given to this executor afterwards waits
        // behind it.
        FtvOfflineExecutor.DOWNLOAD_SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it.
                Thread.currentThread().interrupt();
            }
        });
        // The caller must count down, or the serial thread stays blocked.
        return hold;
    }
}
