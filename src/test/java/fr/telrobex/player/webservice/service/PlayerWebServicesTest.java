package fr.telrobex.player.webservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.playlist.scheduler.ContentRetriever;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.webservice.model.ad.Ad;
import fr.telrobex.player.webservice.model.ad.AdPlan;
import fr.telrobex.player.webservice.model.geo.GeoResult;
import fr.telrobex.player.webservice.model.gio.Content;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.service.ad.AdWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.gio.ContentExtractVideoHelper;
import fr.telrobex.player.webservice.service.gio.ContentWebService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.telrobex.ludo.TestHost;

import stub.backend.BackendStandIn;

/**
 * The player's web services, built for PROD as the Scheduler builds them, reach their hosts,
 * through stubs/hosts, on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerWebServicesTest {

    /**
     * Static and shared by all tests, because it is set once in startStandIn; countryIsFrance is
     * the only test that reads its recorded requests.
     */
    private static BackendStandIn sStandIn;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        sStandIn = TestHost.standIn();
    }

    /**
     * Runs before each test, so a configuration change made by one test cannot carry over into the
     * next.
     */
    @Before
    public void configurePlayerForProd() {
        FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
    }

    private static FtvPlayerConfiguration.Environment environment() {
        return FtvPlayerConfiguration.getInstance().getEnvironment();
    }

    @Test
    public void contentOfAnEpisodeIsOpenNow() throws Exception {
        ContentWebService service = new ContentWebService.Builder().getService(mContext, environment());

        // The raw response is passed with false as the second argument, and the result is cast to
        // Content. extract then picks the video for the current time, country FR and the
        // ExoPlayer2 renderer.
        Content content = (Content) ContentRetriever.getInfoOeuvreFromResponse(service.getInfosOeuvre("100101", "Ludo").execute(), false);
        Video video = ContentExtractVideoHelper.extract(content, System.currentTimeMillis(), "FR", RendererType.ExoPlayer2);

        // Title and URL are the values expected for episode 100101; the video must also carry the
        // offline-rights flag.
        assertEquals("Le terrier", content.getTitle());
        assertEquals("https://media.ludo.example/hls/100101/master.m3u8", video.getUrl());
        assertTrue(video.isDroitsHorsConnexion());
    }

    @Test
    public void countryIsFrance() throws Exception {
        GeoResult result = new GeoWebService.Builder().getService(mContext, environment()).getEdgeScape().execute().body();

        assertEquals("FR", result.getReponse().getGeoInfo().getCountryCode());
        assertTrue(sStandIn.getRequests().contains("GET https://geo.example/ws/edgescape.json"));
    }

    @Test
    public void prerollPlanPointsAtTheStandIn() throws Exception {
        AdPlan plan = new AdWebService.Builder().getService(mContext, environment()).getAdPlan("ludo/renard", 1, null, null).execute().body();

        Ad ad = plan.getAds().getPreroll().get(0);
        assertEquals("https://media.ludo.example/hls/ad.m3u8", ad.getSrc());
        assertEquals("https://ads.example/track/start?ad=preroll-1", ad.getTracking().getStart().get(0));
    }
}
