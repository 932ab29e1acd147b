/*
 * Request to load a hero's playlist by id, with a boxed deep-link flag that nothing here checks
 * for null.
 */
package fr.telrobex.ludo.event.playlist;

public class LoadHeroPlaylistEvent {

    private String mHeroId;
    private Boolean mFromDeepLink;

    public LoadHeroPlaylistEvent(String heroId, Boolean fromDeepLink) {

        mHeroId = heroId;
        mFromDeepLink = fromDeepLink;
    }

    public String getHeroId() {
        return mHeroId;
    }

    public Boolean getFromDeepLink() {
        return mFromDeepLink;
    }

}
