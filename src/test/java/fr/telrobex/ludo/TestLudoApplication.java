package fr.telrobex.ludo;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * Robolectric makes a new application for each test in one process: this one, which it finds by
 * name, lets LudoApplication start again as a new process would.
 */
public class TestLudoApplication extends LudoApplication {

    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        myContext = null;
        super.onCreate();
    }
}
