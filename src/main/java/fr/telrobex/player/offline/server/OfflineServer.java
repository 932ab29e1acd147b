/*
 * Serves the offline root directory over HTTP at localhost:8080 using NanoHTTPD's SimpleWebServer,
 * so downloaded files can be read through a local URL. Instances come from obtain, which wraps the
 * constructor's checked exception in a RuntimeException. start and stop check a running flag while
 * holding the instance lock, so a repeated call is logged and ignored. Failures in either method
 * are logged, not thrown.
 */
package fr.telrobex.player.offline.server;

import fr.telrobex.player.offline.config.OfflineConfig;
import fi.iki.elonen.SimpleWebServer;
import fr.telrobex.player.offline.utils.OfflinePathUtils;
import fr.telrobex.player.util.logger.Log;

import java.io.File;
import java.io.IOException;

public class OfflineServer extends SimpleWebServer {
    private static final String LOG_TAG = OfflineServer.class.getSimpleName();
    private static final String HOSTNAME = "localhost";
    private static final int PORT = 8080;

    // State
    private boolean mIsRunning = false;

    private OfflineServer(OfflineConfig pOfflineConfig) throws IOException {
        // The final true argument is SimpleWebServer's quiet option, and the served root comes
        // from OfflinePathUtils for the Disc type.
        super(HOSTNAME, PORT, new File(OfflinePathUtils.getRootPath(pOfflineConfig, OfflinePathUtils.Type.Disc)), true);
    }

    public static OfflineServer obtain(OfflineConfig pOfflineConfig){
        try {
            return new OfflineServer(pOfflineConfig);
        } catch (Exception e){
            throw new RuntimeException("Error when trying to instanciate local hls server.", e);
        }
    }

    @Override
    public void start() {
        try {
            synchronized (this){
                if(mIsRunning){
                    Log.v(LOG_TAG, "Cannot start server on " + getServerRootPath() + " because is already running.");
                    return;
                }

                Log.v(LOG_TAG, "Start server on " + getServerRootPath());
                super.start();

                // The flag is set only after super.start returns, so if starting throws, the
                // server stays marked as stopped and a later start can try again.
                mIsRunning = true;

                Log.v(LOG_TAG, "Start server is done.");
            }
        } catch (Exception e){
            Log.w(LOG_TAG, "Error when trying to start local hls server.", e);
        }
    }

    @Override
    public void stop() {
        try {
            synchronized (this){
                if(!mIsRunning){
                    Log.v(LOG_TAG, "Cannot stop server on " + getServerRootPath() + " because is not running.");
                    return;
                }

                Log.v(LOG_TAG, "Stop server.");
                super.stop();

                // The flag is cleared only after super.stop succeeds, so a failed stop leaves the
                // server marked as running.
                mIsRunning = false;

                Log.v(LOG_TAG, "Stop server is done.");
            }
        } catch (Exception e){
            Log.w(LOG_TAG, "Error when trying to stop local hls server.", e);
        }
    }

    public static String getServerRootPath(){
        return "http://" + HOSTNAME + ":" + PORT;
    }
}
