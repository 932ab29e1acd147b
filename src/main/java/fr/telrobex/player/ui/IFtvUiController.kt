/*
 * Contract for UI controllers set up from player attributes, registered per display mode.
 */
package fr.telrobex.player.ui

import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.ui.display.DisplayMode

interface IFtvUiController {

    fun init(attrs: FtvPlayerAttrs)

    fun register(displayMode: DisplayMode)

    fun show()

    fun hide()

    fun unregister()
}
