/*
 * Prepares playlist items for playback on a background executor, with at most one running task per
 * video unique id, and loads the postroll ad plan near the end of a video. prepare starts a
 * PrepareItemTask. When the item has no video or has expired, that task looks up the user country,
 * retrieves the content, and tokenizes and validates the video path. It then always asks the VAST
 * client for a preroll plan, and the outcome reaches PrepareCallback instances on the main thread.
 * The Builder wires the shared web services and components, and release cancels every pending
 * prepare and postroll task.
 */
package fr.telrobex.player.core.playlist.scheduler;

import android.content.Context;
import android.os.AsyncTask;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.core.playlist.scheduler.vast.VastClient;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.util.UrlValider;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.ad.AdWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;
import fr.telrobex.player.webservice.service.gio.ContentWebService;
import fr.telrobex.player.webservice.service.token.TokenLiveUnifiedWebService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scheduler for PlayerController to prepare playlist content.
 */
public class Scheduler {

    private static final String LOG_TAG = Scheduler.class.getSimpleName();

    /////////////////////////////////////////////////
    //////    FIELDS                             ////
    /////////////////////////////////////////////////
    private final GeoWebService mGeoWebService;
    /**
     * These components are passed to every PrepareItemTask, so all prepares of one Scheduler share
     * the same instances; mVastClient also serves GetPostrollTask.
     */
    private final ContentRetriever mContentRetriever;
    private final VideoPathTokenizer mVideoPathTokenizer;
    private final VideoPathValider mVideoPathValider;

    private final VastClient mVastClient;

    /**
     * Running prepare tasks keyed by video unique id. An entry lives from prepare until its task
     * reports success or error, or until release clears the map, so later callers for the same id
     * join the running task.
     */
    private final Map<UUID, PrepareItemTask> mMapPrepareTask = new HashMap<>();
    /**
     * Only the latest postroll task is kept: each onItemContentAlmostComplete call overwrites it,
     * so release can cancel only the most recent one, and the finish wrapper sets it back to null.
     */
    private AsyncTask<PlaylistItem, Void, Void> mPostrollTask;

    /////////////////////////////////////////////////
    //////    CONSTRUCTOR                        ////
    /////////////////////////////////////////////////

    private Scheduler(final GeoWebService geoWebService,
                      final ContentRetriever contentRetriever,
                      final VideoPathTokenizer videoPathTokenizer,
                      final VideoPathValider videoPathValider,
                      final VastClient vastClient) {

        mGeoWebService = geoWebService;
        mContentRetriever = contentRetriever;
        mVideoPathTokenizer = videoPathTokenizer;
        mVideoPathValider = videoPathValider;
        mVastClient = vastClient;

    }

    /////////////////////////////////////////////////
    //////    PUBLIC METHODS                     ////
    /////////////////////////////////////////////////

