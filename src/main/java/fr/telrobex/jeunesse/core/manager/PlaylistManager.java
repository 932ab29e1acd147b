/*
 * Loads heroes and per-hero video playlists; each call builds a new repository over a new
 * datastore created with this manager's context and the REMOTE constant, so nothing is cached here
 * and failures propagate to the caller.
 */
package fr.telrobex.jeunesse.core.manager;

import android.content.Context;

import fr.telrobex.jeunesse.core.data.hero.HeroesDatastore;
import fr.telrobex.jeunesse.core.data.hero.HeroesRepository;
import fr.telrobex.jeunesse.core.data.video.PlaylistDatastore;
import fr.telrobex.jeunesse.core.data.video.PlaylistRepository;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.Video;

import hugo.weaving.DebugLog;

import java.util.List;

public class PlaylistManager extends BaseManager {

    /**
     * Passed unchanged to both datastores.
     */
    private static final String REMOTE = "zouzous";

    public PlaylistManager(Context context) {
        super(context);
    }

    @Deprecated
    @DebugLog
    public List<Hero> retrieveHeroesList() throws Exception {
        HeroesRepository repository = new HeroesRepository(new HeroesDatastore(getContext(), REMOTE));
        return repository.getHeroes();
    }

    @DebugLog
    public List<Video> retrieveVideoPlaylistByHeroId(String heroId) throws Exception {
        PlaylistRepository repository = new PlaylistRepository(new PlaylistDatastore(getContext(), REMOTE));
        return repository.getVideosByHeroId(heroId);
    }
}
