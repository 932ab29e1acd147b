package fr.telrobex.ludo.tracking;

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
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.util.HeroUtils;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * An episode playing for the ad and tracking tests: the stand-in, the decoders a device has for its
 * HLS (H.264, MP3; as ui.player.PlayerHost sets them), HeroActivity created on a hero, and the
 * player's broadcasts recorded.
 */
public final class EpisodeHost {

    private EpisodeHost() {
    }

    /** HeroActivity created and started; show it with postCreate(null).resume().visible(). */
    public static ActivityController<HeroActivity> openHero(String heroId) throws Exception {
        TestHost.standIn();
        decoder("video/avc", MediaFormat.createVideoFormat("video/avc", 1920, 1080), CodecProfileLevel.AVCProfileHigh,
                CodecProfileLevel.AVCLevel51);
        decoder("audio/mpeg", MediaFormat.createAudioFormat("audio/mpeg", 48000, 2), 0, 0);
        return Robolectric.buildActivity(HeroActivity.class, new Intent().putExtra(HeroUtils.HERO_ID_EXTRA_NAME, heroId))
                .create().start();
    }

    /** Runs the app's clock 20 ms at a time, up to timeoutMs, while the player's threads work. */
    public static boolean run(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        for (long t = 0; t < timeoutMs && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    /** The broadcasts of one player channel (a player's or its ads player's UUID): action, video path. */
    public static List<String> record(Context context, String playerUUID, final String... actions) {
        final List<String> seen = new CopyOnWriteArrayList<>();
        new FtvPlayerBroadcastReceiver(context, playerUUID) {
            @Override
            public String[] getActionFilter() {
                return actions;
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                seen.add(intent.getAction().replace("fr.telrobex.player.ACTION_", "") + " "
                        + intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH"));
            }
        }.register();
        return seen;
    }

    public static <T extends View> T find(View view, Class<T> type) {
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

    private static void decoder(String mime, MediaFormat format, int profile, int level) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setProfileLevels(new CodecProfileLevel[]{profileLevel});
        if (mime.startsWith("video")) {
            capabilities.setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("host." + mime.replace('/', '.')).setCapabilities(capabilities.build()).build());
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(200000, 200000, (in, out) -> out.put(in)));
    }
}
