package fr.telrobex.ludo.ui.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import fr.telrobex.ludo.TestHost;
import fr.telrobex.ludo.event.playlist.LaunchVideosPlaylistEvent;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.player.FtvPlayer;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.ui.widget.AbstractWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The player's tests' host: what a device has and Robolectric lacks (an H.264 decoder for the
 * stand-in's HLS, an MP3 one for its audio renditions, a clock that runs), HeroActivity opened
 * and closed, and records of what the player broadcasts and the app posts.
 */
public final class PlayerHost {

    /**
     * Only one activity at a time. A second openHero without close() drops the first without
     * destroying it.
     */
    private static ActivityController<HeroActivity> sHero;

    private PlayerHost() {
    }

    /** The stand-in, the decoders, then HeroActivity opened on a hero and started. */
    public static ActivityController<HeroActivity> openHero(String heroId) throws Exception {
        // The backend and decoders come before the activity is built, so whatever it sets up on
        // create already finds them.
        TestHost.standIn();
        addDecoders();
        Intent intent = new Intent().putExtra(HeroUtils.HERO_ID_EXTRA_NAME, heroId);
        // Only created and started. Resuming waits for show(), which leaves room for record().
        sHero = Robolectric.buildActivity(HeroActivity.class, intent).create().start();
        return sHero;
    }

    /**
     * Ends the test's HeroActivity as leaving it would, so its player and receivers (the
     * LocalBroadcastManager outlives a test) don't act in the next test. (The next test's
     * application starts with a new EventBus: TestLudoApplication.)
     */
    public static void close() {
        if (sHero != null) {
            // Lifecycle order. Setting the field to null makes a second close() a no-op.
            sHero.pause().stop().destroy();
            sHero = null;
        }
        // Runs what the teardown posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts what openHero made, once the test has its player's recorder in place. */
    static HeroActivity show(ActivityController<HeroActivity> hero) {
        // null: there is no saved state.
        return hero.postCreate(null).resume().visible().get();
    }

    /** The names of the player's widgets that show now. */
    static List<String> widgets(View view) {
        List<String> shown = new ArrayList<>();
        // isShown() counts only a view that is visible along with all its ancestors. Nested
        // widgets are both listed, in tree order.
        if (view instanceof AbstractWidget && view.isShown()) {
            shown.add(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(widgets(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }

    /** The decoders a device has for the stand-in's HLS: H.264 and MP3. */
    public static void addDecoders() {
        // Capabilities for 1080p H.264 at High profile, level 5.1.
        decoder("video/avc", MediaFormat.createVideoFormat("video/avc", 1920, 1080),
                CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel51);
        decoder("audio/mpeg", MediaFormat.createAudioFormat("audio/mpeg", 48000, 2), 0, 0);
    }

    private static void decoder(String mime, MediaFormat format, int profile, int level) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setProfileLevels(new CodecProfileLevel[]{profileLevel});
        // Only the video decoder declares a color format.
        if (mime.startsWith("video")) {
            capabilities.setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        // The name is "host." plus the MIME type with dots, for example host.video.avc.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host." + mime.replace('/', '.')).setCapabilities(capabilities.build()).build());
        // The video decoder hands its input on; the audio one gives the PCM of an MPEG-2 layer III
        // frame (the stand-in's audio: 576 samples, mono, 16 bits).
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(200000, 200000, mime.startsWith("video")
                ? (in, out) -> out.put(in) : (in, out) -> out.put(new byte[576 * 2])));
    }

    /**
     * Runs the app for up to timeoutMs of its clock, 20 ms at a time, while the player's threads
     * and the network work in real time; returns done's last answer.
     */
    public static boolean run(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        // Each turn advances the main looper 20 ms and sleeps 5 ms in real time so background
        // threads progress. A 20000 ms timeout is at most 1000 turns. With done always false, the
        // call is a plain wait.
        for (long t = 0; t < timeoutMs && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Runs what is due without moving the clock, then asks done again, so a condition reached
        // on the last step counts.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Whether a widget of that class is in the player and shown. */
    static boolean shows(View player, Class<?> widget) {
        // Only the first match in depth-first order is checked. The cast assumes the class is a
        // View.
        View found = (View) find(player, widget);
        return found != null && found.isShown();
    }

    /**
     * Depth-first, starting with the view itself. Returns null when nothing matches.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the player a playlist of content ids as the app's hero manager does. */
    static void launch(String... ids) {
        FtvVideo[] videos = new FtvVideo[ids.length];
        for (int i = 0; i < ids.length; i++) {
            videos[i] = FtvVideo.createFromId(ids[i]);
        }
        // Playback starts at index 0, the first id.
        EventBus.getDefault().post(new LaunchVideosPlaylistEvent(videos, 0, null));
    }

    /** Records the app's events (on its EventBus) from now on. */
    static List<Object> appEvents() {
        AppEvents events = new AppEvents();
        EventBus.getDefault().register(events);
        return events.seen;
    }

    public static class AppEvents {
        /**
         * Written as events arrive while the test may be iterating it. Iteration sees a snapshot.
         */
        final List<Object> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            seen.add(event);
        }
    }

    /** Records the player's broadcasts: the action, then the state, error message or tracks it carries. */
    static List<String> record(FtvPlayer player, final String... actions) {
        final List<String> seen = new CopyOnWriteArrayList<>();
        // Scoped to this player's UUID, and only for the actions given.
        new FtvPlayerBroadcastReceiver(player.getContext(), player.getAttributes().playerUUID) {
            @Override
            public String[] getActionFilter() {
                return actions;
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                // Strips the prefix, so entries read like "PLAYER_STATE_CHANGED READY".
                String action = intent.getAction().replace("fr.telrobex.player.ACTION_", "");
                Object state = intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
                // A state takes precedence over an error message. With neither, the entry is the
                // action alone.
                String what = state != null ? ((FtvPlayerState) state).name()
                        : intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE");
                // Track actions carry their list if present, otherwise a single code.
                if (action.contains("_TRACK_")) {
                    String kind = action.startsWith("SUBTITLES") ? "SUBTITLES" : "AUDIO";
                    String[] tracks = intent.getStringArrayExtra("fr.telrobex.player.EXTRA_" + kind + "_TRACK_CODES_LIST");
                    what = tracks != null ? Arrays.toString(tracks)
                            : intent.getStringExtra("fr.telrobex.player.EXTRA_" + kind + "_TRACK_CODE");
                }
                seen.add(action + (what != null ? " " + what : ""));
            }
        }.register();
        return seen;
    }
}
