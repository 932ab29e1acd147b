/*
 * Prepares each offline test's device and app: start() starts the backend, gives the disc free
 * space and Wi-Fi, rebuilds the offline library's singletons for this application, empties storage
 * and then listens on the bus and on local broadcasts; stop() undoes this in reverse. Tests poll
 * through idleUntil, which on every round passes each queued start request to a single
 * DownloadService controller with rising start ids. What arrives is kept in two copy-on-write
 * lists, events and broadcasts, which can be read while the app adds to them; events() and
 * hasBroadcast() filter them.
 */
package fr.telrobex.ludo.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.manager.LudoNetworkManager;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.ludo.ui.activity.MainActivity;
import fr.telrobex.ludo.ui.adapter.VideoViewHolder;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.download.DownloadService;
import fr.telrobex.player.offline.server.OfflineServer;
import fr.telrobex.player.offline.state.StateRecorder;
import fr.telrobex.player.offline.utils.FileUtils;
import fr.telrobex.player.offline.utils.OfflinePathUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device the offline tests run on: a disc with room, Wi-Fi that can be cut, the app's
 * MainActivity, the one DownloadService that the app's start requests reach, and what the app
 * posts (bus events, the offline library's local broadcasts).
 */
public class OfflineHost {

    /**
     * Every bus event posted while the host is registered, of any type, added by onEvent.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Copies of each offline broadcast received.
     */
    public final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    public Application app;
    public FtvOffline offline;
    public ActivityController<MainActivity> activity;
    private ServiceController<DownloadService> mService;
    /**
     * Rises by one for each start command: 1, 2, 3 and so on.
     */
    private int mStartId;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores a copy of the intent, not the received object.
            broadcasts.add(new Intent(intent));
        }
    };

    public void start() throws Exception {
        TestHost.standIn();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's disc reports no free block: give it 2 GB free, as a device has.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // The network manager's check runs before any download state is made.
        setNetwork(true);
        // As in a new process, the offline library's singletons start again with this application.
        Object last = ReflectionHelpers.getStaticField(FtvOffline.class, "singleton");
        // The previous test's OfflineServer is stopped before its singleton is dropped; after that
        // it could no longer be reached to stop it.
        if (last != null) {
            ((OfflineServer) ReflectionHelpers.callInstanceMethod(last, "getServer")).stop();
        }
        // Both singletons are cleared before FtvOffline.with, so the new instance is built with
        // this application.
        ReflectionHelpers.setStaticField(FtvOffline.class, "singleton", null);
        ReflectionHelpers.setStaticField(StateRecorder.class, "singleton", null);
        offline = FtvOffline.with(app);
        // Calls the manager's private method by reflection so the app's library config is applied
        // to the new instance.
        ReflectionHelpers.callInstanceMethod(LudoOfflineManager.getInstance(app), "setOfflineLibConfig");
        // Each test starts with empty offline storage.
        FileUtils.deleteDirectory(offline.getStoragePath());
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        // With a data scheme set, only intents whose data uses the ftvoffline scheme match this
        // filter.
        filter.addDataScheme("ftvoffline");
        // The five library actions, such as "fr.telrobex.player.offline.ACTION_ON_PROGRESS";
        // hasBroadcast matches them by suffix.
        for (String action : new String[]{"PROGRESS", "SUCCEED", "DELETED", "CANCELED", "DONWLOAD_ERROR"}) {
            filter.addAction("fr.telrobex.player.offline.ACTION_ON_" + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(mReceiver, filter);
    }

    public void stop() {
        // Stops listening first, then closes the activity if one was opened, then stops the
        // server.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        ((OfflineServer) ReflectionHelpers.callInstanceMethod(offline, "getServer")).stop();
    }

    /** Wi-Fi on or off, as the connectivity service and the app's network manager see it. */
    public void setNetwork(boolean on) {
        // Wi-Fi is connected and available when on, disconnected when off, with subtype 0.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // No mobile network, so Wi-Fi is the only connection.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // No active network at all when off.
        shadowOf(manager).setActiveNetworkInfo(on ? wifi : null);
        // The manager re-reads the connectivity service now.
        LudoNetworkManager.getInstance(app).checkNetwork();
    }

    /** MainActivity on its My videos tab, once the list shows rows. */
    public RecyclerView openMyVideos() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) activity.get().findViewById(R.id.main_tabs)).getTabAt(1).select();
        final RecyclerView list = (RecyclerView) activity.get().findViewById(R.id.offline_list_container).findViewById(R.id.recyclerview);
        // Waits up to 20 s for an adapter and at least one row; the answer is ignored, so callers
        // assert on the list.
        idleUntil(20000, () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    public VideoViewHolder row(RecyclerView list, int position) {
        // Null when that position has no laid-out row.
        return (VideoViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the main looper, and the service for what the app asked it, until done. */
    public boolean idleUntil(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        // On each poll the service is driven before done is asked.
        return TestHost.idleUntil(timeoutMs, () -> {
            driveService();
            return done.getAsBoolean();
        });
    }

    public void driveService() {
        Intent intent;
        // Drains every start request queued since the last call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents with no component or for another service are dropped.
            if (intent.getComponent() == null || !DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // One controller for all requests, built and created on the first, as a single running
            // service would be.
            if (mService == null) {
                mService = Robolectric.buildService(DownloadService.class, intent).create();
            }
            // Each request becomes a startCommand with flags 0 and the next start id.
            mService.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    /** A video left on the disc by an earlier run: its state, and its first segments ("kept"). */
    public void seed(String videoId, StateRecorder.DownloadState state, int segments, long expireDateMs) throws Exception {
        OfflineConfig config = OfflineConfig.obtain(app);
        // Records the state with the given segment count, 3 in total and the given expiry date in
        // ms.
        StateRecorder.with(config).writeStateOnDisc(videoId, state, segments, 3, 0, -1, expireDateMs, -1);
        // Writes segment files 0 to segments-1, each holding the four bytes "kept"; for 2 that is
        // files 0 and 1.
        for (int i = 0; i < segments; i++) {
            File segment = new File(OfflinePathUtils.getSegmentFilePath(config, OfflinePathUtils.Type.Disc, videoId, i));
            segment.getParentFile().mkdirs();
            Files.write(segment.toPath(), "kept".getBytes());
        }
        // Videos are listed by the time they were first written, to the millisecond.
        Thread.sleep(2);
    }

    public File dir(String videoId) {
        // "100201@Ludo" becomes "100201.at.Ludo" under the storage path.
        return new File(offline.getStoragePath(), videoId.replace("@", ".at."));
    }

    /** Lets the delayed posts (notifications, progress ticks) of the next seconds run. */
    public void later(int seconds) {
        // Moves the main looper's clock forward and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public <T> List<T> events(Class<T> type) {
        // A new list holding only the events of that type, in the order they arrived.
        List<T> out = new CopyOnWriteArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                out.add(type.cast(event));
            }
        }
        return out;
    }

    public boolean hasBroadcast(String action, String videoId) {
        for (Intent intent : broadcasts) {
            // Matches by action suffix and exact video id; "CANCELED" matches
            // "fr.telrobex.player.offline.ACTION_ON_CANCELED".
            if (intent.getAction().endsWith(action) && videoId.equals(intent.getStringExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID"))) {
                return true;
            }
        }
        return false;
    }

    public static byte[] get(String url) throws Exception {
        // Fetches over HTTP and reads the whole body; the stream is closed on return or on
        // failure.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * With an Object parameter and EventBus's default event inheritance, every posted event
     * reaches this method.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }
}
