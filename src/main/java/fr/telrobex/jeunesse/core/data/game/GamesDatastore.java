package fr.telrobex.jeunesse.core.data.game;

import android.content.Context;

import fr.telrobex.jeunesse.core.backend.GamesService;
import fr.telrobex.jeunesse.core.data.CoreDatastore;
import fr.telrobex.jeunesse.core.model.Game;

import java.util.List;

/**
 * A datastore class responsible of managing the games loading.
 */
@SuppressWarnings("unused")
public class GamesDatastore extends CoreDatastore {

    /**
     * Created lazily on the first getGames call, then reused.
     */
    private GamesService mGamesService;

    /**
     * Instantiates a new Games datastore.
     *
     * @param context the app context
     * @param remote  the remote host to be used to get the games
     */
    public GamesDatastore(Context context, @SourceType String remote) {
        super(context, remote);
    }

    /**
     * Gets all games from a remote host.
     *
     * @return the list of games
     * @throws Exception the exception if any
     */
    public List<Game> getGames() throws Exception {
        // Not synchronized; concurrent first calls may each create a service.
        mGamesService = mGamesService == null ? createApiRestAdapter().create(GamesService.class) : mGamesService;
        // Synchronous request; a null result means the response body was absent or unsuccessful.
        return mGamesService.getGames(mRemote, mPlatform).execute().body();
    }

}
