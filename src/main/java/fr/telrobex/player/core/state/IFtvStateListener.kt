/*
 * Receives changes in player, media and host-screen state, plus updates to the playback position.
 */
package fr.telrobex.player.core.state

interface IFtvStateListener {

    fun onPlayerStateChanged(playerState: FtvPlayerState)

    fun onMediaStateChanged(mediaState: MediaState)

    fun onParentActivityStateChanged(activityState: ActivityState)

    fun onMediaPositionUpdated(position: Int)
}