    /**
     * Main method to prepare content. It will retrieve VideoInfos, tokenize if needed,
     * check if path is valid, check if we have to call specific Vast urls before (Preroll Ads).
     *
     * @param playlistItem current playlistItem to prepare
     * @param callback     {@link PrepareCallback}
     */
    public synchronized void prepare(final PlaylistItem playlistItem, final PrepareCallback callback) {
        // Null is rejected up front because the map key below is read from
        // playlistItem.ftvVideo.uniqueId.
        if (null == playlistItem) {
            throw new IllegalArgumentException("playlistItem argument cannot be null.");
        }
        // A prepare for an id already in progress starts no new work; for example, two UI binds
        // for the same video produce one task whose callback list holds both callers.
        if (!mMapPrepareTask.containsKey(playlistItem.ftvVideo.uniqueId)) {
            //do prepare item async
            final PrepareItemTask prepareTask = new PrepareItemTask(mGeoWebService, mContentRetriever,
                    mVideoPathTokenizer, mVideoPathValider, mVastClient);
            // Registered before the caller's callback, so the map entry is already gone when the
            // caller is notified, and a prepare issued from inside onPrepared or onError starts a
            // fresh task instead of joining the finished one.
            prepareTask.addCallback(new PrepareCallback() {
                @Override
                public void onPrepared(PlaylistItem item) {
                    mMapPrepareTask.remove(playlistItem.ftvVideo.uniqueId);
                }

                @Override
                public void onError(FtvVideo item, FtvPlayerException exception) {
                    mMapPrepareTask.remove(playlistItem.ftvVideo.uniqueId);
                }
            });
            // A null callback is allowed; the task still runs and only the internal cleanup
            // callback is notified.
            if (callback != null) {
                prepareTask.addCallback(callback);
            }
            // Stored before execution starts, so a concurrent prepare for the same id, waiting on
            // this synchronized method, finds the task and joins it.
            mMapPrepareTask.put(playlistItem.ftvVideo.uniqueId, prepareTask);
            Log.v(LOG_TAG, "Scheduler call execute on prepare task: " + playlistItem.ftvVideo);
            // The item is the only parameter; PrepareItemTask fails with an internal error for any
            // other argument count.
            prepareTask.executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR, playlistItem);
        } else if (callback != null) {
            //Add callback if item is currently prepare (ui bind)
            mMapPrepareTask.get(playlistItem.ftvVideo.uniqueId).addCallback(callback);
        }
    }


    /**
     * Call when post-roll can be loaded.
     *
     * @param item       PlaylistItem currently played.
     * @param onFinished Callback when task is finished, useful if we need to refresh ui and others
     *                   components state.
     */
    public void onItemContentAlmostComplete(PlaylistItem item, final Runnable onFinished) {
        // The wrapper runs the caller's onFinished and then drops the task reference. onFinished
        // must be non-null because the wrapper calls it unchecked, while GetPostrollTask's own
        // null check never trips on this path since the wrapper itself is never null.
        mPostrollTask = new GetPostrollTask(mVastClient, new Runnable() {
            @Override
            public void run() {
                onFinished.run();
                mPostrollTask = null;
            }
        })
                .executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR, item);
    }

    /**
     * Call when PlayerController is release. We cancel all current Task.
     */
    public void release() {
        // Cancelling makes each task skip onPostExecute and report through onCancelled. Its
        // callbacks therefore get onError, with a null video and exception unless its background
        // step had already failed.
        Collection<PrepareItemTask> prepareTasks = mMapPrepareTask.values();
        for (PrepareItemTask prepareTask : prepareTasks) {
            prepareTask.cancel(true);
        }
        // After clearing, a later prepare for any of these ids starts a new task instead of
        // joining a cancelled one.
        mMapPrepareTask.clear();
        if (mPostrollTask != null) {
            // A cancelled postroll task skips onPostExecute, so the caller's onFinished is not
            // run.
            mPostrollTask.cancel(true);
            mPostrollTask = null;
        }
    }


    /////////////////////////////////////////////////////////////////////
    //////    CLASS : PrepareCallback                                ////
    /////////////////////////////////////////////////////////////////////

    /**
     * Callback which give status of prepare task.
     */
    public static abstract class PrepareCallback {
        /**
         * Called on error prepare playlist item.
         *
         * @param ftvVideo  Item for which an error was found.
         * @param exception ErrorException.
         */
        public abstract void onError(FtvVideo ftvVideo, FtvPlayerException exception);

        /**
         * Called when PlaylistItem is successfully prepared.
         *
         * @param preparedItem Item which is prepared.
         */
        public abstract void onPrepared(PlaylistItem preparedItem);
    }


    /////////////////////////////////////////////////////////////////////
    //////    CLASS : GetPostrollTask                                ////
    /////////////////////////////////////////////////////////////////////

    /**
     * Asks the VAST client for the postroll ad plan of the current video.
     */
    private static class GetPostrollTask extends AsyncTask<PlaylistItem, Void, Void> {

        private final VastClient mVastClient;
        /**
         * Run on the main thread after the VAST request, whether or not it succeeded; skipped when
         * the task is cancelled.
         */
        private final Runnable mOnFinished;

        GetPostrollTask(VastClient vastClient, Runnable onFinished) {
            mVastClient = vastClient;
            mOnFinished = onFinished;
        }

        @Override
        protected Void doInBackground(PlaylistItem... params) {
            try {
                // A wrong argument count is thrown only to be caught just below, so it ends as a
                // logged warning like any other failure.
                if (params.length != 1) {
                    throw new IllegalArgumentException("GetPostrollTask should be execute " +
                            "with one PlaylistItem param.");
                }
                PlaylistItem item = params[0];
                Log.v(LOG_TAG, "Need Postroll for item " + item.ftvVideo);
                /////////////////////////////////////////////////
                //////   Ask for ad postroll plan           /////
                mVastClient.needAdPostrollPlan(item);
            } catch (Exception error) {
                // Every failure is logged and swallowed, so doInBackground returns normally and
                // the finish runnable still runs when no postroll plan could be obtained.
                Log.w(LOG_TAG, "Error when trying retrieve Ads Postroll Plan, skip ad.", error);
            }
            return null;
        }


        @Override
        protected void onPostExecute(final Void voids) {
            // The null check covers tasks built without a finish runnable.
            if (mOnFinished != null) {
                mOnFinished.run();
            }
        }
    }


    /////////////////////////////////////////////////////////////////////
    //////    CLASS : PrepareItemTask                                ////
    /////////////////////////////////////////////////////////////////////
    private static class PrepareItemTask extends AsyncTask<PlaylistItem, Void, PlaylistItem> {

        /**
         * Set only on failure, from the item being prepared, and read in onCancelled; it stays
         * null when the argument count is wrong or when release cancels the task from outside.
         */
        private FtvVideo mErrorFtvVideo;
        /**
         * The failure reported to callbacks: either the FtvPlayerException thrown by a step or an
         * UnknowError wrapping any other exception.
         */
        private FtvPlayerException mException;
        /**
         * Callbacks in registration order: the Scheduler's cleanup callback first, then each
         * caller's.
         */
        final private List<PrepareCallback> mCallbacks = new ArrayList<>();
        private final GeoWebService mGeoWebService;

        private final ContentRetriever mContentRetriever;
        private final VideoPathTokenizer mVideoPathTokenizer;
        private final VideoPathValider mVideoPathValider;
        private final VastClient mVastClient;

        PrepareItemTask(GeoWebService geoWebService, ContentRetriever contentRetriever,
                        VideoPathTokenizer videoPathTokenizer, VideoPathValider videoPathValider,
                        VastClient vastClient) {
            mGeoWebService = geoWebService;
            mContentRetriever = contentRetriever;
            mVideoPathTokenizer = videoPathTokenizer;
            mVideoPathValider = videoPathValider;
            mVastClient = vastClient;
        }

        void addCallback(PrepareCallback callback) {
            mCallbacks.add(callback);
        }

        @Override
        protected PlaylistItem doInBackground(PlaylistItem... params) {
            // Declared outside the try so the catch blocks can tell whether params[0] was read.
            PlaylistItem currentPlaylistItem = null;
            try {
                if (params.length != 1) {
                    throw new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null,
                            new IllegalArgumentException("PrepareTask should be execute with one PlaylistItem param."));
                }
                currentPlaylistItem = params[0];
                Log.v(LOG_TAG, "Scheduler prepare: " + currentPlaylistItem.ftvVideo);
                // Retrieval is skipped when the item already holds video data that has not
                // expired, so a repeat prepare of a freshly prepared item goes straight to the
                // preroll request. The steps run in order because the tokenizer rewrites the path
                // of the retrieved video and the validator checks that rewritten path. The
                // expiration is refreshed only after all steps succeed, so after a failure a later
                // prepare retries every step.
                if (currentPlaylistItem.getVideo() == null ||
                        currentPlaylistItem.isExpired()) {
                    // Get user country for video retrieval
                    String userCountryCode = GeoWebServiceHelper.getUserCountryCode(mGeoWebService);
                    ////////////////////////////////////////////////////////////
                    //////   Retrieve Video information from GIO.          /////
                    mContentRetriever.retrieve(currentPlaylistItem, userCountryCode);
                    //////   Tokenise video path if needed.               //////
                    mVideoPathTokenizer.tokenize(currentPlaylistItem);
                    //////   Validation rule function of video path.      //////
                    mVideoPathValider.valid(currentPlaylistItem);
                    //////   Set global expiration time if all is ok.     //////
                    currentPlaylistItem.refreshExpirationTime();
                }

                // The preroll plan is requested on every prepare, cached or not, and its failures
                // are only logged, so a missing ad plan never fails the item.
                try {
                    /////////////////////////////////////////////////
                    //////   Ask for ad preroll plan            /////
                    mVastClient.needAdPrerollPlan(currentPlaylistItem);
                } catch (Exception error) {
                    Log.w(LOG_TAG, "Error when trying retrieve Ads Plan, skip ad.", error);
                    // Continue event with error during retrieve
                }
            } catch (FtvPlayerException error) {
                // currentPlaylistItem is null only when the argument count check threw, so then no
                // video can be attached to the error.
                if (currentPlaylistItem != null) {
                    mErrorFtvVideo = currentPlaylistItem.ftvVideo;
                }
                mException = error;
                // Cancelling instead of rethrowing routes the failure to onCancelled, which
                // notifies the callbacks through onError; false means the running thread is not
                // interrupted.
                this.cancel(false);
                return null;
            } catch (Exception error) {
                String errorMsg;
                if (currentPlaylistItem != null) {
                    mErrorFtvVideo = currentPlaylistItem.ftvVideo;
                    errorMsg = "Unidentified error when preparing playlistItem : " + currentPlaylistItem.ftvVideo.toString();
                } else {
                    errorMsg = "Unidentified error when preparing playlistItem : " + "unknown ftvVideo";
                }
                // Any other exception, such as a runtime error in one of the steps, is wrapped as
                // UnknowError, with a message naming the video when it is known.
                mException = new FtvPlayerException(FtvPlayerError.UnknowError, null, error, errorMsg);
                this.cancel(false);
                return null;
            }

            // Reached only when every step succeeded; the item is non-null because params[0] was
            // read.
            return currentPlaylistItem;
        }


        @Override
        protected void onPostExecute(final PlaylistItem result) {
            // Runs only for tasks that were not cancelled, and every failure path cancels, so
            // result is never null here. The logged expiration is whatever the item holds, which
            // may predate this run when retrieval was skipped.
            Log.v(LOG_TAG,
                    "Playlist item " + result.ftvVideo + " is now prepared (expire at " +
                            new Date(result.getGlobalExpirationTimeMs()) + ").");
            //Notify for User Interface
            for (PrepareCallback curCallback : mCallbacks) {
                curCallback.onPrepared(result);
            }
        }


        @Override
        protected void onCancelled() {
            // Called both for failures signalled from doInBackground and for cancellation by
            // release; in the second case both fields may still be null.
            Log.v(LOG_TAG, "Prepare playlist item " + mErrorFtvVideo + " canceled: ", mException);
            for (PrepareCallback curCallback : mCallbacks) {
                curCallback.onError(mErrorFtvVideo, mException);
            }
        }


    }//TASK END


    /////////////////////////////////////////////////////////////////////
    //////    CLASS : Builder : Create a Scheduler                    ////
    /////////////////////////////////////////////////////////////////////
    public static class Builder {

        /////////////////////////////////////////////////
        //////    FIELDS                             ////
        /////////////////////////////////////////////////
        private final GeoWebService mGeoWebService;
        /**
         * These four are mutable so the setters can replace the defaults created in the
         * constructor; the geo service has no setter and is always the one built here.
         */
        private ContentRetriever mContentRetriever;
        private VideoPathTokenizer mVideoPathTokenizer;
        private VideoPathValider mVideoPathValider;
        private VastClient mVastClient;

        /////////////////////////////////////////////////
        //////    CONSTRUCTOR                        ////
        /////////////////////////////////////////////////
        public Builder(Context context, FtvPlayerAttrs attrs, FtvPlayerBroadcaster broadcaster) {
            // Builds every default component from the configuration singleton and its environment.
            // One geo service instance is shared by the Scheduler's tasks and the
            // VideoPathValider, and one broadcaster by the content retriever, tokenizer and VAST
            // client.
            FtvPlayerConfiguration configuration = FtvPlayerConfiguration.getInstance();
            FtvPlayerConfiguration.Environment environment = configuration.getEnvironment();

            //TOKENIZER
            final TokenLiveUnifiedWebService tokenLiveWebService = new TokenLiveUnifiedWebService.Builder().getService(context, environment);

            //CONTENT RETRIEVER
            final ContentWebService contentWebService = new ContentWebService.Builder().getService(context, environment);

            //AD SERVICE
            final AdWebService adWebService = new AdWebService.Builder().getService(context, configuration.getEnvironment());

            //Url Validator
            final UrlValider urlValider = new UrlValider();

            // GEO WEBSERVICE
            mGeoWebService = new GeoWebService.Builder()
                    .getService(context, environment);

            // CONTENT RETRIEVE
            mContentRetriever = new ContentRetriever(context, broadcaster,
                    contentWebService, configuration.isThumbnailsEnabled());
            // VIDEO PATH TOKENIZER
            mVideoPathTokenizer = new VideoPathTokenizer(broadcaster, tokenLiveWebService);

            // VIDEO PATH VALIDER
            mVideoPathValider = new VideoPathValider(mGeoWebService);

            //VAST
            mVastClient = new VastClient(context, attrs,
                    configuration.getKruxUid(), configuration.getKruxSegments(),
                    broadcaster, adWebService, urlValider);
        }


        /////////////////////////////////////////////////
        //////    PUBLIC METHODS                     ////
        /////////////////////////////////////////////////
        public Scheduler build() {
            // Each call creates a Scheduler over the current component instances, so Schedulers
            // built from one Builder share them, and setters called after build do not affect an
            // already built Scheduler.
            return new Scheduler(mGeoWebService, mContentRetriever, mVideoPathTokenizer,
                    mVideoPathValider, mVastClient);
        }

        public void setContentRetriever(ContentRetriever contentRetriever) {
            mContentRetriever = contentRetriever;
        }

        public void setVideoPathTokenizer(VideoPathTokenizer videoPathTokenizer) {
            mVideoPathTokenizer = videoPathTokenizer;
        }

        public void setVideoPathValider(VideoPathValider videoPathValider) {
            mVideoPathValider = videoPathValider;
        }

        public void setVastClient(VastClient vastClient) {
            mVastClient = vastClient;
        }

    }//CLASS BUILDER END


}
