package fr.telrobex.ludo;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import fr.telrobex.ludo.manager.LudoAdjustManager;
import fr.telrobex.ludo.manager.LudoConfigManager;
import fr.telrobex.ludo.manager.LudoGaManager;
import fr.telrobex.ludo.manager.LudoHeroesManager;
import fr.telrobex.ludo.manager.LudoNetworkManager;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.ludo.manager.LudoXiTiManager;

import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric makes a new application for each test in one process: this one, which it finds by
 * name, lets LudoApplication start again as a new process would.
 */
public class TestLudoApplication extends LudoApplication {

    @Override
    public void onCreate() {
        // This waits before any static is cleared, so no handler from the last test can see the
        // cleared singletons or make new ones with the old application.
        awaitLastTestsHandlers();
        LeakCanaryInternals.installedRefWatcher = null;
        myContext = null;
        // Robolectric ended the last test's application with onTerminate, which took its managers
        // off the bus: new ones are made for this application, as in a new process.
        for (Class<?> manager : new Class<?>[]{LudoNetworkManager.class, LudoHeroesManager.class, LudoOfflineManager.class}) {
            // These three keep their singleton in sSingleton and the four below in sInstance. A
            // manager added to either list must use that field name, or setStaticField throws.
            ReflectionHelpers.setStaticField(manager, "sSingleton", null);
        }
        for (Class<?> manager : new Class<?>[]{LudoConfigManager.class, LudoGaManager.class, LudoXiTiManager.class, LudoAdjustManager.class}) {
            ReflectionHelpers.setStaticField(manager, "sInstance", null);
        }
        // The new managers start online, whatever network state the last test left behind.
        ReflectionHelpers.setStaticField(LudoNetworkManager.class, "sIsNetworkAvailable", true);
        // and a new bus: the last one's main-thread poster may wait for a message Robolectric dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Runs last, once every static above has been reset.
        super.onCreate();
    }

    /**
     * The bus runs its ASYNC handlers on one pool for the whole process. A handler that the last
     * test left running would meet the singletons that this test starts again, here and in
     * OfflineHost: it would make this test's manager or FtvOffline with the last test's
     * application, or post its results on this test's bus. So this application starts once that
     * pool has been idle for a while.
     */
    private static void awaitLastTestsHandlers() {
        ThreadPoolExecutor handlers = ReflectionHelpers.getStaticField(EventBusBuilder.class, "DEFAULT_EXECUTOR_SERVICE");
        long end = System.currentTimeMillis() + 60000;
        // -1 never equals a completed count, so the loop sleeps at least once. The pool counts as
        // idle only when no task is active and the completed count stayed the same across a 100 ms
        // wait. A handler that starts and ends between two reads changes the count, so the wait
        // goes on.
        long completed = -1;
        try {
            while (handlers.getActiveCount() > 0 || handlers.getCompletedTaskCount() != completed) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("The last test's bus handlers still run after 60 s");
                }
                completed = handlers.getCompletedTaskCount();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // onCreate can't throw checked exceptions, so the interrupt is wrapped.
            throw new IllegalStateException(e);
        }
    }
}
