/*
 * Turns TagStatEvent posts from the event bus into analytics hits. A switch on the event name
 * either sends a screen tag through sendTag or a category, action and label event through
 * sendEvent. Labels are built from the event's hero name, episode title, custom label, selected
 * index or news, and in one case from current network availability. Many constants serve both as
 * the event name matched in the switch and as the text sent, so the posted name must equal the
 * constant exactly. The tracking id is set once, when the singleton is created.
 */
package fr.telrobex.ludo.manager;

import android.content.Context;
import android.text.TextUtils;

import fr.telrobex.jeunesse.core.manager.GoogleAnalyticsManager;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.tracking.TagStatEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton which send Google Analytics tags
 */
public final class LudoGaManager extends GoogleAnalyticsManager {

    // /////////////////////////////////////////////////////////////////
    //
    // PAGE
    //
    // /////////////////////////////////////////////////////////////////
    private static final String PAGE_HOME_START = "Programme - Home";
    /**
     * Used both as a case label and as the sent tag, so the posted event name must be this exact
     * accented string.
     */
    private static final String PAGE_MY_VIDEOS = "Télécharger - Home";
    private static final String PROGRAMME = "Programme - ";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT : CONNECTION
    //
    // /////////////////////////////////////////////////////////////////
    private static final String SPACE_SEPARATOR = " - ";
    /**
     * Separates the hero name from its list position in the hero-position label.
     */
    private static final String SPACE = " ";
    private static final String NETWORK_AVAILABLE = "Avec connexion";
    private static final String NETWORK_UNAVAILABLE = "Sans connexion";
    private static final String EVENT_CONNECTIVITY_LOST = "Connexion Perdue";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT : PUSH
    //
    // /////////////////////////////////////////////////////////////////
    private static final String PUSH_NOTIFICATION = "Push Notification";
    /**
     * Fallback suffix used when a notification event carries no custom label.
     */
    private static final String PUSH_NOTIFICATION_HOME = "Home";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT : CLICK
    //
    // /////////////////////////////////////////////////////////////////
    private static final String CLICK_HERO_BACK = "Back";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT : PLAYER
    //
    // /////////////////////////////////////////////////////////////////
    private static final String HEROS_CATEGORY = "Heros";
    private static final String ACTION_RETURNED = "Returned";
    private static final String ACTION_OPENED = "Opened";
    private static final String ACTION_SELECTED = "Selected";
    private static final String ACTION_CHOSE = "Chosen";
    private static final String HERO_POSITION_CATEGORY = "Heros Position";
    private static final String EPISODE_CATEGORY = "Episode";
    private static final String PLAYER_CATEGORY = "Player";
    private static final String CLICK_PLAYER_CONTROL_FULLSCREEN_IN = "Fullscreen";
    /**
     * Entering and leaving fullscreen both use ACTION_OPENED and differ only by this label.
     */
    private static final String CLICK_PLAYER_CONTROL_FULLSCREEN_OUT = "Inline";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT : OFFLINE
    //
    // /////////////////////////////////////////////////////////////////
    private static final String OFFLINE_CATEGORY = "Offline";
    private static final String ACTION_PRESSED = "Pressed";
    /**
     * These two are matched as event names and then sent as the second half of an "Offline - ..."
     * tag.
     */
    private static final String OFFLINE_EMPTY_PLAYLIST_ERROR = "Aucune vidéo";
    private static final String OFFLINE_MEMORY_ERROR = "Espace insuffisant";
    private static final String ACTION_PLAYED = "Played";
    private static final String ACTION_DOWNLOADED_ALL = "Downloaded all";
    private static final String ACTION_DOWNLOADED = "Downloaded";
    private static final String ACTION_CANCELLED = "Cancelled";
    private static final String CLICK_OFFLINE_DOWNLOAD_ALL_VIDEOS = "Tout Télécharger";
    private static final String CLICK_HERO_OFFLINE_DOWNLOAD_EPISODE = "Téléchargement";
    private static final String CLICK_OFFLINE_CANCEL_DOWNLOAD_EPISODE = "Annulation";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT: Donnees
    //
    // /////////////////////////////////////////////////////////////////
    private static final String DONNEES_CATEGORY = "Données";
    private static final String EVENT_DATA_DELETION_GRANTED = "Autorisation de suppression";
    private static final String EVENT_DATA_DELETION_DENIED = "Interdiction de suppression";
    private static final String EVENT_DATA_DELETION = "Suppression";
    /**
     * Used as the action only for automatic deletion; the granted and denied choices use
     * ACTION_CHOSE.
     */
    private static final String ACTION_DELETED_AUTO = "Deleted automatically";

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT: Nouveaute
    //
    // /////////////////////////////////////////////////////////////////
    private static final String NEWS_CATEGORY = "Nouveautés";

