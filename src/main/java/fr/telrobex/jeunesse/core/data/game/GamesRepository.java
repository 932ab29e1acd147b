package fr.telrobex.jeunesse.core.data.game;

import fr.telrobex.jeunesse.core.model.Game;

import java.util.List;

/**
 * A central repository taking charge of managing the {@link GamesDatastore} logic
 * and also all inner application logic requiring caching features.
 */
@SuppressWarnings("unused")
public class GamesRepository {

    /**
     * Every call passes through to this datastore; nothing is cached here.
     */
    private GamesDatastore mGamesDatastore;

    /**
     * Instantiates a new Games repository.
     *
     * @param gamesDatastore the games datastore instance
     */
    public GamesRepository(GamesDatastore gamesDatastore) {
        // Ownership of the datastore stays with the caller.
        mGamesDatastore = gamesDatastore;
    }

    /**
     * Gets all games.
     *
     * @return the games
     * @throws Exception the exception if any
     */
    public List<Game> getGames() throws Exception {
        // Propagates network and parsing exceptions and null results from the datastore.
        return mGamesDatastore.getGames();
    }

}
