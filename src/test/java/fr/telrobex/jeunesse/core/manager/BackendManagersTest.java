/*
 * Calls the core managers against the catalogue served by the BackendStandIn that TestHost starts
 * once per class. Each test builds its own manager on the Robolectric application context and
 * checks both the parsed models and, for heroes, the exact request that was sent. The tests cover
 * device configuration, heroes, playlists by hero id (including an unknown id), news, games, and a
 * round trip through SharedPreferencesManager.
 */
package fr.telrobex.jeunesse.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import fr.telrobex.jeunesse.core.model.DeviceConfiguration;
import fr.telrobex.jeunesse.core.model.Game;
import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.ImageFormats;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.jeunesse.core.model.NewsTarget;
import fr.telrobex.jeunesse.core.model.Video;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.telrobex.ludo.TestHost;

import stub.backend.BackendStandIn;

/**
 * The core library's calls reach web_service_endpoint's host, through stubs/hosts, on the backend
 * stand-in, and return its catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendManagersTest {

    private static BackendStandIn sStandIn;

    /**
     * JUnit creates a new instance for each test, so this field is read again for every test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        sStandIn = TestHost.standIn();
    }

    @Test
    public void retrieveDeviceConfiguration() throws Exception {
        DeviceConfiguration configuration = new ConfigManager(mContext).retrieveDeviceConfiguration("ludo-android-phone");

        // The pattern keeps its %format%, %id% and %extension% placeholders as they are; they are
        // not filled in at this stage.
        assertEquals("https://media.ludo.example/images/%format%/%id%.%extension%", configuration.imagePattern);
        // 300 with the square ratio gives "sq_l", and 200 with 16:9 gives "wide_s", so both ratio
        // tables of the catalogue are read.
        assertEquals("sq_l", configuration.imageFormats.getImageFormatId(300, ImageFormats.RATIO_SQUARE));
        assertEquals("wide_s", configuration.imageFormats.getImageFormatId(200, ImageFormats.RATIO_16_9));
        // The "deviceToExclude" map must have no key equal to Build.MANUFACTURER as Robolectric
        // reports it.
        assertFalse(configuration.data.get("deviceToExclude").containsKey(Build.MANUFACTURER));
    }

    @Test
    public void retrieveHeroesList() throws Exception {
        List<Hero> heroes = new PlaylistManager(mContext).retrieveHeroesList();

        assertEquals(3, heroes.size());
        assertEquals("renard", heroes.get(0).id);
        assertEquals("#3BB273", heroes.get(2).color);
        // Besides parsing, this pins the exact method, host and path of the heroes request.
        assertTrue(sStandIn.getRequests().contains("GET https://api.ludo.example/api/zouzous/android-phone/heroes"));
    }

    @Test
    public void retrieveVideoPlaylistByHeroId() throws Exception {
        List<Video> videos = new PlaylistManager(mContext).retrieveVideoPlaylistByHeroId("renard");

        // Checks the identities in response order, so it fails if the order changes as well as the
        // values.
        assertEquals(Arrays.asList("100101@Ludo", "100102@Ludo", "100103@Ludo"),
                Arrays.asList(videos.get(0).identity, videos.get(1).identity, videos.get(2).identity));
        // Each video carries its hero, here the id that was requested.
        assertEquals("renard", videos.get(1).hero.id);
    }

    @Test
    public void anUnknownHeroHasNoPlaylist() throws Exception {
        // An id absent from the catalogue yields null, not an empty list, so callers must check
        // for null.
        assertNull(new PlaylistManager(mContext).retrieveVideoPlaylistByHeroId("zorro"));
    }

    @Test
    public void retrieveNewsList() throws Exception {
        List<News> news = new NewsManager(mContext, "ludo").retrieveNewsList();

        assertEquals(2, news.size());
        // The first news item targets heroes and refers to the hero by its slug "renard".
        assertEquals(NewsTarget.TYPE_HEROES, news.get(0).getTarget().getType());
        assertEquals("renard", news.get(0).getTarget().getReference().getSlug());
    }

    @Test
    public void retrieveGameList() throws Exception {
        List<Game> games = new GamesManager(mContext, "ludo").retrieveGameList();

        assertEquals(2, games.size());
        // Checks the URL under the first game's format as the catalogue gives it.
        assertEquals("https://media.ludo.example/games/game-1.html", games.get(0).getFormat().getUrl());
    }

    @Test
    public void storedValuesReadBackUnderTheirOwnName() {
        new SharedPreferencesManager(mContext, "ludo").storeString("heroId", "renard");

        // A second instance with the same name reads the value, so storage is shared by name and
        // not held by the instance.
        assertEquals("renard", new SharedPreferencesManager(mContext, "ludo").getString("heroId"));
        // A different name gives separate storage: "heroId" stored under "ludo" is not seen under
        // "other".
        assertFalse(new SharedPreferencesManager(mContext, "other").contains("heroId"));
    }
}
