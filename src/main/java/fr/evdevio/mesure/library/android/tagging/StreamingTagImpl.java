/*
 * Turns player events into StreamingRequests queued through LibraryInitializer, and drives polling
 * and throttling with an Android Handler. A notified event passes, in order, an auth lookup, a
 * connectivity check that forces COMPACT mode when offline, resolveEvent, canSend and
 * checkSendingMode. It is then dispatched at once, or held in a one-second throttle window. After
 * each non-polling event, mLastStreamingEvent and the session counter change, and updatePolling
 * starts or stops the delayed handler messages. A connectivity receiver replays PLAY when the
 * network returns after an offline PLAY.
 */
package fr.evdevio.mesure.library.android.tagging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import fr.evdevio.mesure.library.android.EstatStreamingTagger;
import fr.evdevio.mesure.library.android.internal.LibraryInitializer;
import fr.evdevio.mesure.library.android.internal.auth.AuthRegistry;
import fr.evdevio.mesure.library.android.internal.auth.AuthState;
import fr.evdevio.mesure.library.android.internal.network.ConnectivityChecker;
import fr.evdevio.mesure.library.android.internal.request.StreamingRequest;
import fr.evdevio.mesure.library.android.internal.log.LogSettings;

import java.util.Locale;

/**
 * The main class for streaming tagging.
 * It is also responsible of managing the polling action from the tagging request. For that purpose the tag handle a handler.
 */
public class StreamingTagImpl extends AbstractTagger implements EstatStreamingTagger {
    /**
     * Connectivity broadcast listener.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // An offline PLAY is not queued; checkSendingMode only records it. When the network comes
        // back, the last event is cleared so that canSend accepts PLAY again as a first event, and
        // PLAY is re-notified.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityChecker.isConnected(context) && !connected) {
                if (mLastStreamingEvent == StreamingEvent.PLAY) {
                    LogSettings.info("connectivity : " + ConnectivityChecker.isConnected(context)
                            + " isConnected : " + connected + " mLastStreamingEvent : "
                            + mLastStreamingEvent);
                    mLastStreamingEvent = null;
                    notifyEvent(StreamingEvent.PLAY);
                }
            }
            // Updated after the check so the test above compares against the previous broadcast;
            // starting at true means a first broadcast while online replays nothing.
            connected = ConnectivityChecker.isConnected(context);
        }
    };
    private String mediaName;
    /**
     * Sequence numbers restart at 1 whenever resetSession runs.
     */
    private int sessionCounter = 1;
    /**
     * Delegate providing the current playback position.
     */
    private PositionCallback positionCallback;
    /**
     * Shifted as a pair by updatePosition; the previous value is the position of the request
     * before the current one.
     */
    private int currentPosition = 0;
    private int previousPosition = 0;
    private boolean connected = true;
    private boolean paused = false;
    private int mediaVolume;
    private String mediaUrl;
    private int mediaLength;
    private Handler mHandler;
    private StreamingType streamingType;
    /**
     * Per-request mode is COMPACT while offline, but this field is not changed by that.
     */
    private SendingMode sendingMode = SendingMode.FULL;
    private EstatStreamingTagger.StreamingEvent mLastStreamingEvent;
    private EstatStreamingTagger.StreamingConfig mConfig;
    /**
     * Request that opened the current one-second throttle window; non-null means the window is
     * open.
     */
    private StreamingRequest activeRequest;
    /**
     * Latest request deferred during the window; a newer deferred request replaces it.
     */
    private StreamingRequest throttledRequest;
    private boolean pausedOnce;
    /**
     * Guards against scheduling a second chain of polling and refresh messages.
     */
    private boolean pollingRunning;
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // throttling window elapsed
                case 2:
                    // The deferred request is sent only if its event differs from the one that
                    // opened the window. Example: PLAY is sent, then PAUSE and PLAY arrive within
                    // a second; the deferred request ends as PLAY, matching the active one, so
                    // nothing more is sent.
                    if (throttledRequest != null && throttledRequest.getEvent() != activeRequest.getEvent()) {
                        LogSettings.debug(String.format(Locale.getDefault(), "StreamingTagger( %d ) processing throttled Event( %s )", getId(), throttledRequest.getEvent().name()));
                        dispatchRequest(throttledRequest);
                    }

