package fr.telrobex.jeunesse.core.data.video;

import fr.telrobex.jeunesse.core.model.Video;

import java.util.List;

/**
 * A central repository taking charge of managing the {@link PlaylistDatastore} logic
 * and also all inner application logic requiring caching features.
 */
@SuppressWarnings("unused")
public class PlaylistRepository {

    /**
     * The videos datastore instance.
     */
    private PlaylistDatastore mPlaylistDatastore;

    /**
     * Instantiates a new videos repository.
     *
     * @param playlistDatastore the videos datastore
     */
    public PlaylistRepository(PlaylistDatastore playlistDatastore) {
        // Holds the datastore supplied by the caller.
        mPlaylistDatastore = playlistDatastore;
    }

    /**
     * Gets the playlist videos of a hero.
     *
     * @param heroId the hero id
     * @return the videos by hero id
     * @throws Exception the exception if any
     */
    public List<Video> getVideosByHeroId(String heroId) throws Exception {
        // Delegates directly; an unknown hero id surfaces as a null body or an exception.
        return mPlaylistDatastore.getVideos(heroId);
    }

    /**
     * Gets offline videos.
     *
     * @return the offline videos
     * @throws Exception the exception if any
     */
    public List<Video> getOfflineVideos() throws Exception {
        // Blocking like the datastore call, so it must run off the main thread.
        return mPlaylistDatastore.getOfflineVideos();
    }

}
