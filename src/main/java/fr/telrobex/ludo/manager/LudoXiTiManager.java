/*
 * Turns TagStatEvents into analytics page views through send or clicks through sendClick, building
 * labels by joining constant prefixes, formatted hero names, indexes and news titles with "::". A
 * separate handler runs the audience URL call on a background thread. The single instance is
 * configured and created on the first call to with.
 */
package fr.telrobex.ludo.manager;

import android.content.Context;
import android.util.Log;

import fr.telrobex.jeunesse.core.manager.XiTiManager;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.jeunesse.core.model.XiTiConfig;
import fr.telrobex.ludo.event.tracking.CallAudienceURLEvent;
import fr.telrobex.ludo.event.tracking.TagStatEvent;
import fr.telrobex.ludo.util.LudoTagsUtils;
import fr.telrobex.ludo.webservices.AudienceService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LudoXiTiManager extends XiTiManager {

    private static final String LOG_TAG = LudoXiTiManager.class.getSimpleName();

    private static final String PAGE_HOME_START = "program::home";

    private static final String PAGE_MY_VIDEOS = "download::home";

    /**
     * Label pieces: a selected-video click for hero index 3 becomes "home::" plus the formatted
     * name plus "::position_3".
     */
    private static final String HOME = "home::";

    private static final String PROGRAM = "program::";
    private static final String NEWS = "new::";
    private static final String VIDEO = "::episode_";
    private static final String HERO_INDEX = "::position_";
    private static final String SPACE_SEPARATOR = "::";

    private static LudoXiTiManager sInstance;

    private LudoXiTiManager(Context context) {
        super(context);
    }

    /**
     * Configuration runs only before the first construction; later calls ignore their xiTiConfig.
     */
    public static synchronized LudoXiTiManager with(Context context, XiTiConfig xiTiConfig) {
        if (sInstance == null) {
            configure(context, xiTiConfig);
            sInstance = new LudoXiTiManager(context);
        }
        return sInstance;
    }

    @Override
    protected void register() {
        // Adds subscription to the default bus on top of the base class registration.
        super.register();
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        super.destroy();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(TagStatEvent event) {
        TagStatEvent.STAT_TAG eventTag = event.getEvent();
        String trackURL = null;
        if (eventTag == TagStatEvent.STAT_TAG.PAGE_HOME_START) {
            trackURL = PAGE_HOME_START;
        } else if (eventTag == TagStatEvent.STAT_TAG.PAGE_MY_VIDEOS) {
            trackURL = PAGE_MY_VIDEOS;
        } else if (eventTag == TagStatEvent.STAT_TAG.CLICK_HOME_SELECT_VIDEO) {
            Log.v(LOG_TAG, HOME + LudoTagsUtils.formatHeroName(event.getHeroName()) + HERO_INDEX + Integer.toString(event.getHeroSelectedIndex()));
            sendClick(HOME + LudoTagsUtils.formatHeroName(event.getHeroName()) + HERO_INDEX + Integer.toString(event.getHeroSelectedIndex()));
            return;
        } else if (eventTag == TagStatEvent.STAT_TAG.PAGE_HOME_SELECT_VIDEO) {
            trackURL = PROGRAM + LudoTagsUtils.formatHeroName(event.getHeroName());
        } else if (eventTag == TagStatEvent.STAT_TAG.CLICK_HOME_SELECT_EPISODE) {
            Log.v(LOG_TAG, PROGRAM + LudoTagsUtils.formatHeroName(event.getHeroName() + VIDEO + event.getEpisodeTitle()));
            // The hero name, "::episode_" and the episode index are formatted together as one
            // string, unlike the selected-video click.
            sendClick(PROGRAM + LudoTagsUtils.formatHeroName(event.getHeroName() + VIDEO + Integer.toString(event.getEpisodeSelectedIndex())));
            return;
        } else if (eventTag == TagStatEvent.STAT_TAG.CLICK_HOME_SELECT_NEWS) {
            News news = event.getNews();
            if (news != null) {
                sendClick(NEWS + LudoTagsUtils.formatHeroName(event.getHeroName()) + SPACE_SEPARATOR + LudoTagsUtils.formatHeroName(news.getTitle()));
            }
        }
        // Tags with no branch here leave trackURL null and send nothing.
        if (trackURL != null) {
            send(trackURL);
            Log.v(LudoXiTiManager.class.getSimpleName(), trackURL);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(CallAudienceURLEvent event) {
        try {
            new AudienceService().callAudienceURL(mContext);
        } catch (Exception e) {
            Log.e(LOG_TAG, "callAudienceURL error", e);
        }
    }
}
