/*
 * Lets a caller take or release control and report an error message.
 */
package fr.telrobex.player.core.control

interface FtvRemoteInterface {
    fun takeControl()

    fun releaseControl()

    fun onError(error: String)

}
