package fr.telrobex.ludo.event.tracking;

import fr.telrobex.jeunesse.core.model.News;

import hugo.weaving.DebugLog;

/**
 * Analytics event posted on the EventBus; each constructor fills only the fields its tag needs and
 * leaves the rest null or 0.
 */
public class TagStatEvent {

    private STAT_TAG mEvent;
    private String mHeroName;
    private String mEpisodeTitle;
    private String mVideoType;
    private String mCustomLabel;
    /**
     * Stored zero-based; the getter reports it one-based.
     */
    private int mHeroSelectedIndex;
    private int mEpisodeSelectedIndex;
    /**
     * Set only by the News constructor; null for every other tag.
     */
    private News mNews;

    @DebugLog
    public TagStatEvent(STAT_TAG event) {
        mEvent = event;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, String heroName) {
        mEvent = event;
        mHeroName = heroName;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, String heroName, int heroSelectedIndex) {
        mEvent = event;
        mHeroName = heroName;
        mHeroSelectedIndex = heroSelectedIndex;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, int heroSelectedIndex) {
        mEvent = event;
        mHeroSelectedIndex = heroSelectedIndex;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, int heroSelectedIndex, String customLabel) {
        mEvent = event;
        mHeroSelectedIndex = heroSelectedIndex;
        mCustomLabel = customLabel;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, int heroSelectedIndex, String heroName, String episodeTitle) {
        mEvent = event;
        mHeroSelectedIndex = heroSelectedIndex;
        mHeroName = heroName;
        mEpisodeTitle = episodeTitle;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, int heroSelectedIndex, String heroName, String episodeTitle,
                        int episodeSelectedIndex) {
        mEvent = event;
        mHeroSelectedIndex = heroSelectedIndex;
        mHeroName = heroName;
        mEpisodeTitle = episodeTitle;
        mEpisodeSelectedIndex = episodeSelectedIndex;
    }

    @DebugLog
    public TagStatEvent(STAT_TAG event, int heroSelectedIndex, String heroName, String episodeTitle,
                        String videoType) {
        mEvent = event;
        mHeroSelectedIndex = heroSelectedIndex;
        mHeroName = heroName;
        mEpisodeTitle = episodeTitle;
        mVideoType = videoType;
    }

    /**
     * Leaves both indexes at 0, so their getters report 1 rather than an unset value.
     */
    public TagStatEvent(STAT_TAG event, News news, String heroName) {
        mEvent = event;
        mNews = news;
        mHeroName = heroName;
    }

    public STAT_TAG getEvent() {
        return mEvent;
    }

