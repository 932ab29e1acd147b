/*
 * Player engines; PlayConfig builds a different player implementation for each.
 */
package fr.telrobex.player.core.video;

public enum RendererType {
	MediaPlayer, ExoPlayer, ExoPlayer2, VuDrmPlayer
}
