/*
 * Hooks the ad layer uses to drive the main video, fullscreen mode and error reports.
 */
package fr.telrobex.player.freewheel

interface FreeWheelCallback {

    fun playMainVideo()

    fun pauseMainVideo()

    fun onAdPlayingStarted()

    fun enableFullScreen(enabled: Boolean)

    fun onError(error: String?)
}
