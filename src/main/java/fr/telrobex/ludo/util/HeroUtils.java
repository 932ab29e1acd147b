/*
 * Helpers for looking up heroes by id and checking hero identity against an activity's intent
 * extra.
 */
package fr.telrobex.ludo.util;

import android.app.Activity;

import fr.telrobex.jeunesse.core.model.Hero;

import java.util.List;

public final class HeroUtils {

    private HeroUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    public static final String HERO_ID_EXTRA_NAME = "heroId";

    /**
     * Returns the position of the first hero whose id equals heroId, or -1 for a null list or no
     * match; for example, "b" in [a, b, c] gives 1.
     */
    public static int getHeroIndexById(String heroId, List<Hero> heroes) {
        int index = 0;

        if (heroes == null) {
            return -1;
        }

        for (Hero hero : heroes) {
            if (hero.id.equals(heroId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * True only when the activity exists, is not finishing, the hero is non-null and the "heroId"
     * intent extra equals the hero's id.
     */
    public static boolean areRequestedAndReceivedHeroesEqual(Hero hero, Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && hero != null
                && activity.getIntent().getStringExtra(HERO_ID_EXTRA_NAME).equals(hero.id);
    }

    public static boolean isOfflineType(Hero hero) {
        // The constant comes first, so a hero with a null id yields false instead of throwing.
        return hero != null && "offline".equals(hero.id);
    }
}
