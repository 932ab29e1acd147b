/*
 * Decides how a playlist item gets its preroll ads and fills the item's preroll list.
 * needAdPrerollPlan either only broadcasts a plan call when isAdsFreewheelEnabled() is set, or
 * builds an oasSitePage, fetches an AdPlan through AdWebService, keeps the ads whose type is
 * allowed and whose URL answers 2xx, and replaces the item's prerolls with them. The
 * mFreewheelCalled flag carries over between calls: after a broadcast-only request, the next call
 * does no work and just clears the flag. The web-service path runs execute() and one URL probe per
 * ad on the calling thread, so that thread blocks until they finish.
 */
package fr.telrobex.player.core.playlist.scheduler.vast;

import android.content.Context;
import android.text.TextUtils;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.util.AdCappingUtil;
import fr.telrobex.player.util.UrlValider;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.ad.Ad;
import fr.telrobex.player.webservice.model.ad.AdPlan;
import fr.telrobex.player.webservice.service.ad.AdWebService;

import java.io.IOException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class VastClient {

	/**
	 * Joins the site-page root to the tag, and is the character whose doubled form getOasSitePage
	 * collapses.
	 */
	public static final char SEPARATOR = '/';
	public static final String DEFAULT_PROGRAM = "videos";
	private static final String LOG_TAG = VastClient.class.getSimpleName();
	/**
	 * Timeout handed to mUrlValider for each ad. Probes run one after another, so several slow
	 * URLs add up.
	 */
	private static final int TIMEOUT_MS = 10000;
	/**
	 * Reads a duration written as a time of day, such as 01:30:00; getVideoDurationMin takes the
	 * hour and minute fields back out of it.
	 */
	private static final SimpleDateFormat VIDEO_DUREE_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);
	/**
	 * Matched exactly with List.contains, so case matters: "video/mp4" passes and "Video/MP4" is
	 * dropped.
	 */
	private static final List<String> VALID_AD_VIDEO_TYPE = Arrays.asList(
			"video/x-m4v", "video/x-flv", "video/x-mp4", "video/mpeg", "video/mp4", "video/m4v", "video/flv", "video/m3u", "video/m3u8", "video/hls",
			"application/x-mpegurl", "application/vnd.apple.mpegurl", "video/m3u"
	);

	private final Context mContext;
	private final FtvPlayerAttrs mAttributes;
	private final String mKruxUid;
	private final String mKruxSegments;
	private final FtvPlayerBroadcaster mBroadcaster;
	private final AdWebService mAdWebService;
	private final UrlValider mUrlValider;
    /**
     * Set once a broadcast-only preroll request has been sent; while it is true, the next
     * needAdPrerollPlan takes the else branch.
     */
    private boolean mFreewheelCalled;

    public VastClient(final Context context,
                      final FtvPlayerAttrs attributes,
                      final String kruxUid,
                      final String kruxSegments,
                      final FtvPlayerBroadcaster broadcaster,
                      final AdWebService adWebService,
                      final UrlValider urlValider) {
		mContext = context;
		mAttributes = attributes;
		mKruxUid = kruxUid;
		mKruxSegments = kruxSegments;
		mBroadcaster = broadcaster;
		mAdWebService = adWebService;
		mUrlValider = urlValider;
	}

    /**
     * Checks run in a fixed order: ads disabled, then capping, then the broadcast-only branch,
     * then the web-service request. Each earlier check can stop the later ones. If the request
     * throws IOException, the item keeps whatever prerolls it had before, because the clear only
     * happens after a response.
     */
    public void needAdPrerollPlan(final PlaylistItem item){
		if (item.isAdPrerollPlanRequired() && !mFreewheelCalled){

			Log.v(LOG_TAG, "Need Preroll for item " + item.ftvVideo);

			if (mAttributes.isAdsDisabled()) {
				Log.v(LOG_TAG, "Ad is disabled, no preroll retreive.");
				item.clearPreroll();
				// When ads are disabled but isAdsFreewheelEnabled() is true, the prerolls are
				// already cleared here and execution still goes on to the capping check and the
				// broadcast.
				if (!mAttributes.isAdsFreewheelEnabled()) return;
			}

			// If capping is still active when the item expires, no preroll could play before
			// expiry, so no request is made.
			if (AdCappingUtil.isCappingAliveAtTimeMs(mContext, item.getGlobalExpirationTimeMs())){
				Log.v(LOG_TAG, "Ad capping will be still alive when item will expire -> No ad preroll plan.");
				item.clearPreroll();
				return;
			}

			if (mAttributes.isAdsFreewheelEnabled()) {
                // Passes getRealDuration() unchanged, or 0 when there is no info object.
                int videoDurationMin = item.getInfoOeuvre() != null ? item.getInfoOeuvre().getRealDuration() : 0;

                // isNewGio is true only when getInfoOeuvre() is non-null, so the calls below
                // cannot hit a null info object. Null ids become empty strings.
                if (isNewGio(item)){
                    String caid = item.getInfoOeuvre().getCaid() != null ? item.getInfoOeuvre().getCaid() : "";
                    String csid = item.getInfoOeuvre().getCsid() != null ? item.getInfoOeuvre().getCsid() : "";
                    String sfid = item.getInfoOeuvre().getSfid() != null ? item.getInfoOeuvre().getSfid() : "";
                    String afid = item.getInfoOeuvre().getAfid() != null ? item.getInfoOeuvre().getAfid() : "";

                    mBroadcaster.sendSchedulerAdFreewheelPrerollPlanCall(
                            csid, caid, afid, sfid, videoDurationMin);
                }else{
                    // Empty when there is no info object; a null getTagOas() is passed on as null.
                    String guid = item.getInfoOeuvre() != null ? item.getInfoOeuvre().getTagOas() : "";
                    mBroadcaster.sendSchedulerAdFreewheelPrerollPlanCall(guid, videoDurationMin);
                }
                mFreewheelCalled = true;

				return;
			}

			// OAS
			final String oasSitePage = getOasSitePage(item);
			// With no explicit page, and no root plus tag to build one, nothing is requested and
			// the item is left with no prerolls.
			if (TextUtils.isEmpty(oasSitePage)){
				item.clearPreroll();
				return;
			}
			// Null for a direct item or when no duration is known. The broadcast and the web
			// service then receive null.
			final Integer videoDurationInMin = getVideoDurationMin(item);
			Log.v(LOG_TAG, "RetrieveAdPrerollPlan - oasSitePage : "+oasSitePage+" - videoDurationInMin : "+videoDurationInMin);
			mBroadcaster.sendSchedulerAdPrerollPlanCall(item.ftvVideo, oasSitePage, videoDurationInMin);
			final Call<AdPlan> adCall = mAdWebService.getAdPlan(oasSitePage, videoDurationInMin, mKruxUid, mKruxSegments);
			try {
				// Blocks until the response arrives. With Retrofit, body() is null for a non-2xx
				// response, which leaves ads empty.
				final AdPlan plan = adCall.execute().body();

				// Starts empty, so a missing plan, a plan without ads or a plan without prerolls
				// still clears the item's prerolls below.
				List<Ad> ads = Collections.emptyList();
				if (plan != null && plan.getAds() != null) {
					mBroadcaster.sendSchedulerAdPrerollPlanRetrieved(item.ftvVideo);
					if (plan.getAds().getPreroll() != null && !plan.getAds().getPreroll().isEmpty()) {
						// The type filter runs first, so only ads of an allowed type cost a
						// network probe.
						ads = getValidAdVideoUrl(getValidAdVideoType(plan.getAds().getPreroll()));
					}
				}
				item.clearPreroll();
				// Example: three prerolls, one of type text/html and one whose URL returns 404,
				// leave a single ad on the item.
				item.addPreroll(ads.toArray(new Ad[ads.size()]));
				Log.v(LOG_TAG, "RetrieveAdPrerollPlan - number of prerolls : " + ads.size());
			} catch (IOException e) {
				// don't display ad if an error is occurred
				Log.i(LOG_TAG, "error in retrieving the ad. So there is no ads to display");
			}
		}else{
			// Resets the flag, so after a Freewheel call one skipped request clears it and the
			// next one can call again.
			mFreewheelCalled = false;
			Log.v(LOG_TAG, "Preroll already configured and still valid, or not available for a videoLocal.");
		}

	}

    private boolean isNewGio(PlaylistItem item) {
        return item.getInfoOeuvre() != null && item.getInfoOeuvre().isNewGio();
    }

	/**
	 * Makes no request on either branch; it only logs.
	 */
	public void needAdPostrollPlan(final PlaylistItem item){
		if (item.isAdPostrollPlanRequired()){
			Log.d(LOG_TAG, "RetrieveAdPostrollPlan -> Not yet implemented.");
		}else{
			Log.v(LOG_TAG, "Postroll already set in item and still valid, or not available for a videoLocal.");
		}
	}

	/**
	 * Drops any ad whose type is null, empty or not in VALID_AD_VIDEO_TYPE, and keeps the order of
	 * the rest.
	 */
	private List<Ad> getValidAdVideoType(final List<Ad> allAds) {

		final List<Ad> validAds = new ArrayList<Ad>();

		for (final Ad ad : allAds) {
			if (TextUtils.isEmpty(ad.getType()) || !VALID_AD_VIDEO_TYPE.contains(ad.getType())) continue;
			validAds.add(ad);
		}
		return validAds;
	}

	/**
	 * Each ad's src is probed with GET. The ad is kept when code/100 is 2: 200 and 204 pass, 302
	 * and 404 fail. Any exception, including the one thrown for a non-2xx code, logs and skips
	 * only that ad.
	 */
	private List<Ad> getValidAdVideoUrl(final List<Ad> typedValidAds) {
		final List<Ad> finalValidList = new ArrayList<Ad>();
		for (final Ad ad : typedValidAds) {
			try {
				final int responseCode = mUrlValider.getResponseCode(ad.getSrc(), "GET", TIMEOUT_MS);
				if ((responseCode / 100) != 2) throw new Exception("Ad path is no vadid, response code is "+responseCode);
				finalValidList.add(ad);
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error on ad valid path : "+ad.getSrc(), e);
			}
		}
		return  finalValidList;
	}

	/**
	 * Renvoit l'OasSitePage définie dans les attributs ou construite à partir de la Root Site Page et du TagOas.
	 * Modifie également les doublons de SEPARATOR (/).
	 */
	private String getOasSitePage(final PlaylistItem item) {
		// mAttributes.oasSitePage wins if set. Otherwise the page is root + '/' + tag, but only
		// when the item has info and a non-empty tag. If neither applies, the result is empty.
		String oasSitePage = "";
		if (!TextUtils.isEmpty(mAttributes.oasSitePage)){
			oasSitePage = mAttributes.oasSitePage;
		}else if (!TextUtils.isEmpty(mAttributes.oasSitePageRoot) && item.getInfoOeuvre() != null){
			final String tagOas = item.getInfoOeuvre().getTagOas();
			if (!TextUtils.isEmpty(tagOas)){
				final StringBuilder oasBuilder = new StringBuilder();
				oasBuilder.append(mAttributes.oasSitePageRoot);
				oasBuilder.append(SEPARATOR);
				oasBuilder.append(tagOas);
				oasSitePage = oasBuilder.toString();
			}
		}
		// Example: root "ads/" and tag "news" give "ads//news", which becomes "ads/news".
		return oasSitePage.replace(""+SEPARATOR+SEPARATOR, ""+SEPARATOR);
	}


    /**
     * Lowercases with the default locale and removes spaces. NFD then splits accented letters into
     * a base letter and a combining mark, and the regex keeps only ASCII letters, digits and '/'.
     * Example: "Météo France/Soir" becomes "meteofrance/soir".
     */
    public static String sitePageNormalize(final String str) {
		String tagNormalized = str.toLowerCase(Locale.getDefault());
		tagNormalized = tagNormalized.replace(" ", "");
		tagNormalized = Normalizer.normalize(tagNormalized, Normalizer.Form.NFD);
		tagNormalized = tagNormalized.replaceAll("[^\\p{Alnum}/]", "");
		return tagNormalized;
	}

	/**
	 * Returns null when the first opening range is direct. Otherwise it returns whole minutes
	 * taken from getRealDuration(), or null if no duration is known.
	 */
	private static Integer getVideoDurationMin(final PlaylistItem item) {

		Integer videoDurationMin = null;
		boolean fromGio = false;
		boolean isDirect = false;
		String time = "";

		if (item.getVideo().getPlageOuvertures() != null &&
				item.getVideo().getPlageOuvertures().size() > 0 &&
				item.getVideo().getPlageOuvertures().get(0).isDirect()){
			isDirect = true;
		}

		if (isDirect) {
			videoDurationMin = null;
		} else {

			try {
				// Integer division truncates: 5400 gives 90, and 119 gives 1.
				if (item.getInfoOeuvre() != null && item.getInfoOeuvre().getRealDuration() > 0) {
					fromGio = true;
					videoDurationMin = (item.getInfoOeuvre().getRealDuration() / 60);
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error when parsing video real_duration from gio.", e);
			}

			if (!fromGio) {
				time = item.getInfoOeuvre() != null && item.getInfoOeuvre().getRealDuration() > 0 ? String.valueOf(item.getInfoOeuvre().getRealDuration()) : "";
			}

			// On this parse path, "01:30:00" gives 1*60+30 = 90, and seconds are dropped.
			if (!fromGio && !TextUtils.isEmpty(time)  && !VideoLiveUtil.isVideoLiveFromPath(item.getVideo().getVideoPath())) {
				try {
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(VIDEO_DUREE_FORMAT.parse(time));
					videoDurationMin = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR) * 60;
				} catch (ParseException e) {
					Log.w(LOG_TAG, "Error when parsing video duration.", e);
				}
			}
		}
		return videoDurationMin;
	}

}
