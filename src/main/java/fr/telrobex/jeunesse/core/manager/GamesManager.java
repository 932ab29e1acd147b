/*
 * Fetches the game list through one repository, built once in the constructor over a datastore
 * bound to the given context and base URL and reused by every call; failures propagate as
 * exceptions.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;

import fr.telrobex.jeunesse.core.data.game.GamesDatastore;
import fr.telrobex.jeunesse.core.data.game.GamesRepository;
import fr.telrobex.jeunesse.core.model.Game;

import java.util.List;

public class GamesManager extends BaseManager {

    private final GamesRepository mGamesRepository;

    public GamesManager(Context context, String baseUrl) {
        super(context);

        mGamesRepository = new GamesRepository(new GamesDatastore(context, baseUrl));
    }

    public List<Game> retrieveGameList() throws Exception {
        return mGamesRepository.getGames();
    }
}
