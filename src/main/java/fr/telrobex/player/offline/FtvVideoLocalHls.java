/*
 * Wraps a stored offline video as a FtvVideoOffline holding its title, id and expiry date, and
 * hands every lookup and server action to the FtvOffline singleton for the given context.
 * onPrepare starts the shared offline server and onFinish stops it, so calls should come in pairs.
 */
package fr.telrobex.player.offline;

import android.content.Context;

import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.model.OfflineData;
import fr.telrobex.player.webservice.model.gio.Content;

import java.util.Date;

public class FtvVideoLocalHls extends FtvVideoOffline {

    private static final String LOG_TAG = "FtvVideoLocalHls";

    /**
     * Null when FtvOffline found no offline data for this video.
     */
    private final Date mExpireDate;

    private FtvVideoLocalHls(String videoId, String title, Date expireDate) {
        super(title, videoId);
        this.mExpireDate = expireDate;
    }

    //---------------------------- Inner methods ----------------------------

    public static FtvVideoOffline createFromVideoId(String videoId, String title, Date expireDate){
        return new FtvVideoLocalHls(videoId, title, expireDate);
    }

    //---------------------------- Override methods ----------------------------

    @Override
    public Date getExpireDate() {
        return mExpireDate;
    }

    @Override
    public String getLocalPath(Context context) {
        // Runs the data cleaner before building the server-side path from the inherited value.
        return FtvOffline.with(context).getVideoLocalPath(value);
    }

    @Override
    public Content getInfos(Context context) {
        OfflineData data = FtvOffline.with(context).getOfflineData(value);
        // Null when the content file is missing, unreadable or fails to parse.
        return data != null ? data.getContent() : null;
    }

    @Override
    public void onPrepare(Context context) {
        FtvOffline.with(context).getServer().start();
    }

    @Override
    public void onFinish(Context context) {
        // Stops the server that every instance shares, not one per video.
        FtvOffline.with(context).getServer().stop();
    }
}
