/*
 * Keeps a hidden, on-screen debug console for the player and writes what the player does into
 * three local text files, one per ConsoleType. Player broadcasts arrive in onPlayerReceive and go
 * to a DealWithPlayerBroadcastTask, which turns each one into console lines. Each line becomes its
 * own UpdateConsoleTask, which appends the line plus "<br/>" to that type's file and, if that type
 * is on screen, reads the whole file back into the TextView. Volume-key presses pass through
 * onKeyEvent and onVolumeKeyDown. When they form the set sequence, showPlayerTrickMode shows the
 * layout and wires its cycle, exit and copy-to-clipboard buttons. mConsoleTextView and its
 * ConsoleType tag decide which of the running tasks may redraw the screen.
 */
package fr.telrobex.player.tracking.local;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.ui.layout.TrickModeLayout;
import fr.telrobex.player.ui.listener.OnKeyEventListener;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.evdevio.mesure.library.android.Estat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrickModeReceiver extends FtvPlayerBroadcastReceiver implements OnKeyEventListener {

    private static final String LOG_TAG = TrickModeReceiver.class.getSimpleName();
    /**
     * Timestamp prefix put on most console lines, for example "14:03:07.250 - ", with the
     * separator already included.
     */
    private static final SimpleDateFormat CONSOLE_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS - ", Locale.US);

    /**
     * Number of leading characters of a serial that are masked before it is logged.
     */
    private static final int ESTAT_SERIAL_MAX_LENGTH = 5;

    // Volume key sequence to enter within 5 secs to show the player console
    private static final long ACTIVE_COMBINATION_TIMER_MS = 5000L;
    /**
     * The 8 presses must come in this exact order, and the last 8 recorded presses must match it
     * as a suffix.
     */
    private static final KeyEvent[] ACTIVE_COMBINATION = new KeyEvent[] {
            KeyEvent.VolUp, KeyEvent.VolDown, KeyEvent.VolDown, KeyEvent.VolUp,
            KeyEvent.VolUp, KeyEvent.VolDown, KeyEvent.VolDown, KeyEvent.VolUp };

    /**
     * Own key type, so a recorded press stores only its direction and not the platform event.
     */
    private static enum KeyEvent {
        VolUp,
        VolDown
    }

    private final Context mContext;
    private final TrickModeLayout mTrickModeLayout;
    private final FtvPlayerAttrs mAttributes;

    /**
     * Presses recorded since the current 5000 ms window began; cleared when a new window starts or
     * the sequence is matched.
     */
    private final List<KeyEvent> mRecords;
    /**
     * Starts at -1 so the very first press always counts as outside any window and opens a new
     * one.
     */
    private long mBeginCombinationTimeMs = -1;

    /**
     * Console type shown when the console is opened; kept after the console is closed, so
     * reopening shows the last type chosen.
     */
    private ConsoleType mCurrentConsoleType;
    /**
     * Null while the console is closed. This is the view handed to each new UpdateConsoleTask, so
     * while it is null, lines are only written to files. Its tag holds the ConsoleType on show.
     */
    private TextView mConsoleTextView;

    /**
     * Holds only the most recently started task, since each recorded line replaces it; unregister
     * cancels this one.
     */
    private UpdateConsoleTask mUpdateConsoleTask;

    public TrickModeReceiver(Context context, ViewGroup viewGroupContainer, FtvPlayerAttrs attributes) {
        super(context, attributes.playerUUID);

        this.mContext = context;
        this.mTrickModeLayout = new TrickModeLayout(mContext);
        this.mTrickModeLayout.setVisibility(View.GONE);
        viewGroupContainer.addView(mTrickModeLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The button's tag is an Integer index into ConsoleType.values(); 0 is Player, which
        // matches the starting type set below.
        mTrickModeLayout.getConsoleDisplayButton().setTag(0);

        this.mAttributes = attributes;

        this.mRecords = new ArrayList<KeyEvent>();

        // Player is the type shown the first time the console opens.
        this.mCurrentConsoleType = ConsoleType.Player;

        // Deleting the three files first means each receiver starts its consoles empty instead of
        // appending to the files of an earlier one. The whole header sits in one try, so if one
        // getter throws, only a warning is logged, and the lines queued before it stay queued.
        try {
            mContext.deleteFile(ConsoleType.Player.fileName);
            mContext.deleteFile(ConsoleType.Vast.fileName);
            mContext.deleteFile(ConsoleType.EStat.fileName);

            FtvPlayerConfiguration config = FtvPlayerConfiguration.getInstance();

            recordPlayerConsoleLine("- App : " + mContext.getPackageName() + " - " + VersionUtil.getApplicationVersionName(mContext), false);
            recordPlayerConsoleLine("- Device detect as : " + (DeviceUtil.isTabletDevice(mContext) ? "Tablet" : "Phone") + " (Android " + Build.VERSION.SDK_INT + " : " + Build.VERSION.RELEASE + ")", false);
            recordPlayerConsoleLine("- Environment : " + config.getEnvironment(), false);
            recordPlayerConsoleLine("- Video renderer config : " + config.getVideoRendererConfig(), false);
            recordPlayerConsoleLine("- Format Hls v5 enabled : " + config.isVideoFormatHlsV5Enabled(), false);
            recordPlayerConsoleLine("- Format DASH enabled : " + config.isVideoFormatDashEnabled(), false);
            // A serial longer than 5 characters has its first 5 replaced by five stars, so
            // "ABCDEFGH" is logged as "*****FGH". A serial of 5 characters or fewer is logged in
            // full, and a null or empty one is logged as "empty". The next line does the same for
            // the vod serial.
            recordPlayerConsoleLine("- Estat serial live : " + (TextUtils.isEmpty(config.getEstatSerialLive()) ? "empty" : (config.getEstatSerialLive().length() > ESTAT_SERIAL_MAX_LENGTH ? "*****" + config.getEstatSerialLive().substring(ESTAT_SERIAL_MAX_LENGTH) : config.getEstatSerialLive())), false);
            recordPlayerConsoleLine("- Estat serial vod : " + (TextUtils.isEmpty(config.getEstatSerialVod()) ? "empty" : (config.getEstatSerialVod().length() > ESTAT_SERIAL_MAX_LENGTH ? "*****" + config.getEstatSerialVod().substring(ESTAT_SERIAL_MAX_LENGTH) : config.getEstatSerialVod())), false);
            recordPlayerConsoleLine("- Oas site page mobile : " + config.getOasSitePageRootMobile(), false);
            recordPlayerConsoleLine("- Oas site page tablet : " + config.getOasSitePageRootTablet(), false);
            recordPlayerConsoleLine("- Default category : " + config.getDefaultVideoCategory(), false);
            recordPlayerConsoleLine("- Caping enabled : " + config.isAdCappingEnabled() + " - " + config.getAdCappingDurationSec() + " sec", false);
            recordPlayerConsoleLine("- Krux UID : " + config.getKruxUid(), false);
            recordPlayerConsoleLine("- Krux segments : " + config.getKruxSegments(), false);
            recordPlayerConsoleLine("- Ad VAST tracking enabled : " + config.isAdTrackingEnabled(), false);
            // The library version is only asked for when the feature is enabled; otherwise nothing
            // follows the flag.
            recordPlayerConsoleLine("- EStat enabled : " + config.isEStatEnabled() + (config.isEStatEnabled() ? " (version:" + Estat.getVersion() + ")" : ""), false);
            recordPlayerConsoleLine("- SubtitlesEnabled : " + config.isSubtitleEnabled(), false);
            recordPlayerConsoleLine("- MultiAudioEnabled : " + config.isMultiAudioEnabled(), false);
            recordPlayerConsoleLine("- ThumbnailsEnabled : " + config.isThumbnailsEnabled(), false);
            recordPlayerConsoleLine("- DRM Policy : " + config.getDrmPolicy(), false);
            recordPlayerConsoleLine("- --------------------------------", false);
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error when building TrickModeReceiver.", e);
        }
    }

    /**
     * Builds an ACTION_SEND text intent from one console file. If the file is missing or reading
     * fails, the intent has only its type and subject, with no body.
     */
    private static Intent obtainMailIntent(Context context, String consoleFileToSend) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android FTV Player - Console logs");
        try {
            // Stored lines end with "<br/>" and no newline, so readLine joins them as they are.
            // Html.fromHtml then turns each "<br/>" back into a line break for the mail body.
            if (context.getFileStreamPath(consoleFileToSend).exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(consoleFileToSend), Charset.forName(UTF8).newDecoder()));
                StringBuilder readedFileContentBuilder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    readedFileContentBuilder.append(str);
                }
                reader.close();

                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(readedFileContentBuilder.toString()));
            }
        }
        catch (IOException e) {
            Log.w(LOG_TAG, "Error when trying send console log file by mail.", e);
        }

        return intent;
    }

    /**
     * Only ACTION_DOWN events are counted, so a press and its release count once. Holding a key
     * makes the platform send repeated down events, and each of those is recorded. The method
     * returns false for every key, volume or not.
     */
    @Override
    public boolean onKeyEvent(android.view.KeyEvent keyEvent) {
        if (keyEvent.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
                case android.view.KeyEvent.KEYCODE_VOLUME_UP:
                case android.view.KeyEvent.KEYCODE_VOLUME_DOWN:
                    onVolumeKeyDown(keyEvent.getKeyCode());
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Actions this receiver subscribes to; each one has a matching branch in
     * DealWithPlayerBroadcastTask.doInBackground, so adding an action here needs a branch there as
     * well.
     */
    @Override
    public String[] getActionFilter() {
        return new String[] {
                "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED",
                "fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED",
                "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL",
                "fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL",
                "fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED",
                "fr.telrobex.player.ACTION_PLAYER_AD_EVENT_TRACKED",
                "fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED",
                "fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED",
                "fr.telrobex.player.ACTION_PLAYLIST_ITEM_CALL_TO_BE_PLAYED",
                "fr.telrobex.player.ACTION_PLAYLIST_STARTED",
                "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED",
                "fr.telrobex.player.ACTION_PLAYLIST_ITEM_COMPLETED",
                "fr.telrobex.player.ACTION_PLAYLIST_COMPLETED",
                "fr.telrobex.player.ACTION_MEDIA_STARTED",
                "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED",
                "fr.telrobex.player.ACTION_PLAYER_ON_ERROR"
        };
    }

    /**
     * Hands the intent to a background task on the local tracking executor, so building the lines
     * and the file work that follows run off the calling thread. A failure to start the task is
     * only logged.
     */
    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        try {
            new DealWithPlayerBroadcastTask(this).executeOnExecutor(FtvExecutor.LOCAL_TRACKING_EXECUTOR, intent);
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error when logging for trick mode console.", e);
        }
    }

    @Override
    public void unregister() {
        try {
            // cancel(false) does not interrupt a running doInBackground; it only stops that task's
            // onPostExecute from updating the view.
            if (mUpdateConsoleTask != null)
                mUpdateConsoleTask.cancel(false);

            super.unregister();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying unregister TrickModeReceiver.", e);
        }
    }

    /**
     * Dumps the player attributes as a block without timestamps; called each time a loading state
     * is broadcast, so every load adds another block.
     */
    private void recordPlayerAttributes() {
        recordPlayerConsoleLine("- ---------  Attributes (Loading state)  --------", false);
        recordPlayerConsoleLine("- AutoStart : " + mAttributes.autoStart, false);
        recordPlayerConsoleLine("- StartPositionSec : " + mAttributes.startPositionSec, false);
        recordPlayerConsoleLine("- Ads : " + mAttributes.ads, false);
        recordPlayerConsoleLine("- UiControlView : " + mAttributes.uiControlView, false);
        recordPlayerConsoleLine("- FullscreenInOutEnabled : " + mAttributes.fullscreenInOutEnabled, false);
        recordPlayerConsoleLine("- ForceImmersion : " + mAttributes.forceImmersion, false);
        recordPlayerConsoleLine("- FullscreenAutoEnabled : " + mAttributes.fullscreenAutoEnabled, false);
        recordPlayerConsoleLine("- AutoPlayOnResume : " + mAttributes.autoPlayOnResume, false);
        recordPlayerConsoleLine("- EStatLevel5 : " + mAttributes.eStatLevel5, false);
        recordPlayerConsoleLine("- PlaylistTitle : " + mAttributes.playlistTitle, false);
        recordPlayerConsoleLine("- AdaptiveStartBitrate : " + mAttributes.adaptiveStartBitrate, false);
        recordPlayerConsoleLine("- AdaptiveStartBitrateWifi : " + mAttributes.adaptiveStartBitrateWifi, false);
        recordPlayerConsoleLine("- --------------------------------", false);
    }

    /**
     * Overloads for the Player file; the one-argument form and the Vast and EStat helpers always
     * add the timestamp.
     */
    private void recordPlayerConsoleLine(String lineContent, boolean prependDate) {
        recordConsoleLine(lineContent, ConsoleType.Player, prependDate);
    }

    private void recordPlayerConsoleLine(String lineContent) {
        recordConsoleLine(lineContent, ConsoleType.Player, true);
    }

    private void recordVastConsoleLine(String lineContent) {
        recordConsoleLine(lineContent, ConsoleType.Vast, true);
    }

    private void recordEStatConsoleLine(String lineContent) {
        recordConsoleLine(lineContent, ConsoleType.EStat, true);
    }

    /**
     * Each line gets its own task, so appending and redrawing happen once per line. The task
     * copies mConsoleTextView as it is at this moment, which decides whether the line is also
     * drawn.
     */
    private void recordConsoleLine(String lineContent, ConsoleType consoleType, boolean prependDate) {
        mUpdateConsoleTask = new UpdateConsoleTask(mContext, mConsoleTextView, consoleType);
        // The timestamp is taken when the line is queued, not when the task writes it to the file.
        mUpdateConsoleTask.executeOnExecutor(FtvExecutor.LOCAL_TRACKING_EXECUTOR, (prependDate ? CONSOLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())) : "") + lineContent);
    }

    /**
     * The 5000 ms window is fixed from its first press, not sliding. If a window opens at T, a
     * press at T+4999 joins it, while a press at T+5001 clears the records and opens a new window.
     * So all 8 presses must fall inside one window.
     */
    private void onVolumeKeyDown(int keyCode) {
        if (System.currentTimeMillis() > (mBeginCombinationTimeMs + ACTIVE_COMBINATION_TIMER_MS)) {
            mBeginCombinationTimeMs = System.currentTimeMillis();
            mRecords.clear();
        }

        if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP) {
            mRecords.add(TrickModeReceiver.KeyEvent.VolUp);
        }
        else if (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
            mRecords.add(TrickModeReceiver.KeyEvent.VolDown);
        }

        // Walks backwards from the newest press: i = 0 compares the last record with the last
        // combination key, i = 1 the one before, and so on. The first mismatch stops the check,
        // but the records are kept, so a correct run of 8 in the same window still matches as a
        // suffix.
        for (int i = 0; i < mRecords.size(); i++) {
            if (i < ACTIVE_COMBINATION.length) {
                // With fewer than 8 records the loop runs out before index 0 is reached, so
                // nothing happens. For example, Up, Down, Up matches at i = 0 and i = 1, then
                // fails at i = 2 against Down.
                if (mRecords.get(mRecords.size() - 1 - i) == ACTIVE_COMBINATION[ACTIVE_COMBINATION.length - 1 - i]) {
                    // Reaching combination index 0 means all 8 keys matched. Clearing the records
                    // first means the next press starts again from nothing.
                    if (ACTIVE_COMBINATION.length - 1 - i == 0) {
                        mRecords.clear();
                        showPlayerTrickMode();
                        break;
                    }
                }
                else {
                    break;
                }
            }
        }
    }

    /**
     * The listeners are set only while mConsoleTextView is null, that is on the first open or
     * after exit. Opening the console while it is already showing only reloads the current type.
     */
    private void showPlayerTrickMode() {
        Log.v(LOG_TAG, "Show player trick mode console.");
        if (mTrickModeLayout != null) {
            if (mConsoleTextView == null) {
                this.mConsoleTextView = mTrickModeLayout.getConsoleTextView();

                mTrickModeLayout.getConsoleDisplayButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps to the next type and wraps after the last: with 3 types, tag 2
                        // becomes 3, which resets to 0 (Player). The button then shows the new
                        // type's name.
                        int tag = (int) mTrickModeLayout.getConsoleDisplayButton().getTag() + 1;

                        if (tag >= ConsoleType.values().length)
                            tag = 0;

                        mTrickModeLayout.getConsoleDisplayButton().setTag(tag);
                        mTrickModeLayout.getConsoleDisplayButton().setText(ConsoleType.values()[tag].name());

                        showConsoleContent(ConsoleType.values()[tag]);
                    }
                });

                // Exit hides the layout and drops the view reference. Lines recorded after this
                // are only written to files, and the next show fetches the view again and sets
                // these listeners again.
                mTrickModeLayout.getExitButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTrickModeLayout.setVisibility(View.GONE);
                        mConsoleTextView = null;
                    }
                });

                // Copies the raw file of the type on screen, found through the TextView tag, to
                // the clipboard. The "<br/>" markers stay in the copied text, because only the
                // display runs it through Html.fromHtml.
                mTrickModeLayout.getExportButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String consoleFileName = ((ConsoleType) mConsoleTextView.getTag()).fileName;
                            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(consoleFileName), Charset.forName(UTF8).newDecoder()));
                            StringBuilder readedFileContentBuilder = new StringBuilder();
                            String str;
                            while ((str = reader.readLine()) != null) {
                                readedFileContentBuilder.append(str);
                            }
                            reader.close();

                            // Any failure here, including a missing file for a type that has
                            // logged nothing, is caught and logged, and no toast is shown.
                            ClipData clip = ClipData.newPlainText("FtvPlayer", readedFileContentBuilder.toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(mContext, "Copy log in clipboard done !", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.w(LOG_TAG, "Error when trying to export console content", e);
                        }
                    }
                });

                mTrickModeLayout.setVisibility(View.VISIBLE);
            }

            // Reached on every open, so the view always shows the remembered type.
            showConsoleContent(this.mCurrentConsoleType);
        }
    }

    /**
     * Tagging the view with the type must come before the task is built, because the task compares
     * that tag with its own type to decide whether it may redraw. The task is started with no
     * line, so it only reads the file and shows it.
     */
    private void showConsoleContent(ConsoleType consoleTypeToShow) {
        this.mCurrentConsoleType = consoleTypeToShow;
        this.mConsoleTextView.setTag(mCurrentConsoleType);

        this.mUpdateConsoleTask = new UpdateConsoleTask(mContext, mConsoleTextView, this.mCurrentConsoleType);
        this.mUpdateConsoleTask.executeOnExecutor(FtvExecutor.LOCAL_TRACKING_EXECUTOR);
    }

    /**
     * Each type maps to one private app file; its order in values() sets the cycling order of the
     * display button and the index kept in the button's tag.
     */
    private enum ConsoleType {
        Player("ftv_player_console"),
        Vast("ftv_vast_console"),
        EStat("ftv_estat_console");

        final String fileName;

        ConsoleType(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * Charset and pieces of line format used by both tasks below; NULL is written in place of any
     * absent object.
     */
    public static final String UTF8 = "UTF-8";
    public static final String SEPARATOR = " - ";
    public static final String COLON = " : ";
    public static final String NULL = "null";

    /**
     * Turns one broadcast into console lines. Ad tracking data goes to the Vast file, estat
     * tracking data to the EStat file, and every other action to the Player file.
     */
    private static class DealWithPlayerBroadcastTask extends AsyncTask<Intent, Void, Void> {

        private final TrickModeReceiver mTrickModeReceiver;

        DealWithPlayerBroadcastTask(TrickModeReceiver trickModeReceiver) {
            this.mTrickModeReceiver = trickModeReceiver;
        }

        /**
         * An action that matches no branch writes nothing. Any exception thrown inside a branch is
         * caught below, so that broadcast is only logged as a warning.
         */
        @Override
        protected Void doInBackground(Intent... params) {
            try {
                Intent intent = params[0];
                String action = intent.getAction();

                if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED".equals(action)) {
                    FtvPlayerState state = (FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");

                    // The attributes block is written only on loading states; other state changes
                    // add nothing to the console.
                    if (state.isLoading()) {
                        this.mTrickModeReceiver.recordPlayerAttributes();
                    }
                } else if ("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED".equals(action)) {
                    InfoOeuvre infoOeuvre = intent.getParcelableExtra("fr.telrobex.player.EXTRA_PLAYER_CONTENT_RETRIEVED");

                    if (infoOeuvre != null) {
                        this.mTrickModeReceiver.recordPlayerConsoleLine(
                                "ACTION_SCHEDULER_CONTENT_RETRIEVED" +
                                COLON +
                                intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO"));

                        // One line per video, in the form "format|geo:value|url", or a single note
                        // when the result holds no list.
                        if (infoOeuvre.getVideos() != null) {
                            for (Video video : infoOeuvre.getVideos()) {
                                mTrickModeReceiver.recordPlayerConsoleLine(" - " + video.getFormat() + "|geo:" + video.getGeoblocage() + "|" + video.getUrl());
                            }
                        }
                        else {
                            mTrickModeReceiver.recordPlayerConsoleLine(" - No videos in gio result");
                        }
                    }
                    else {
                        // When the content object is missing, the label written is
                        // ACTION_PLAYER_CONTENT_RETRIEVED, not the scheduler action's name.
                        mTrickModeReceiver.recordPlayerConsoleLine("ACTION_PLAYER_CONTENT_RETRIEVED" + COLON + NULL);
                    }
                } else if ("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED".equals(action)) {
                    Video video = intent.getParcelableExtra("fr.telrobex.player.EXTRA_PLAYER_CONTENT_VIDEO_EXTRACTED");
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED" +
                                    COLON +
                                    intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO") +
                                    SEPARATOR +
                                    (video != null ? video.getUrl() : NULL));
                } else if ("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_SCHEDULER_AD_PLAN_CALL" +
                                    SEPARATOR + intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO") +
                                    " - sitepage : " + intent.getStringExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_SITE_PAGE") +
                                    " - durationMin : " + intent.getIntExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", 0));
                } else if ("fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL".equals(action)) {
                    // The TAG_OAS extra takes priority. The CAID/CSID line is written only when
                    // both are present, and with neither, nothing is logged. A missing duration
                    // shows as 0.
                    if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS")) {
                        mTrickModeReceiver.recordPlayerConsoleLine(
                                "EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS  :" +
                                        intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS") +
                                        " - duration : " + intent.getIntExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION", 0));
                    } else if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CAID") &&
                                intent.hasExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CSID")) {
                        mTrickModeReceiver.recordPlayerConsoleLine(
                                "EXTRA_AD_FREEWHEEL_PLAN_CALL" +
                                        " - CAID  :" +
                                        intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CAID") +
                                        " - CSID :" +
                                        intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CSID") +
                                        " - duration : " + intent.getIntExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION", 0));
                    }
                } else if ("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_RETRIEVED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_SCHEDULER_AD_PLAN_RETRIEVED" +
                                    SEPARATOR + intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO"));
                } else if ("fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_SCHEDULER_URL_TOKENIZED" +
                                    SEPARATOR + intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO"));
                } else if ("fr.telrobex.player.ACTION_PLAYER_AD_EVENT_TRACKED".equals(action)) {
                    // The tracking string is passed as it is; if it is null or empty,
                    // UpdateConsoleTask writes nothing and only refreshes the view.
                    mTrickModeReceiver.recordVastConsoleLine(intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA"));
                } else if ("fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED".equals(action)) {
                    // Same tracking extra as the ad branch, but written to the EStat file.
                    mTrickModeReceiver.recordEStatConsoleLine(intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA"));
                } else if ("fr.telrobex.player.ACTION_PLAYLIST_ITEM_CALL_TO_BE_PLAYED".equals(action)) {
                    PlaylistItem playlistItem = (PlaylistItem) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM");
                    // A missing position shows as -1, and a missing playlist item as "null"; the
                    // two branches below format their lines the same way.
                    mTrickModeReceiver.recordPlayerConsoleLine("-- " +
                            "ACTION_PLAYLIST_ITEM_CALL_TO_BE_PLAYED" +
                            COLON +
                            intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", -1) +
                            COLON +
                            (playlistItem != null ? playlistItem.ftvVideo : NULL));
                } else if ("fr.telrobex.player.ACTION_PLAYLIST_STARTED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine( "-- " + "ACTION_PLAYLIST_START");
                } else if ("fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED".equals(action)) {
                    PlaylistItem playlistItem = (PlaylistItem) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM");
                    mTrickModeReceiver.recordPlayerConsoleLine("-- " +
                            "ACTION_PLAYLIST_ITEM_STARTED" +
                            COLON +
                            intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", -1) +
                            COLON +
                            (playlistItem != null ? playlistItem.ftvVideo : NULL));
                } else if ("fr.telrobex.player.ACTION_PLAYLIST_ITEM_COMPLETED".equals(action)) {
                    PlaylistItem playlistItem = (PlaylistItem) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM");
                    mTrickModeReceiver.recordPlayerConsoleLine("-- " +
                            "ACTION_PLAYLIST_ITEM_COMPLETED" +
                            COLON +
                            intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYLIST_POSITION", -1) +
                            COLON +
                            (playlistItem != null ? playlistItem.ftvVideo : NULL));
                } else if ("fr.telrobex.player.ACTION_PLAYLIST_COMPLETED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine( "-- " + "ACTION_PLAYLIST_COMPLETED");
                } else if ("fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_MEDIA_STARTED" +
                            COLON + "is ad " + intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false) +
                            COLON + "url " + intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH"));
                } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_MEDIA_PLAYING_STARTED" );
                } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED".equals(action)) {
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_MEDIA_PLAYING_COMPLETED" );
                } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
                    // An error is written as four separate timestamped lines, each through its own
                    // task.
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "ACTION_PLAYER_ON_ERROR" +
                            COLON
                    );
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "-- FtvPlayerError " +
                                    intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", -1) +
                                    SEPARATOR +
                                    intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE"));
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "-- " +
                                    intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS"));
                    mTrickModeReceiver.recordPlayerConsoleLine(
                            "-- " +
                                    intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE"));
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error in DealWithPlayerBroadcastTask.", e);
            }

            return null;
        }
    }

    /**
     * Appends at most one line to its type's file and, only if that type is on screen, returns the
     * whole file for display. doInBackground does the file work, and onPostExecute sets the text
     * on the main thread.
     */
    private static class UpdateConsoleTask extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private final TextView mTextView;
        private final ConsoleType mConsoleType;

        private final CharsetEncoder mCharsetEncoder;
        private final CharsetDecoder mCharsetDecoder;

        /**
         * Fixed when the task is built: true only when a view exists and its tag is this task's
         * type, so switching types later does not change what this task will redraw.
         */
        private boolean mShouldUpdateCurrentConsole;

        UpdateConsoleTask(Context context, TextView textView, ConsoleType consoleTypeToLog) {
            this.mContext = context;
            this.mTextView = textView;
            this.mConsoleType = consoleTypeToLog;

            this.mCharsetEncoder = Charset.forName(UTF8).newEncoder();
            this.mCharsetDecoder = Charset.forName(UTF8).newDecoder();

            this.mShouldUpdateCurrentConsole = (this.mTextView != null &&
                    this.mTextView.getTag() == this.mConsoleType);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Started with no argument, or with a null or empty line, the task writes nothing
                // and only reads.
                if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                    // MODE_APPEND keeps earlier lines. Each entry ends with "<br/>" rather than a
                    // newline, so the display can render line breaks through Html.fromHtml.
                    OutputStreamWriter osw = new OutputStreamWriter(mContext.openFileOutput(mConsoleType.fileName, Context.MODE_APPEND), mCharsetEncoder);
                    osw.append(params[0]).append("<br/>");
                    osw.close();
                }

                // Returns null when the file does not exist yet, for example when the Vast type is
                // picked before any ad event; the view then shows "-- Empty --".
                if (this.mShouldUpdateCurrentConsole && mContext.getFileStreamPath(mConsoleType.fileName).exists()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(mConsoleType.fileName), mCharsetDecoder));
                    StringBuilder readedFileContentBuilder = new StringBuilder();
                    String str;
                    // readLine drops any real newline inside an entry, so entries that contain one
                    // lose it when joined.
                    while ((str = reader.readLine()) != null) {
                        readedFileContentBuilder.append(str);
                    }

                    reader.close();

                    return readedFileContentBuilder.toString();
                }
            }
            catch (Exception e) {
                Log.w(LOG_TAG, "Error when updating console line.", e);
                // Cancelling after a failure means onPostExecute is not called, so the view keeps
                // its previous text instead of showing "-- Empty --".
                this.cancel(false);
            }
            return null;
        }

        /**
         * The view is updated only if it is still visible and shows this task's type; an empty or
         * null result shows "-- Empty --" in place of blank text.
         */
        @Override
        protected void onPostExecute(String consoleTextToShow) {
            if (mShouldUpdateCurrentConsole && mTextView != null && mTextView.getVisibility() == View.VISIBLE) {
                mTextView.setText(!TextUtils.isEmpty(consoleTextToShow) ? Html.fromHtml(consoleTextToShow) : "-- Empty --");
            }
        }
    }
}
