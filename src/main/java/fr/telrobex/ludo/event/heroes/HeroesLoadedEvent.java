package fr.telrobex.ludo.event.heroes;

import fr.telrobex.jeunesse.core.model.Hero;

import java.util.List;

/**
 * Event model send when heroes are loaded.
 */
public class HeroesLoadedEvent {

    /**
     * Either the list or the error is set, depending on the constructor used; the other stays
     * null.
     */
    private List<Hero> mHeroesList;
    private Throwable mError;
    /**
     * Stays 0 when a constructor without a position is used.
     */
    private int mHeroPosition;

    /**
     * Constructor with data input.
     * @param list of hero model
     * */
    public HeroesLoadedEvent(List<Hero> list) {
        mHeroesList = list;
    }

    /**
     * Constructor with data input.
     * @param list of hero model
     * @param heroPosition hero position
     * */
    public HeroesLoadedEvent(List<Hero> list, int heroPosition) {
        mHeroesList = list;
        mHeroPosition = heroPosition;
    }

    /**
     * Constructor with error input.
     * @param error input
     * */
    public HeroesLoadedEvent(Throwable error) {
        mError = error;
    }

    /**
     * Get hero list.
     * @return list of hero
     * */
    public List<Hero> getHeroesList() {
        return mHeroesList;
    }

    /**
     * Get error state.
     * @return error throwable
     * */
    public Throwable getError() {
        return mError;
    }

    /**
     * Get hero position.
     *
     * @return hero position
     */
    public int getHeroPosition() {
        return mHeroPosition;
    }

    /**
     * To string implementation.
     * @return string representation of this object
     * */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mError=");
        stringBuilder.append(mError);
        // With the error constructor the list is null, so only the error is printed.
        if (mHeroesList != null) {
            stringBuilder.append(", heroes count=");
            stringBuilder.append(mHeroesList.size());
        }
        return stringBuilder.toString();
    }
}
