/*
 * Listens for local broadcasts about offline video events that use the ftvoffline data scheme,
 * such as pending, started, progress, success, deletion, cancellation and errors. It passes each
 * one to a subclass hook along with the video id taken from the intent. An optional video id
 * filter, set by register(String), limits delivery to one video, and a null or empty filter lets
 * every event through. fireCurrentState replays the recorded state of each listed video through
 * the same hook as READ_STATE intents built from StateRecorder data. The typed getters read extras
 * back out of either kind of intent and fall back to defaults when an extra is absent.
 */
package fr.telrobex.player.offline.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import fr.telrobex.player.core.broadcast.FlagedLocalBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.exception.FtvOfflineException;
import fr.telrobex.player.offline.state.StateRecorder;
import fr.telrobex.player.util.logger.Log;

public abstract class FtvOfflineReceiver extends FlagedLocalBroadcastReceiver {
    private static final String LOG_TAG = FtvOfflineReceiver.class.getSimpleName();
    private final OfflineConfig mOfflineConfig;
    private final StateRecorder mStateRecorder;

    /**
     * Null or empty means no filtering. Only register(String) sets this field, so a later call to
     * register() keeps the previous filter.
     */
    private String mVideoIdFilter;

    public FtvOfflineReceiver(Context pContext){
        super(pContext);

        mOfflineConfig = OfflineConfig.obtain(pContext);
        mStateRecorder = StateRecorder.with(mOfflineConfig);
    }

    public void register(String pVideoIdFilter) {
        mVideoIdFilter = pVideoIdFilter;

        register();
    }

    public void register(){
        IntentFilter intentFilter = new IntentFilter();
        // Because a data scheme is added, the filter only matches intents whose data URI uses this
        // scheme, and an intent carrying only an action is not delivered.
        intentFilter.addDataScheme("ftvoffline");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_PENDING");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_STARTED");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_PAUSED");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_RESUMED");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_PROGRESS");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_SUCCEED");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_DELETED");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_CANCELED");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_DONWLOAD_ERROR");
        intentFilter.addAction("fr.telrobex.player.offline.ACTION_ON_DELETE_ERROR");

        super.register(intentFilter);
    }

    public void fireCurrentState(){
        fireVideosCurrentState();
    }

    /**
     * Subclass hook that receives both real broadcasts and the state intents replayed by
     * fireCurrentState. pVideoId is the EXTRA_VIDEO_ID value read from the intent.
     */
    public abstract void onReceive(Context pContext, Intent pIntent, String pVideoId);

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any exception, including one thrown by the subclass hook, is caught and logged so that
        // it never escapes the broadcast callback.
        try {
            Log.v(LOG_TAG, "Download broadcast receiver: " + intent.getDataString() + " - " + intent.getAction() + " (videoIdFilter is: " + mVideoIdFilter + ")");

            String videoId = intent.getStringExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID");

            // Manage video id filter
            if(TextUtils.isEmpty(mVideoIdFilter) || videoId.equals(mVideoIdFilter)){
                onReceive(context, intent, videoId);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when receiving intent.", e);
        }
    }

    /**
     * Returns null when the intent is null or has no exception extra. The cast expects the
     * serialized extra to be an FtvOfflineException.
     */
    public FtvOfflineException getFtvOfflineException(Intent pIntent){
        if(pIntent != null && pIntent.hasExtra("fr.telrobex.player.offline.EXTRA_EXCEPTION")){
            return (FtvOfflineException) pIntent.getSerializableExtra("fr.telrobex.player.offline.EXTRA_EXCEPTION");
        }

        return null;
    }

    public FtvOffline.VideoState getVideoState(Intent pIntent){
        if(pIntent != null && pIntent.hasExtra("fr.telrobex.player.offline.EXTRA_STATE")){
            return (FtvOffline.VideoState) pIntent.getSerializableExtra("fr.telrobex.player.offline.EXTRA_STATE");
        }

        return null;
    }

    /**
     * Returns 0 both for a null intent and for a missing extra, so a 0 cannot tell "no progress
     * sent" apart from real zero progress.
     */
    public int getProgress(Intent pIntent){
        if(pIntent != null){
            return pIntent.getIntExtra("fr.telrobex.player.offline.EXTRA_PROGRESS", 0);
        }

        return 0;
    }

    public long getSize(Intent pIntent){
        if(pIntent != null){
            return pIntent.getLongExtra("fr.telrobex.player.offline.EXTRA_SIZE", 0);
        }

        return 0;
    }

    public int getQualityBandwidth(Intent pIntent){
        if(pIntent != null){
            return pIntent.getIntExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", -1);
        }

        return -1;
    }

    /**
     * Returns -1 when the extra is absent. fireCurrentState writes this extra only when the stored
     * code is above -1, so -1 here also means no recorded error.
     */
    public int getErrorCode(Intent pIntent){
        if(pIntent != null){
            return pIntent.getIntExtra("fr.telrobex.player.offline.EXTRA_ERROR_CODE", -1);
        }

        return -1;
    }

    /**
     * Replays state synchronously on the calling thread. Each video from FtvOffline is checked
     * against the filter, its recorded state is copied into an intent, and that intent is handed
     * straight to the subclass hook without any broadcast.
     */
    private void fireVideosCurrentState(){
        try {
            Context context = mOfflineConfig.getContext();

            FtvOffline ftvOffline  = FtvOffline.with(context);
            for(FtvVideoOffline video : ftvOffline.getVideos()){
                String videoId = video.value;

                // Manage video id filter
                if(!TextUtils.isEmpty(mVideoIdFilter) && !videoId.equals(mVideoIdFilter)){
                    continue;
                }

                StateRecorder.VideoStateData data = mStateRecorder.getVideoStateData(videoId);
                if(data == null){
                    // Throwing here ends the whole loop, so the videos after this one get no
                    // replay, and the outer catch only logs the exception.
                    throw new Exception("Cannot complete intent with data because no data found for videoId: " + videoId);
                }

                // ACTION_READ_STATE is not among the actions registered in register(), so these
                // intents reach subclasses only through this direct call.
                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_READ_STATE");
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", videoId);
                if(data != null){
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", data.state);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS", data.progress);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", data.size);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", data.qualityBandwidth);
                    if(data.errorCode > -1){
                        // The stored code goes through FtvOfflineError.valueOf and back to its
                        // code, so a known code such as 104 comes out unchanged.
                        intent.putExtra("fr.telrobex.player.offline.EXTRA_ERROR_CODE", FtvOfflineError.valueOf(data.errorCode).code);
                    }
                }

                onReceive(context, intent, videoId);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when firing current videos current state.", e);
        }
    }
}
