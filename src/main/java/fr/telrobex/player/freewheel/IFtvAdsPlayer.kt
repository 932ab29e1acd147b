/*
 * Declares an ads player that is also an IFtvStateListener: initAds takes attributes, a root
 * layout and a remote, and further methods launch, receive, pause, play and release ads.
 */
package fr.telrobex.player.freewheel

import android.content.Intent
import android.widget.FrameLayout
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.control.FtvRemoteInterface
import fr.telrobex.player.core.state.IFtvStateListener

interface IFtvAdsPlayer : IFtvStateListener {
    fun initAds(attrs: FtvPlayerAttrs, playerRoot: FrameLayout, remote: FtvRemoteInterface)
    fun launchAds()
    fun onAdsRetrieved(intent: Intent)
    fun pause()
    fun play()
    fun release()
}