    private static LudoGaManager sInstance;

    private LudoGaManager(Context context) {
        super(context);
    }

    /**
     * Gets the unique instance of this singleton
     *
     * @return the singleton instance
     */
    public synchronized static LudoGaManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LudoGaManager(context);
            // The tracking id is read from resources only on first creation; contexts passed to
            // later calls are not used.
            sInstance.setTrackingId(context.getString(R.string.google_analytics_tracking_id));
        }
        return sInstance;
    }

    @Override
    protected void register() {
        super.register();
        // Subscribes this instance so onEvent receives TagStatEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        // Unsubscribes before the parent class tears down, so no further events are handled.
        EventBus.getDefault().unregister(this);
        super.destroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(TagStatEvent tagStatEvent) {

        // A String switch compares with equals. A name that matches no case sends nothing, and a
        // null name throws NullPointerException.
        switch (tagStatEvent.getEvent()) {

            case PAGE_HOME_START:
                sendTag(PAGE_HOME_START);
                break;
            case PAGE_MY_VIDEOS:
                sendTag(PAGE_MY_VIDEOS);
                break;
            case PAGE_HOME_SELECT_VIDEO:
                // For example, hero name "Zig" gives the tag "Programme - Zig".
                StringBuilder builder = new StringBuilder(PROGRAMME);
                builder.append(tagStatEvent.getHeroName());
                sendTag(builder.toString());
                break;
            case EVENT_CONNECTIVITY_LOST:
                sendTag(EVENT_CONNECTIVITY_LOST);
                break;
            case NOTIFICATION_OPENED:
                StringBuilder pushBuilder = new StringBuilder(PUSH_NOTIFICATION).append(SPACE_SEPARATOR);
                // A null or empty custom label gives "Push Notification - Home"; a label "Promo"
                // gives "Push Notification - Promo".
                if (TextUtils.isEmpty(tagStatEvent.getCustomLabel())) {
                    pushBuilder.append(PUSH_NOTIFICATION_HOME);
                } else {
                    pushBuilder.append(tagStatEvent.getCustomLabel());
                }
                sendTag(pushBuilder.toString());
                break;
            case CLICK_HOME_SELECT_VIDEO:
                eventClickHeroItem(tagStatEvent);
                break;
            case CLICK_HOME_SELECT_EPISODE:
                eventSelectEpisode(tagStatEvent);
                break;
            case CLICK_PLAYER_CONTROL_FULLSCREEN_IN:
                sendEvent(PLAYER_CATEGORY, ACTION_OPENED, CLICK_PLAYER_CONTROL_FULLSCREEN_IN);
                break;
            case CLICK_PLAYER_CONTROL_FULLSCREEN_OUT:
                sendEvent(PLAYER_CATEGORY, ACTION_OPENED, CLICK_PLAYER_CONTROL_FULLSCREEN_OUT);
                break;
            case CLICK_HERO_BACK:
                sendEvent(HEROS_CATEGORY, ACTION_RETURNED, CLICK_HERO_BACK);
                break;
            case DATA_DELETION_GRANTED:
                // Granted and denied share the category and action and differ only in the label.
                sendEvent(DONNEES_CATEGORY, ACTION_CHOSE, EVENT_DATA_DELETION_GRANTED);
                break;
            case DATA_DELETION_DENIED:
                sendEvent(DONNEES_CATEGORY, ACTION_CHOSE, EVENT_DATA_DELETION_DENIED);
                break;
            case DATA_DELETION_AUTO:
                sendEvent(DONNEES_CATEGORY, ACTION_DELETED_AUTO, EVENT_DATA_DELETION);
                break;
            case OFFLINE_ERROR:
                // The custom label is concatenated as is, so a null label yields "Offline - null".
                sendTag(OFFLINE_CATEGORY + SPACE_SEPARATOR + tagStatEvent.getCustomLabel());
                break;
            case OFFLINE_EMPTY_PLAYLIST_ERROR:
                sendTag(OFFLINE_CATEGORY + SPACE_SEPARATOR + OFFLINE_EMPTY_PLAYLIST_ERROR);
                break;
            case OFFLINE_MEMORY_ERROR:
                sendTag(OFFLINE_CATEGORY + SPACE_SEPARATOR + OFFLINE_MEMORY_ERROR);
                break;
            case CLICK_HERO_OFFLINE_SELECT_EPISODE:
                // Reassigns the builder declared in the PAGE_HOME_SELECT_VIDEO case, which stays
                // in scope across the whole switch block. The prefix reflects connectivity when
                // the hit is processed: offline with title "Ep 1" gives "Sans connexion - Ep 1".
                builder = new StringBuilder(LudoNetworkManager.isNetworkAvailable() ? NETWORK_AVAILABLE : NETWORK_UNAVAILABLE);
                sendEvent(OFFLINE_CATEGORY, ACTION_PLAYED, builder.append(SPACE_SEPARATOR)
                        .append(tagStatEvent.getEpisodeTitle())
                        .toString());
                break;
            case CLICK_OFFLINE_DOWNLOAD_ALL_VIDEOS:
                sendEvent(OFFLINE_CATEGORY, ACTION_DOWNLOADED_ALL, CLICK_OFFLINE_DOWNLOAD_ALL_VIDEOS);
                break;
            case CLICK_HERO_OFFLINE_DOWNLOAD_EPISODE:
                // Title "Ep 2" gives "Téléchargement - Ep 2". The cancel case below builds the
                // same shape with "Annulation".
                sendEvent(OFFLINE_CATEGORY, ACTION_DOWNLOADED, CLICK_HERO_OFFLINE_DOWNLOAD_EPISODE + SPACE_SEPARATOR
                        + tagStatEvent.getEpisodeTitle());
                break;
            case CLICK_OFFLINE_CANCEL_DOWNLOAD_EPISODE:
                sendEvent(OFFLINE_CATEGORY, ACTION_CANCELLED, CLICK_OFFLINE_CANCEL_DOWNLOAD_EPISODE + SPACE_SEPARATOR
                        + tagStatEvent.getEpisodeTitle());
                break;
            case CLICK_HOME_SELECT_NEWS:
                News news = tagStatEvent.getNews();
                // Without a News object no hit is sent. Otherwise the label joins the hero name
                // and news title, as in "Zig - New season".
                if (news != null) {
                    sendEvent(NEWS_CATEGORY, ACTION_CHOSE, tagStatEvent.getHeroName()
                            + SPACE_SEPARATOR + news.getTitle());
                }
                break;
        }
    }

    // /////////////////////////////////////////////////////////////////
    //
    // EVENT
    //
    // /////////////////////////////////////////////////////////////////

    private void eventClickHeroItem(TagStatEvent tagStatEvent) {
        // The first event uses the hero name alone. The same builder is then extended, so the
        // second label is name, space, index: "Zig" and 3 give "Zig 3". Calling toString before
        // the append keeps the index out of the first label.
        StringBuilder builder = new StringBuilder().append(tagStatEvent.getHeroName());
        sendEvent(HEROS_CATEGORY, ACTION_CHOSE, builder.toString());
        sendEvent(HERO_POSITION_CATEGORY, ACTION_CHOSE, builder.append(SPACE)
                .append(tagStatEvent.getHeroSelectedIndex())
                .toString());
    }

    private void eventSelectEpisode(TagStatEvent tagStatEvent) {
        // The label joins the hero name and episode title with " - ", as in "Zig - Ep 1".
        sendEvent(EPISODE_CATEGORY, ACTION_CHOSE, tagStatEvent.getHeroName() + SPACE_SEPARATOR + tagStatEvent.getEpisodeTitle());
    }
}
