/*
 * Turns a hero name into a tag form: accents are stripped, then every space and apostrophe becomes
 * a hyphen, so "Le Chat's" gives "Le-Chat-s".
 */
package fr.telrobex.ludo.util;

import fr.telrobex.jeunesse.core.util.StringUtils;

public final class LudoTagsUtils {

    private LudoTagsUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    public static String formatHeroName(String heroName) {
        return StringUtils.stripAccents(heroName)
                .replaceAll(" ", "-")
                .replaceAll("'", "-");
    }
}
