/*
 * Turns method calls into local broadcasts that drive one player, identified by the UUID given at
 * construction. Most commands go through sendBroadcastControllEvent. It builds an intent with the
 * control-event action, the UUID and an integer event code, adds any extras from a Bundle, and
 * sends it with LocalBroadcastManager, so it stays inside the app's process. The mIsActive flag is
 * set by the constructor and toggled by enable and disable. It gates those broadcasts and the ad
 * click-through one, while track selection is delegated to FtvPlayerBroadcaster.
 */
package fr.telrobex.player.core.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;

/**
 * Class to commande player during listener play back
 */
public class FtvPlayerController {

	/**
	 * Copied into every intent as the player UUID extra, so each broadcast names the player it is
	 * meant for.
	 */
	private final String mPlayerUUID;
	private final Context mContext;
	/**
	 * When false, sendBroadcastControllEvent and actionAdMoreInfosOnClick drop their broadcast
	 * without notice; the track selection methods do not check it.
	 */
	private boolean mIsActive;

	public FtvPlayerController(Context context, String playerUUID) {
		mContext = context;
		mPlayerUUID = playerUUID;

		// A new controller starts active, so commands work without a separate enable call.
		enable();
	}

	/**
	 * Declared final, so the call from the constructor cannot reach a subclass override before
	 * that subclass is initialised.
	 */
	public final void enable() {
		mIsActive = true;
	}

	public final void disable() {
		mIsActive = false;
	}

	public void play() {
		sendBroadcastControllEvent(1);
	}

	public void stop() {
		sendBroadcastControllEvent(3);
	}

	public void pause() {
		sendBroadcastControllEvent(2);
	}
	
	public void next() {
		sendBroadcastControllEvent(9);
	}
	
	public void previous(){
		sendBroadcastControllEvent(10);
	}

	public void rePlay() {
		sendBroadcastControllEvent(12);
	}

	public void setFullScreen(boolean enable, boolean fullscreenOnOrientationAuto) {
		Bundle value = new Bundle();
		value.putBoolean("fr.telrobex.player.EXTRA_CONTROL_EVENT_VALUE_FULLSCREEN_AUTO_ON_ORIENTATION", fullscreenOnOrientationAuto);
		// Both states carry the orientation flag; for example setFullScreen(false, true) sends
		// event 5 with the flag set to true.
		sendBroadcastControllEvent(enable ? 4 : 5, value);
	}

	public void startSeeking(int pos) {
		Bundle value = new Bundle();
		value.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_FROM_POS_SEC", pos);
		// Seeking is split in two: the start sends 6 with the from-position key, and the stop
		// sends 7 with the to-position key that seekTo also uses.
		sendBroadcastControllEvent(6, value);
	}

	public void stopSeeking(int pos) {
		Bundle value = new Bundle();
		value.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", pos);
		sendBroadcastControllEvent(7, value);
	}

	public void seekTo(int pos) {
		Bundle value = new Bundle();
		value.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", pos);
		sendBroadcastControllEvent(8, value);
	}

	public void jumpTo(int indexOfVideoPlaylist){
		Bundle value = new Bundle();
		value.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX", indexOfVideoPlaylist);
		// Uses the same event code 8 as seekTo, and only the extra key differs; jumpAndSeekTo also
		// sends 8, carrying both keys.
		sendBroadcastControllEvent(8, value);
	}

	public void jumpAndSeekTo(int indexOfVideoPlaylist, int startPosInSec){
		Bundle value = new Bundle();
		value.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", startPosInSec);
		value.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX", indexOfVideoPlaylist);
		sendBroadcastControllEvent(8, value);
	}
	
	public void actionLaunchNewVideoUrl(String videoUrl) {
		actionLaunchNewVideoUrl(videoUrl, false);
	}

	/**
	 * Both launch variants send event 11 with the no-ad flag, which the one-argument overloads set
	 * to false; this one adds a URL extra, while actionLaunchNewVideoId adds an id extra.
	 */
	public void actionLaunchNewVideoUrl(String videoUrl, boolean forceNoAd) {
		Bundle value = new Bundle();
		value.putString("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_URL", videoUrl);
		value.putBoolean("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_NO_AD", forceNoAd);
		sendBroadcastControllEvent(11, value);
	}
	
	public void actionLaunchNewVideoId(String videoId) {
		actionLaunchNewVideoId(videoId, false);
	}
	
	public void actionLaunchNewVideoId(String videoId, boolean forceNoAd) {
		Bundle value = new Bundle();
		value.putString("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_ID", videoId);
		value.putBoolean("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_NO_AD", forceNoAd);
		sendBroadcastControllEvent(11, value);
	}
	
	/**
	 * Sends its own action instead of the control-event action and carries no event key, but keeps
	 * the same mIsActive check and UUID extra.
	 */
	public void actionAdMoreInfosOnClick(String adClickThroughUrl) {
		if (mIsActive) {
			Intent intent = new Intent("fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK");
			intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL", adClickThroughUrl);
			intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_UUID", mPlayerUUID);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	} 

	public void selectSubtitlesTrack(String language) {
		// Goes through the broadcaster obtained for this context and UUID, and is sent whatever
		// mIsActive holds.
		FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendSubtitlesTrackSelected(language);
	}
	
	public void selectAudioTrack(String language) {
		FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendAudioTrackSelected(language);
	}

	public void share(ShareType shareType) {
		Bundle data = new Bundle();
		// The constant's name is sent as text, for example "twitter", so renaming a ShareType
		// constant changes the value receivers get.
		data.putString("fr.telrobex.player.EXTRA_PLAYER_SHARE_TYPE", shareType.name());
		sendBroadcastControllEvent(13, data);
	}

	public void info() {
		sendBroadcastControllEvent(14);
	}

	public void playlist() {
		sendBroadcastControllEvent(15);
	}

	private void sendBroadcastControllEvent(int controlEvent) {
		sendBroadcastControllEvent(controlEvent, null);
	}

	/**
	 * With a null value the intent holds only the UUID and the event key; otherwise putExtras also
	 * copies the bundle's entries onto it.
	 */
	private void sendBroadcastControllEvent(int controlEvent, Bundle value) {
		if (mIsActive) {
			Intent intent = new Intent("fr.telrobex.player.ACTION_CONTROL_EVENT");
			intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_UUID", mPlayerUUID);
			intent.putExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", controlEvent);
			if (value != null) {
				intent.putExtras(value);
			}
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * The constants are lower case because share sends name() unchanged.
	 */
	public enum ShareType {
		system,
		facebook,
		twitter
	}

}
