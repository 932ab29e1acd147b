/*
 * Declares resume, pause and fullscreen display actions for ads playback.
 */
package fr.telrobex.player.freewheel

interface FreeWheelUiControllerCallback {
    fun resumeAds()
    fun pauseAds()
    fun displayAdsInFullScreen(enabled: Boolean)
}
