/*
 * Lifecycle stages of a PlayConfig, which prepare() and play() branch on.
 */
package fr.telrobex.player.core.video.playconfig;

public enum PlayConfigState {
    Created, PrepareCalled, Prepared, PlayCalled, Released, Paused
}