    public String getHeroName() {
        return mHeroName;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public String getCustomLabel() {
        return mCustomLabel;
    }

    /**
     * Converts the stored zero-based index to one-based, e.g. a stored 0 is reported as 1. An
     * index never passed to the constructor also reads as 1.
     */
    public int getHeroSelectedIndex() {
        return mHeroSelectedIndex + 1;
    }

    @Override
    public String toString() {
        return mEvent.toString();
    }

    /**
     * Same one-based shift as the hero index: stored 2 is reported as 3, unset is reported as 1.
     */
    public int getEpisodeSelectedIndex() {
        return mEpisodeSelectedIndex + 1;
    }

    public News getNews() {
        return  mNews;
    }

    /**
     * Null unless the constructor taking a video type as its last String was used.
     */
    public String getVideoType() {
        return  mVideoType;
    }

    /**
     * Names are compared as enum constants; renaming one changes what toString reports, and
     * reordering changes ordinal values.
     */
    public enum STAT_TAG {
        PAGE_HOME_START,                                             // Home start - HOME
        EVENT_CONNECTIVITY_LOST,                                     // Connectivity Lost - HOME
        DATA_DELETION_GRANTED,                                       // Data Deletion Granted - HOME
        DATA_DELETION_DENIED,                                        // Data Deletion Denied - HOME
        DATA_DELETION_AUTO,                                          // Data Deletion Auto - HOME
        CLICK_HERO_ITEM,                                             // CLick hero item - HOME
        CLICK_HERO_BACK,                                             // CLick hero back - HOME
        CLICK_PLAYER_CONTROL_FULLSCREEN_IN,                          // Click player in
        CLICK_PLAYER_CONTROL_FULLSCREEN_OUT,                         // Click player out
        PAGE_APP_BACKGROUND,                                         // APP background
        PAGE_APP_FOREGROUND,                                         // APP foreground
        PAGE_EXIT_CONFIRMATION_DIALOG,                               // Exit confirmation dialog
        PAGE_SPLASH_EXIT,                                            // Page splash exit
        PAGE_HOME_WEBTV,                                             // Page home webtv
        PAGE_HOME_SELECT_VIDEO,                                      // Page home select video
        PAGE_HOME_PASSIVE_ZONE,                                      // Page home click on passive zone
        PAGE_PARENTS,                                                // Page Parents
        PAGE_PARENTS_FEEDBACK,                                       // Page feedback
        PAGE_PARENTS_LEGALS,                                         // Page Legal pages
        PAGE_SECURITY_CALCULATOR_DIALOG,                             // Popin security calculator
        CLICK_HERO_PLAYLIST_LEFT_ARROW,                              // Click on Hero playlist in left arrow
        CLICK_HERO_PLAYLIST_RIGHT_ARROW,                             // Click on Hero playlist in right arrow
        CLICK_HERO_PLAYLIST_SWIPE,                                   // Swipe of an hero playlist
        CLICK_HOME_CLOSE_BUTTON,                                     // Click home close button
        CLICK_HOME_PARENTS_BUTTON,                                   // Click Parents button
        CLICK_HOME_SELECT_VIDEO,                                     // Click Select video from main menu
        CLICK_EXIT_CONFIRMATION_DIALOG_BACK,                         // Click main confirmation back
        CLICK_EXIT_CONFIRMATION_DIALOG_EXIT_BUTTON,                  // Click main confirmation quit
        CLICK_EXIT_CONFIRMATION_DIALOG_OVERLAY,                      // Click main confirmation overlay
        CLICK_EXIT_CONFIRMATION_DIALOG_STAY_BUTTON,                  // Click main confirmation stay
        CLICK_PARENTS_FEEDBACK_BUTTON,                               // Click feedback button
        CLICK_PARENTS_LEGALS_LEGAL_MENTIONS,                         // Click parents legal mentions
        CLICK_PARENTS_LEGALS_CONDITIONS_USE,                         // Click parents conditions_use
        CLICK_PARENTS_LEGALS_LICENCES,                               // Click parents licences
        CLICK_PARENTS_LEGALS_PRIVACY_POLICY,                         // Click parents Privacy policy
        CLICK_SECURITY_CALCULATOR_DIALOG_BACK,                       // Click security calculator back
        CLICK_SECURITY_CALCULATOR_DIALOG_BAD_ANSWER,                 // Click security dialog bad answer
        CLICK_SECURITY_CALCULATOR_DIALOG_CANCEL,                     // Click security calculator cancel
        CLICK_SECURITY_CALCULATOR_DIALOG_OVERLAY,                    // Click security calculator overlay
        CLICK_SECURITY_CALCULATOR_DIALOG_RIGHT_ANSWER,               // Click security dialog right answer
        TIMEOUT_EXIT_CONFIRMATION_DIALOG,                            // Timeout exit confirmation dialog
        TIMEOUT_SECURITY_CALCULATOR_DIALOG,                          // Timeout security calculator dialog
        CLICK_SPLASH_PASSIVE_ZONE,                                   // Splash screen passive zone
        PAGE_TIMER_ACTIVITY,                                         // Timer Activity timer screen
        PAGE_TIMER_END_DIALOG,                                       // Dialog end of timer
        CLICK_TIMER_OPTION,                                          // Click timer option
        CLICK_TIMER_END_DIALOG_CLOSE,                                // Timer end dialog close
        CLICK_TIMER_END_DIALOG_RIGHT_ANSWER,                         // Timer end dialog right answer
        CLICK_TIMER_END_DIALOG_BAD_ANSWER,                           // Timer end dialog bad answer
        CLICK_TIMER_END_DIALOG_BACK,                                 // Timer end dialog back button
        CLICK_HOME_SELECT_EPISODE,                                   // Select episode
        CLICK_HERO_OFFLINE_SELECT_EPISODE,                           // Select offline video once hero loaded
        PAGE_HOME_SELECT_EPISODE,                                    // Page home card episode
        CLICK_TIMER_END_DIALOG_PASSIVE_ZONE,                         // Click on passive zone of dialog end timer
        CLICK_HERO_OFFLINE_DOWNLOAD_EPISODE,                         // Click on download of an hero episode
        CLICK_HERO_PASSIVE_ZONE,                                     // Click on passive zone of hero
        CLICK_HOME_PLAYER_CONTROL_BACK,                              // Click on player control back when player launched from home
        CLICK_HERO_PLAYER_CONTROL_BACK,                              // Click on player control back when player launched from hero
        CLICK_HERO_LOGO,                                             // Click on Logo
        CLICK_HOME_BALLOON,                                          // Click on balloon
        CLICK_HOME_SUN,                                              // Click on sun
        DEEP_LINK_HOME,                                              // Deep link home
        DEEP_LINK_SELECT_HERO,                                       // Deep link select hero
        DEEP_LINK_SELECT_HERO_ERROR,                                 // Deep link select hero not found
        PAGE_OFFLINE_CONFIRMATION_POPIN,                             // Offline download popin
        PAGE_OFFLINE_NO_WIFI_POPIN,                                  // Offline pre download no wifi popin
        CLICK_DOWNLOAD,                                              // Click on download button
        CLICK_YES_OFFLINE_POPIN_CONFIRMATION,                        // Enable download
        CLICK_NO_OFFLINE_POPIN_CONFIRMATION,                         // Disable download
        PAGE_MY_VIDEOS,                                              // Display my_videos page
        PAGE_MY_VIDEOS_SELECT_EPISODE,                               // Select offline video in my_videos page
        PAGE_HOME_ERROR_CONNECTIVITY_POPIN,                          // Error Connectivity popin
        CLICK_OFFLINE_DOWNLOAD_ALL_VIDEOS,                           // Download all videos in offline mode
        CLICK_OFFLINE_CANCEL_DOWNLOAD,                               // Cancel all downloading in queue
        CLICK_OFFLINE_CANCEL_DOWNLOAD_EPISODE,                       // Cancel download episode
        OFFLINE_EMPTY_PLAYLIST_ERROR,                                // Empty playlist error
        OFFLINE_MEMORY_ERROR,                                        // Offline memory error
        NOTIFICATION_OPENED,                                         // Notification clicked
        OFFLINE_ERROR,                                               // Offline download error
        /**
         * New tags go before this line, and the one now last needs a trailing comma.
         */
        CLICK_HOME_SELECT_NEWS                                       // Select news from main menu
    }
}
