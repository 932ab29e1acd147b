/*
 * Maps each ad slot type to the string identifier stored with it.
 */
package fr.telrobex.player.freewheel

// Available slot types.
enum class FreeWheelEnumTypeSlot(val value: String) {
    PREROLL("pre_slot"),
    MIDROLL("mid_slot");
}
