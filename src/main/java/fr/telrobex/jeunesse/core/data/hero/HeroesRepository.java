package fr.telrobex.jeunesse.core.data.hero;

import fr.telrobex.jeunesse.core.model.Hero;

import java.util.List;

/**
 * A central repository taking charge of managing the {@link HeroesDatastore} logic
 * and also all inner application logic requiring caching features.
 */
@SuppressWarnings("unused")
public class HeroesRepository {

    /**
     * The heroes datastore instance.
     */
    private HeroesDatastore mHeroesDatastore;

    /**
     * Instantiates a new heroes repository.
     *
     * @param heroesDatastore the heroes datastore
     */
    public HeroesRepository(HeroesDatastore heroesDatastore) {
        // Holds the datastore supplied by the caller.
        mHeroesDatastore = heroesDatastore;
    }

    /**
     * Gets heroes list.
     *
     * @return the heroes
     * @throws Exception the exception if any
     */
    public List<Hero> getHeroes() throws Exception {
        // Passes through directly; exceptions and null results reach the caller.
        return mHeroesDatastore.getHeroes();
    }

}