                    clearThrottle();
                    return true;
                // refresh tick
                case 0:
                    // Refresh ticks carry no request; each one schedules the next one a second
                    // later until stopPolling removes them.
                    scheduleRefresh();
                    return true;
                // polling tick, message.obj holds the total polling time
                case 1:
                    long duration = (long) message.obj;
                    // obj is the elapsed polling time, capped at 60 s. Starting from startPolling,
                    // polls go out at 10, 20, 40, 60, 120, 180 s and so on. Tracing it: 10000
                    // gives a 10 s wait and 20000; 20000 gives 20 s and 40000; 40000 gives 20 s
                    // and 60000; 60000 gives 60 s and stays at 60000. A false result (auth refused
                    // or COMPACT) ends polling.
                    if (sendEvent(mLastStreamingEvent, StreamingRequest.RequestType.POLLING)) {
                        long freq = 10000L;
                        if (duration >= 20000L) {
                            freq = 20000L;
                            if (duration > 40000L) {
                                freq = 60000L;
                            }
                        }
                        duration += freq;
                        if (duration > 60000L) {
                            duration = 60000L;
                        }
                        sendPolling(duration, freq);
                    } else {
                        stopPolling();
                    }
                    return true;
            }

            // Unknown codes return false so the Handler's own handleMessage still runs.
            return false;
        }
    };

    /**
     * Create a new {@code StreamingTagImpl}.
     *
     * @param serial    the tagger serial.
     * @param mediaName the title of the stream. If {@code mediaName} is invalid, recording is desactivated.
     * @param volume    the volume level of the stream
     * @param url       the stream url
     * @param length    the media length
     * @param type      the streaming type
     * @param callback  the position callback
     * @param config    the streaming config, a default one is used when {@code null}
     */
    public StreamingTagImpl(String serial, String mediaName, int volume, String url, int length, StreamingType type, PositionCallback callback, StreamingConfig config) {
        super(serial);
        Context context = LibraryInitializer.getContext();
        if (context != null) {
            // Without a context no receiver is registered, so reconnection never replays PLAY.
            context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        if (mediaName == null || mediaName.isEmpty()) {
            String msg = "ERROR : mediaName cannot be null or empty in StreamingTagImpl constructor";
            LogSettings.error(msg);
            LogSettings.info(msg);
            // Like a bad serial, a bad name only disables this tagger; both notifyEvent overloads
            // check this flag.
            this.valid = false;
        }
        this.mediaName = mediaName;

        this.mediaVolume = volume;

        this.mediaUrl = url;

        this.mediaLength = length;

        this.streamingType = type;

        setPositionCallback(callback);

        // Replacing null keeps mConfig non-null for the getters and setters that delegate to it.
        if (config == null) {
            config = new StreamingConfig();
        }

        mConfig = config;

        // A Handler built without a Looper binds to the constructing thread's Looper, so that
        // thread must have one. All delayed polling and throttle messages run there.
        mHandler = new Handler(handlerCallback);
    }

    /**
     * Maps a PAUSE into a STOP for live streams (only the first one for time-shifted live streams).
     *
     * @param mEvent the notified event
     * @param type   the streaming type
     * @return the event to process
     */
    private StreamingEvent resolveEvent(StreamingEvent mEvent, StreamingType type) {
        // For time-shifted live streams only the first PAUSE becomes STOP, and the flag is not
        // cleared by resetSession. The flag is set here, before canSend runs, so it is set even if
        // that STOP is then rejected.
        if (type == StreamingType.LIVE_TIME_SHIFTING && mEvent == StreamingEvent.PAUSE) {
            if (pauseStopSent == false) {
                mEvent = StreamingEvent.STOP;
                pauseStopSent = true;
            }
        } else if (type == StreamingType.LIVE && mEvent == StreamingEvent.PAUSE) {
            mEvent = StreamingEvent.STOP;
        }

        return mEvent;
    }

    /**
     * Set once a time-shifted live pause has been turned into a stop.
     */
    private boolean pauseStopSent;

    private void updatePosition(int pos) {
        previousPosition = currentPosition;
        currentPosition = pos;
    }

    /**
     * The elapsed time is boxed into obj and read back as a long by the handler.
     */
    private void sendPolling(long duration, long freq) {
        LogSettings.debug(String.format(Locale.getDefault(), "SendPolling Total time %d in %d sec", duration / 1000L, freq / 1000L));
        Message pollingMsg = Message.obtain(mHandler, 1, duration);
        mHandler.sendMessageDelayed(pollingMsg, freq);
    }

    /**
     * STOP or no event stops polling; any other event starts it unless the activity is paused.
     * startPolling ignores repeat calls.
     */
    private void updatePolling(StreamingEvent e) {
        if (e == null || e == StreamingEvent.STOP) {
            stopPolling();
        }

        // If there is an event
        // And last event is not a stop event
        // And activty is not paused
        // Start polling
        if (e != null && e != StreamingEvent.STOP && !paused) {
            startPolling();
        }
    }

    /**
     * Sequence numbers are taken at dispatch, not at creation, so deferred requests that are
     * dropped use no number.
     */
    private void dispatchRequest(StreamingRequest req) {
        req.setSequence(nextSequence());
        LibraryInitializer.enqueue(req);
    }

    private boolean sendEvent(StreamingEvent mEvent, StreamingRequest.RequestType type) {
        // Without a position callback, position 0 is reported.
        return sendEventAt(mEvent, type, positionCallback != null ? positionCallback.getPosition() : 0);
    }

    private boolean sendEventAt(StreamingEvent mEvent, StreamingRequest.RequestType type, int pos) {
        final String message = "StreamingTagger( %d ) notify Event( %s ) EventType( %s ) SendingMode( %s )";
        LogSettings.debug(String.format(Locale.getDefault(), message, getId(), mEvent.name(), type.name(), getSendingMode()));

        // A missing auth entry does not block sending; only an entry that exists and is not
        // authorized does.
        AuthState auth = AuthRegistry.find(getId(), getSerial());
        if (auth != null && !auth.isAuthorized()) {
            LogSettings.debug("Cannot send request due to auth...");
            return false;
        }

        boolean isConnected = ConnectivityChecker.isConnected(LibraryInitializer.getContext());
        SendingMode mode = isConnected ? sendingMode : SendingMode.COMPACT;
        // Resolved first, so the transition checks and the request see STOP rather than a live
        // PAUSE.
        StreamingEvent resolvedEvent = resolveEvent(mEvent, getStreamingType());

        if (!canSend(resolvedEvent, type, mode)) {
            return false;
        }

        // The position is recorded once canSend passes, even if checkSendingMode then drops the
        // request.
        updatePosition(pos);
        if (checkSendingMode(resolvedEvent, type, mode)) {
            StreamingRequest req = new StreamingRequest(this, resolvedEvent, type, isConnected, mode);
            // Polling skips throttling. Bypass events are sent at once and close any window,
            // discarding a deferred request. Otherwise an idle tagger sends and opens a window,
            // and a busy one defers.
            if (type == StreamingRequest.RequestType.POLLING) {
                dispatchRequest(req);
            } else if (resolvedEvent.shouldBypassThrottling()) {
                dispatchRequest(req);
                clearThrottle();
            } else if (!isThrottled()) {
                dispatchRequest(req);
                scheduleRequest(req);
            } else {
                String msg = "StreamingTagger( %d ) throttle Event( %s ) EventType( %s ) SendingMode( %s )";
                LogSettings.debug(String.format(Locale.getDefault(), msg, getId(), mEvent.name(), type.name(), getSendingMode()));
                deferRequest(req);
            }
        }

        // Polling leaves the last event and the session untouched. A renewing event resets the
        // counter after its own request has taken a number. This happens even when
        // checkSendingMode dropped the request.
        if (type != StreamingRequest.RequestType.POLLING) {
            if (resolvedEvent.shouldRenewSession()) {
                resetSession();
            }

            mLastStreamingEvent = resolvedEvent;
        }

        // True means auth and canSend passed, not that a request was queued; notifyEvent then
        // updates polling either way.
        return true;
    }

    private boolean checkSendingMode(StreamingEvent mEvent, StreamingRequest.RequestType type, SendingMode mode) {
        // Records PLAY as the last event although nothing is sent, which is what lets
        // connectivityReceiver replay it later.
        if (mode == SendingMode.COMPACT && mEvent == StreamingEvent.PLAY) {
            mLastStreamingEvent = mEvent;
            LogSettings.debug(String.format(Locale.getDefault(), "Cannot send Event( %s ) EventType( %s ) in SendingMode( %s )", mEvent, type, mode));
            return false;
        }

        return true;
    }

    private void scheduleRequest(StreamingRequest req) {
        activeRequest = req;
        throttledRequest = null;
        // Removing the old timer first keeps a single window timer, restarted from this request.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 1000L);
    }

    private boolean canSend(StreamingEvent mEvent, StreamingRequest.RequestType type, SendingMode mode) {
        boolean bRes = false;
        // Polling is refused in COMPACT mode and otherwise always allowed. The first event must be
        // PLAY, and later ones must be accepted by the last event's isNextEventValid.
        if (type == StreamingRequest.RequestType.POLLING && mode == SendingMode.COMPACT) {
            String msg = "Do not process POLLING requests in COMPACT mode";
            LogSettings.debug(msg);
        } else if (type == StreamingRequest.RequestType.POLLING || (mLastStreamingEvent == null && mEvent == StreamingEvent.PLAY) || (mLastStreamingEvent != null && mLastStreamingEvent.isNextEventValid(mEvent))) {
            bRes = true;
        } else {
            String msg = "Cannot send Event( %s ) after Event( %s )";
            LogSettings.debug(String.format(Locale.getDefault(), msg, mEvent, mLastStreamingEvent));
        }

        return bRes;
    }

    private void deferRequest(StreamingRequest req) {
        // Only the newest deferred request survives until the window ends.
        throttledRequest = req;
    }

    // POLLING CONTROL
    private void startPolling() {
        if (!pollingRunning) {
            pollingRunning = true;
            LogSettings.debug("StartPolling");
            scheduleRefresh();

            // Uses the configured mode, not connectivity, so an offline FULL tagger still
            // schedules polls; canSend then refuses them and the chain stops.
            if (getSendingMode() != SendingMode.COMPACT) {
                sendPolling(10000L, 10000L);
            }
        }
    }

    private void stopPolling() {
        if (pollingRunning) {
            LogSettings.debug("StopPolling");
            // Only polling and refresh messages are removed; an open throttle window still fires.
            mHandler.removeMessages(1);
            mHandler.removeMessages(0);
            pollingRunning = false;
        }
    }

    private void scheduleRefresh() {
        Message refreshPollingMsg = Message.obtain(mHandler, 0);
        mHandler.sendMessageDelayed(refreshPollingMsg, 1000L);
    }

    // THROTTLING
    private boolean isThrottled() {
        // activeRequest stays non-null until clearThrottle runs from the window timer or a bypass
        // event.
        return activeRequest != null;
    }

    private void clearThrottle() {
        throttledRequest = null;
        activeRequest = null;
        mHandler.removeMessages(2);
    }

    private void resetSession() {
        sessionCounter = 1;
        currentPosition = 0;
        previousPosition = 0;
    }

    public int nextSequence() {
        // Post-increment: after a reset, calls return 1, 2, 3 and so on.
        return this.sessionCounter++;
    }

    public int getCurrentPosition() {
        // Types that do not report positions always expose 0, whatever was recorded.
        return streamingType.shouldReportPositions() ? currentPosition : 0;
    }

    public int getPreviousPosition() {
        return streamingType.shouldReportPositions() ? previousPosition : 0;
    }

    public String getCustomData() {
        return mConfig.getCustomData();
    }

    public String getLevel1() {
        return mConfig.getLevel1();
    }

    public String getLevel2() {
        return mConfig.getLevel2();
    }

    public String getLevel3() {
        return mConfig.getLevel3();
    }

    public String getLevel4() {
        return mConfig.getLevel4();
    }

    public String getLevel5() {
        return mConfig.getLevel5();
    }

    public String getMediaGenre() {
        return mConfig.getMediaGenre();
    }

    public int getMediaLength() {
        return mediaLength;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaProvider() {
        return mConfig.getMediaProvider();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getMediaVolume() {
        return mediaVolume;
    }

    public PositionCallback getPositionCallback() {
        return positionCallback;
    }

    public SendingMode getSendingMode() {
        return sendingMode;
    }

    public StreamingType getStreamingType() {
        return streamingType;
    }

    @Override
    public void notifyEvent(StreamingEvent mEvent) {
        // Polling follows the stored event, which can differ from the notified one, for example a
        // live PAUSE stored as STOP.
        if (valid && sendEvent(mEvent, StreamingRequest.RequestType.EVENT)) {
            updatePolling(mLastStreamingEvent);
        }
    }

    @Override
    public void notifyEvent(StreamingEvent mEvent, int position) {
        if (valid && sendEventAt(mEvent, StreamingRequest.RequestType.EVENT, position)) {
            updatePolling(mLastStreamingEvent);
        }
    }

    public void onActivityPause() {
        paused = true;
        stopPolling();
        LogSettings.info("Unregister Receiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example after a second pause or when no context existed at construction;
        // it is ignored here.
        try {
            Context context = LibraryInitializer.getContext();
            if (context != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onActivityResume() {
        paused = false;
        LogSettings.info("Register Receiver");
        // Polling restarts only if the last stored event is neither null nor STOP.
        updatePolling(mLastStreamingEvent);
        try {
            Context context = LibraryInitializer.getContext();
            if (context != null) {
                context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        } catch (IllegalArgumentException e) {
        }
    }

    public void setMediaGenre(String value) {
        mConfig.setMediaGenre(value);
    }

    public void setMediaLength(int value) {
        this.mediaLength = value;
    }

    public void setMediaProvider(String value) {
        mConfig.setMediaProvider(value);
    }

    public void setMediaVolume(int value) {
        this.mediaVolume = value;
    }

    @Override
    public void setPositionCallback(PositionCallback callback) {
        this.positionCallback = callback;
    }

    public void setSendingMode(SendingMode mode) {
        // Applies to requests sent from now on and to the next startPolling decision.
        this.sendingMode = mode;
    }

    public void stop() {
        // STOP still goes through the valid flag and canSend, and it may be rejected. Clearing the
        // callback afterwards makes later sends report position 0.
        notifyEvent(EstatStreamingTagger.StreamingEvent.STOP);
        setPositionCallback(null);
    }
}
