/*
 * The two ways the player layout can be shown: inline in its slot, or as a full-screen overlay.
 */
package fr.telrobex.player.ui.display;

public enum DisplayMode {
    InLine,
    Fullscreen
}
