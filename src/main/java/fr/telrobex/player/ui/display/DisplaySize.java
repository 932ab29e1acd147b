/*
 * Sizes are listed largest first, so isAtLeast(x) is true when this size is x or a larger one.
 */
package fr.telrobex.player.ui.display;

public enum DisplaySize {
    ExtraExtraLarge,
    ExtraLarge,
    Large,
    Medium,
    Small,
    ExtraSmall;

    public boolean isAtLeast(DisplaySize expected) {
        return ordinal() <= expected.ordinal();
    }
}
