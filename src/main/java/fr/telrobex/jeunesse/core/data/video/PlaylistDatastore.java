package fr.telrobex.jeunesse.core.data.video;

import android.content.Context;

import fr.telrobex.jeunesse.core.backend.PlaylistService;
import fr.telrobex.jeunesse.core.data.CoreDatastore;
import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

/**
 * A datastore class responsible of managing the Videos loading.
 */
public class PlaylistDatastore extends CoreDatastore {

    /**
     * Instantiates a new Videos datastore.
     *
     * @param context the app context
     * @param remote  the remote host to be used to get the videos
     */
    public PlaylistDatastore(Context context, @SourceType String remote) {
        // The platform is detected from the tablet check, never TV.
        super(context, remote);
    }

    /**
     * Blocking request for a hero playlist; returns null when the response is unsuccessful.
     */
    public List<Video> getVideos(String heroId) throws Exception {
        PlaylistService service = getClient();
        return service.getHeroPlaylist(mRemote, mPlatform, heroId).execute().body();
    }

    /**
     * Same remote and platform segments, without a hero id.
     */
    public List<Video> getOfflineVideos() throws Exception {
        PlaylistService service = getClient();
        return service.getOfflinePlaylist(mRemote, mPlatform).execute().body();
    }

    /**
     * Builds a new adapter per request; nothing is reused between calls.
     */
    private PlaylistService getClient() {
        return createApiRestAdapter().create(PlaylistService.class);
    }

}
