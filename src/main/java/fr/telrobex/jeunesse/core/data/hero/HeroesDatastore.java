package fr.telrobex.jeunesse.core.data.hero;

import android.content.Context;

import fr.telrobex.jeunesse.core.backend.HeroesService;
import fr.telrobex.jeunesse.core.data.CoreDatastore;
import fr.telrobex.jeunesse.core.model.Hero;

import java.util.List;

/**
 * A datastore class responsible of managing the heroes loading.
 */
@SuppressWarnings("unused")
public class HeroesDatastore extends CoreDatastore {

    /**
     * Instantiates a new Heroes datastore.
     *
     * @param context the app context
     * @param remote  the remote host to be used to get the heroes
     */
    public HeroesDatastore(Context context, @SourceType String remote) {
        super(context, remote);
    }

    /**
     * Use this constructor to target a platform, such as TV, that auto-detection never picks.
     */
    public HeroesDatastore(Context context, @SourceType String remote, @PlatformType String platform) {
        super(context, remote, platform);
    }


    /**
     * Gets all heroes from a remote host.
     *
     * @return the list of heroes
     * @throws Exception the exception if any
     */
    public List<Hero> getHeroes() throws Exception {
        // Rebuilds the adapter and service each call, unlike the news and games datastores.
        HeroesService service = createApiRestAdapter().create(HeroesService.class);
        // Blocking request; must not run on the main thread; null when unsuccessful.
        return service.getHeroes(mRemote, mPlatform).execute().body();
    }

}
