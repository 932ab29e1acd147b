package fr.telrobex.ludo.event.heroes;

import fr.telrobex.jeunesse.core.model.Hero;

/**
 * Event send when user selects hero.
 */
public class HeroSelectedEvent {

    /**
     * Never assigned in this class, so it always reads false.
     */
    private boolean mIsManuallySelected;
    private int mPosition;
    private Hero mHero;

    /**
     * Constructor with input data.
     *
     * @param position position parameter
     * @param hero     hero model object
     */
    public HeroSelectedEvent(int position, Hero hero) {
        // The hero may be null; no check is made here.
        mPosition = position;
        mHero = hero;
    }

    /**
     * to string implementation
     *
     * @return string representation of the object
     */
    @Override
    public String toString() {
        return "position=" + mPosition + " mHero=" + mHero;
    }

    /**
     * get hero position.
     *
     * @return position int
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Set position.
     *
     * @param mPosition value
     */
    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * get hero object.
     *
     * @return hero object
     */
    public Hero getHero() {
        return mHero;
    }

}
