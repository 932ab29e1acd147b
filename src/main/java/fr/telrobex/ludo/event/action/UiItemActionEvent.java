/*
 * Carries one UI action code, picked from the constants below, and a sound flag as an immutable
 * event object. The UiItemAction annotation lets lint check that callers pass one of the listed
 * codes. It has source retention, so nothing is checked at run time and any int still compiles.
 * Building the event with only the code sets the flag to false.
 */
package fr.telrobex.ludo.event.action;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UiItemActionEvent {

    /**
     * Compare these codes by value only. 6 is unassigned, and HOME_SCREEN_HIDDEN (16) sits below
     * HOME_SCREEN_DISPLAYED (17), so no arithmetic or ordering over the values holds.
     */
    public static final int CLICK_CLOSE_APP = 0;
    public static final int CLICK_PARENT_AREA = 1;
    public static final int CLICK_BALLOON = 2;
    public static final int START_BALLOON = 3;
    public static final int CLICK_SUN = 4;
    public static final int CLICK_HERO_BACK = 5;
    public static final int SWIPE_HEROES_LIST = 7;
    public static final int SECURITY_POPIN_DISPLAYED = 8;
    public static final int SECURITY_POPIN_HIDDEN = 9;
    public static final int EXIT_POPIN_DISPLAYED = 10;
    public static final int EXIT_POPIN_HIDDEN = 11;
    public static final int BALLOON_ANIMATION_START = 12;
    public static final int BALLOON_ANIMATION_END = 13;
    public static final int SUN_ANIMATION_START = 14;
    public static final int SUN_ANIMATION_END = 15;
    public static final int HOME_SCREEN_DISPLAYED = 17;
    public static final int HOME_SCREEN_HIDDEN = 16;

    /**
     * Error and download related codes use their own range, starting at 100, apart from the
     * interaction codes above.
     */
    public static final int ERROR_NO_VIDEOS = 100;
    public static final int ERROR_CONNECTIVITY_POPIN_DISPLAYED = 101;
    public static final int DOWNLOAD_ERROR_WIFI_POPIN_DISPLAYED = 102;
    public static final int DOWNLOAD_ERROR_WIFI_POPIN_HIDDEN = 103;
    public static final int DOWNLOAD_CONFIRMATION_POPIN_DISPLAYED = 104;
    public static final int DOWNLOAD_CONFIRMATION_POPIN_HIDDEN = 105;
    public static final int DOWNLOAD_IN_PROGRESS = 106;
    public static final int HOME_ERROR_CONNECTIVITY_POPIN_DISPLAYED = 107;

    /**
     * A new constant must also be added to this IntDef list, or lint flags callers that pass it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CLICK_CLOSE_APP, CLICK_PARENT_AREA, CLICK_BALLOON, START_BALLOON, CLICK_SUN,
            CLICK_HERO_BACK, SWIPE_HEROES_LIST, SECURITY_POPIN_DISPLAYED, SECURITY_POPIN_HIDDEN,
            EXIT_POPIN_DISPLAYED, EXIT_POPIN_HIDDEN, BALLOON_ANIMATION_START, BALLOON_ANIMATION_END,
            SUN_ANIMATION_START, SUN_ANIMATION_END, HOME_SCREEN_DISPLAYED, HOME_SCREEN_HIDDEN,
            ERROR_NO_VIDEOS, ERROR_CONNECTIVITY_POPIN_DISPLAYED, DOWNLOAD_ERROR_WIFI_POPIN_DISPLAYED,
            DOWNLOAD_ERROR_WIFI_POPIN_HIDDEN, DOWNLOAD_CONFIRMATION_POPIN_DISPLAYED,
            DOWNLOAD_CONFIRMATION_POPIN_HIDDEN, DOWNLOAD_IN_PROGRESS, HOME_ERROR_CONNECTIVITY_POPIN_DISPLAYED})
    public @interface UiItemAction {
    }

    @UiItemAction
    private final int mUiItemAction;

    private final boolean mReturnsSoundPlayed;

    public UiItemActionEvent(@UiItemAction int uiItemAction) {
        this(uiItemAction, false);
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field.
     */
    public UiItemActionEvent(@UiItemAction int uiItemAction, boolean mReturnsSoundPlayed) {
        this.mUiItemAction = uiItemAction;
        this.mReturnsSoundPlayed = mReturnsSoundPlayed;
    }

    @UiItemAction
    public int getUiItemAction() {
        return mUiItemAction;
    }

    public boolean returnsSoundPlayed() {
        return mReturnsSoundPlayed;
    }

    @Override
    public String toString() {
        return "mUiItemAction=" + mUiItemAction + ",returnsSoundPlayed=" + mReturnsSoundPlayed;
    }

}
