/*
 * The two lifecycle states of the host screen that are reported to state listeners.
 */
package fr.telrobex.player.core.state

enum class ActivityState {
    RESUMED,
    PAUSED
}
