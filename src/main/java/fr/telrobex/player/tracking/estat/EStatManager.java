package fr.telrobex.player.tracking.estat;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.runtime.RuntimeEStatSerialException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.evdevio.mesure.library.android.Estat;
import fr.evdevio.mesure.library.android.EstatStreamingTagger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class handling eStat analytics Calls.
 *
 */
public class EStatManager {


  ///////////////
  // API
  ///////////////

  /** Separator for eStat tag. */
  public static final String DASH_SPACES = " - ";
  /** Max value for percentage value returned by calculation. */
  public static final float PERCENTAGE_RATIO = 100f;


  /////////////////
  // MEMBERS
  /////////////////

  private final static String LOG_TAG = "EStatManager";

  private static final String COLON = " : ";
  private static final String SLASH = " / ";
  private static final String DASH = "-";
  /**
   * When the environment is PREPROD, initSerials uses this value for both live and VOD instead of
   * reading the configured serials.
   */
  private static final String ESTAT_DEFAULT_SERIAL_VOD = "ESTAT_SERIAL_PLACEHOLDER";
  private static final String ESTAT_DEFAULT_SERIAL_LIVE = "ESTAT_SERIAL_PLACEHOLDER";


  // System
  private final Context mContext;
  /**
   * The constructor fetches this once. Every volume reading reuses it, so the context must provide
   * AUDIO_SERVICE.
   */
  private final AudioManager mAudioManager;
  private final FtvPlayerAttrs mFtvPlayerAttrs;


  // Staic Info tracking
  private final String mDeviceGenderTag;
  private final String mVideoProvider;
  private final String mAppName;
  private final String mAppVersion;

  // Tracking Data
  // Serials
  private String mSerialLive;
  private String mSerialVod;
  // Media info
  private FtvVideo mFtvVideo;
  private InfoOeuvre mInfoOeuvre;
  private Video mVideo;
  private String mVideoUrl;
  private boolean mIsPlayingLiveVideo = false;
  private int mCurrentPositionSec = 0;
  private int mMediaDurationSec = 0;
  // FTV Estat Management
  private EstatStreamingTagger mEstatStreamingTagger;


  /////////////////////////////////////////////////
  // MEMBERS (STATIC)
  /////////////////////////////////////////////////

  private static final SimpleDateFormat DIFFUSION_DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
  private static final String ESTAT_TAG_GENDER_MOBILE_VALUE = "app mobandroid";
  private static final String ESTAT_TAG_GENDER_TABLET_VALUE = "app tabandroid";


  /////////////////////////////////////////////////
  // CONSTRUCTOR
  /////////////////////////////////////////////////

  /**
   * EStatManager constructor.
   *
   * @param context : Context.
   * @param attrs : FtvPlayerAttrs.
   */
  protected EStatManager(Context context, FtvPlayerAttrs attrs) {
    // Init Context / FtvPlayerAttrs
    mContext = context;
    // A null context fails here with an exception before any eStat initialisation happens.
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mFtvPlayerAttrs = attrs;

    //App name & version
    mAppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
    mAppVersion = VersionUtil.getTrackingVersionAppAndLib(mContext);

    // Static data
    if (!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getEstatGender())) {
      // A configured gender value takes precedence over tablet/mobile detection.
      mDeviceGenderTag = FtvPlayerConfiguration.getInstance().getEstatGender();
    } else {
      mDeviceGenderTag = DeviceUtil.isTabletDevice(mContext) ? ESTAT_TAG_GENDER_TABLET_VALUE : ESTAT_TAG_GENDER_MOBILE_VALUE;
    }
    mVideoProvider = context.getPackageName();

    // Init Estat
    Estat.init(context);
    // Estat.init runs before initSerials, so a missing production serial throws only after the
    // library has already been initialised.
    Estat.setLog(FtvPlayerConfiguration.getInstance().isLogEStatEnabled());

    // Init serial number for estat
    initSerials();
  }


  /////////////////////////////////////////////////
  // API
  /////////////////////////////////////////////////

  /**
   * Complete the new EStat levels with the playing content.
   *
   * @param estatTagger The EStat manager to complete.
   * @param infoOeuvre  The content of the media playing.
   * @param attrs       FtvPlayerAttrs.
   */
  private static void completeNewLevels(EstatStreamingTagger estatTagger, InfoOeuvre infoOeuvre, FtvPlayerAttrs attrs) {
    // Every new level is set inside one try block. If one getter throws, the levels after it are
    // skipped and only a warning is logged.
    try {
      estatTagger.setNewLevel1(infoOeuvre.getInfo1());
      estatTagger.setNewLevel2(infoOeuvre.getInfo2());
      estatTagger.setNewLevel3(EStatLevelValueHelper.getInfo3());
      estatTagger.setNewLevel4(infoOeuvre.getInfo4());
      estatTagger.setNewLevel5(EStatLevelValueHelper.getInfo5());
      estatTagger.setNewLevel6(EStatLevelValueHelper.getInfo6());
      estatTagger.setNewLevel7(EStatLevelValueHelper.getInfo7(attrs));
      estatTagger.setNewLevel8(infoOeuvre.getInfo8());
      estatTagger.setNewLevel9(EStatLevelValueHelper.getInfo9(attrs));
    } catch (final Exception e) {
      Log.w(LOG_TAG, "Error when completing new level.", e);
    }
  }


  /////////////////////////////////////////////////
  // PROTECTED / PRIVATE
  /////////////////////////////////////////////////

  // INTERNALS / EStat Tagging

  protected void setCurrentPositionSec(int positionSec) {
    mCurrentPositionSec = positionSec;
  }

  protected void setMediaDurationSec(int mediaDurationSec) {
    mMediaDurationSec = mediaDurationSec;
  }

  protected void setRetrievedContent(FtvVideo ftvVideo, final InfoOeuvre infoOeuvre) {
    mFtvVideo = ftvVideo;
    mInfoOeuvre = infoOeuvre;
  }

  protected void setRetrievedVideo(Video video) {
    mVideo = video;
  }

  protected void setIsPlayingLiveVideo(boolean isLive) {
    mIsPlayingLiveVideo = isLive;
  }

  protected void setVideoUrl(FtvVideo ftvVideo, final String videoUrl) {
    mFtvVideo = ftvVideo;
    mVideoUrl = videoUrl;
  }

  /**
   * mVideo is not cleared here, so a Video retained from earlier content still supplies contentUrl
   * on the next initEStatTag.
   */
  protected void reset() {
    mFtvVideo = null;
    mInfoOeuvre = null;
    mIsPlayingLiveVideo = false;
    mVideoUrl = null;
    mCurrentPositionSec = 0;
    mMediaDurationSec = 0;
  }

  /**
   * Init EStat streaming tagger: get, set tag values using current content details and start to play it.
   */
  protected void initEStatTag() {
    // Content metadata wins over the bare URL. If neither is set, no tagger is created and notify
    // calls stay no-ops, or act on the previous tagger if one exists.
    if (mInfoOeuvre != null) {
      initEStatTag(mFtvVideo, mInfoOeuvre, mVideo);
    } else if (!TextUtils.isEmpty(mVideoUrl)) {
      initEStatTag(mFtvVideo, mVideoUrl);
    }
  }




  // INTERNALS / EStat Tag Init with TAG INFO data

  /**
   * Init EStat streaming tagger: get, set tag values using current content details and start to play it.
   *
   * @param ftvVideo   Video being played.
   * @param infoOeuvre Media content data.
   */
  private void initEStatTag(final FtvVideo ftvVideo, final InfoOeuvre infoOeuvre, Video video) {

    // Serial Info
    String serial = mIsPlayingLiveVideo ? mSerialLive : mSerialVod;

    // MEDIA NAME
    Date diffusionDate = (infoOeuvre.getTimestamp() != 0) ?
            new Date(infoOeuvre.getTimestamp() * 1000L) : CurrentDateUtil.getCurrentDate(mContext);
    // The media name has the form "title-dd/MM/yyyy-id". A diffusion timestamp of 0 means unknown,
    // and in that case the current date is used instead.
    final String mediaDiffusionDateString = DIFFUSION_DATE_FORMATTER.format(diffusionDate);

    // The FtvVideo title overrides the content title whenever it is non-empty.
    final String mediaName = (TextUtils.isEmpty(ftvVideo.getTitle()) ? infoOeuvre.getTitle() : ftvVideo.getTitle())
        + DASH + mediaDiffusionDateString + DASH + infoOeuvre.getId();

    Log.v(LOG_TAG, "MediaName: " + mediaName);


    // CONFIG

    int volumePercent = getVolumeAsPercentValue();
    // contentUrl comes from the separately retrieved Video, not from mVideoUrl.
    String contentUrl = (video != null) ? video.getUrl() : "";   // Current video url.

    // Estat StreamingType
    EstatStreamingTagger.StreamingType streamingType = (mIsPlayingLiveVideo) ? EstatStreamingTagger.StreamingType.LIVE : EstatStreamingTagger.StreamingType.REPLAY;

    // Extra config
    EstatStreamingTagger.StreamingConfig config = new EstatStreamingTagger.StreamingConfig();

    config.setMediaGenre(mDeviceGenderTag);
    config.setMediaProvider(mVideoProvider);
    config.setCustomData(mAppName + ":" + mAppVersion);

    // Set level1, level2, level3, level4 and level5 of extra config
    String level1 = infoOeuvre.getLevel1();
    if (!TextUtils.isEmpty(level1)) {
      config.setLevel1(level1);
    }
    String level2 = infoOeuvre.getLevel2();
    if(!TextUtils.isEmpty(level2)) {
      config.setLevel2(level2);
    }
    String level3 = infoOeuvre.getLevel3();
    if(!TextUtils.isEmpty(level3)) {
      config.setLevel3(level3);
    }

    // level4 (for live mode, this value SHOULD be "direct".
    if (mIsPlayingLiveVideo) {
      // Live streams always report "direct" as level 4, whatever the content says.
      config.setLevel4("direct");
    } else {
      // Unlike levels 1 to 3, the VOD level 4 is set even when it is empty or null.
      config.setLevel4(infoOeuvre.getLevel4());
    }
    // level5 : Integrator can customize this level using FtvPlayerAttrs.eStatLevel5.
    if (mFtvPlayerAttrs != null && !TextUtils.isEmpty(mFtvPlayerAttrs.eStatLevel5)) {
      // A non-empty integrator value in eStatLevel5 takes priority over the content's level 5.
      config.setLevel5(mFtvPlayerAttrs.eStatLevel5);
    } else {
      if(!TextUtils.isEmpty(infoOeuvre.getLevel5())) {
        config.setLevel5(infoOeuvre.getLevel5());
      }
    }

    // Init streaming tagger and configuration (offset configuration).
    mEstatStreamingTagger = Estat.getStreaming(serial,
            mediaName,
            volumePercent,
            contentUrl,
            mIsPlayingLiveVideo ? 0 : mMediaDurationSec,
            streamingType,
            new EstatPositionCallback(this),
            config
    );

    // This branch sends "LIVE" in upper case, while the URL-only branch sends "Live".
    mEstatStreamingTagger.setMediaDiffMode(mIsPlayingLiveVideo ? "LIVE" : "TVOD");
    mEstatStreamingTagger.setMediaChannel(TextUtils.isEmpty(infoOeuvre.getMediaChannel()) ? DASH : infoOeuvre.getMediaChannel());

    // Content ID only in VOD mode when available.
    if (mIsPlayingLiveVideo || TextUtils.isEmpty(infoOeuvre.getId())) {
      // The content ID is reported only for non-empty VOD IDs; otherwise "-" is sent.
      mEstatStreamingTagger.setMediaContentId(DASH);
    } else {  // VOD mode
      mEstatStreamingTagger.setMediaContentId(infoOeuvre.getId());
    }

    // Complete eStat tag values with "new levels" for broadcast measurement.
    completeNewLevels(mEstatStreamingTagger, infoOeuvre, mFtvPlayerAttrs);

    Log.v(LOG_TAG, "Init EStatTag from content done (live:" + mIsPlayingLiveVideo
            + "). VideoName: " + mEstatStreamingTagger.getMediaName());
  }

  // INTERNALS / EStat Tag Init with TAG INFO data

  /**
   * Init EStat streaming tagger, using only videoPath as media name info.
   *
   * @param ftvVideo  Video being played.
   * @param videoPath : URL of the video played.
   */
  private void initEStatTag(FtvVideo ftvVideo, String videoPath) {
    // Init Serials.
    String serial = mIsPlayingLiveVideo ? mSerialLive : mSerialVod;
    int volumePercent = getVolumeAsPercentValue();

    // Media name
    String mediaName =  ((TextUtils.isEmpty(ftvVideo.getTitle()) ? "" : (ftvVideo.getTitle() + DASH))) + videoPath
            + DASH + DIFFUSION_DATE_FORMATTER.format(CurrentDateUtil.getCurrentDate(mContext));

    Log.v(LOG_TAG, "MediaName: " + mediaName);

    EstatStreamingTagger.StreamingType streamingType = (mIsPlayingLiveVideo) ? EstatStreamingTagger.StreamingType.LIVE : EstatStreamingTagger.StreamingType.REPLAY;

    // Extra config
    EstatStreamingTagger.StreamingConfig config = new EstatStreamingTagger.StreamingConfig();

    config.setMediaGenre(mDeviceGenderTag);
    config.setMediaProvider(mVideoProvider);
    config.setCustomData(mAppName + ":" + mAppVersion);

    // Set level1 of extra config
    String level1 = EStatLevelValueHelper.getLevel1(null);
    if (!TextUtils.isEmpty(level1)) {
      config.setLevel1(level1);
    }
    // Set level3 of extra config
    String level3 = EStatLevelValueHelper.getLevel3(null);
    if (!TextUtils.isEmpty(level3)) {
      config.setLevel3(level3);
    }
    // Set level4 of extra config
    // level4 (for live mode, this value SHOULD be "direct".
    if(mIsPlayingLiveVideo){
      config.setLevel4("direct");
    }

    // Live duration is passed as 0 because a live stream has no fixed length.
    mEstatStreamingTagger = Estat.getStreaming(serial,
            mediaName,
            volumePercent,
            videoPath,
            mIsPlayingLiveVideo ? 0 : mMediaDurationSec,
            streamingType,
            new EstatPositionCallback(this),
            config
    );

    mEstatStreamingTagger.setMediaDiffMode(mIsPlayingLiveVideo ? "Live" : "TVOD");
    mEstatStreamingTagger.setMediaChannel(DASH);
    mEstatStreamingTagger.setMediaContentId(DASH);

    Log.v(LOG_TAG, "Init EStatTag from videoPath (live:"
            + mIsPlayingLiveVideo  + "). VideoName: " + mEstatStreamingTagger.getMediaName());
  }




  // INTERNALS / EStat Notify Methods

  protected void notifyNewVideoPlaying(int... currentPosition) {

    if (currentPosition != null && currentPosition.length > 0) {
      Log.v(LOG_TAG, "Notify New Video Playing at " + currentPosition[0]);
      // Live positions are stored as -1, since there is no meaningful offset in a live stream.
      setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : currentPosition[0]);
    } else {
      Log.v(LOG_TAG, "Notify New Video Playing.");
    }

    notifyEStatEvent(EstatStreamingTagger.StreamingEvent.PLAY);
  }

  protected void notifyPlaying(int... currentPosition) {
    if (currentPosition != null && currentPosition.length > 0) {
      Log.v(LOG_TAG, "Notify Playing at " + currentPosition[0]);
      setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : currentPosition[0]);
    } else {
      Log.v(LOG_TAG, "Notify Playing.");
    }


    notifyEStatEvent(EstatStreamingTagger.StreamingEvent.PLAY);
  }

  protected void notifyPaused(int... currentPosition) {
    if (currentPosition != null && currentPosition.length > 0) {
      Log.v(LOG_TAG, "Notify Paused at " + currentPosition[0]);
      setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : currentPosition[0]);
    } else {
      Log.v(LOG_TAG, "Notify Paused.");
    }

    notifyEStatEvent(EstatStreamingTagger.StreamingEvent.PAUSE);
  }

  protected void notifyStopped(int... currentPosition) {
    if (currentPosition != null && currentPosition.length > 0) {
      Log.v(LOG_TAG, "Notify Stopped at " + currentPosition[0]);
      setCurrentPositionSec(mIsPlayingLiveVideo ? -1 : currentPosition[0]);
    } else {
      Log.v(LOG_TAG, "Notify Stopped.");
    }

    notifyEStatEvent(EstatStreamingTagger.StreamingEvent.STOP);
  }

  private void notifyEStatEvent(EstatStreamingTagger.StreamingEvent estatStreamingEvent) {

    if (mEstatStreamingTagger != null) {

      // The volume is refreshed before each event so that changes made since the last event are
      // reported.
      mEstatStreamingTagger.setMediaVolume(getVolumeAsPercentValue());
      Log.v(LOG_TAG, "Notify " + estatStreamingEvent + " (volume:"
              + mEstatStreamingTagger.getMediaVolume() + ")");

      // The event is sent to eStat before the broadcast, so a broadcast failure never blocks the
      // measurement.
      mEstatStreamingTagger.notifyEvent(estatStreamingEvent);

      // Send Broadcast
      try {
        // The broadcast payload looks like "PLAY - name / TVOD : channel : id / l1 - l2 - l3 - l4
        // - l5".
        StringBuilder estatTrackingData = new StringBuilder();
        estatTrackingData.append(estatStreamingEvent).append(DASH_SPACES)
                .append(mEstatStreamingTagger.getMediaName()).append(SLASH)
                .append(mEstatStreamingTagger.getMediaDiffMode()).append(COLON)
                .append(mEstatStreamingTagger.getMediaChannel()).append(COLON)
                .append(mEstatStreamingTagger.getMediaContentId()).append(SLASH)
                .append(mEstatStreamingTagger.getLevel1()).append(DASH_SPACES)
                .append(mEstatStreamingTagger.getLevel2()).append(DASH_SPACES)
                .append(mEstatStreamingTagger.getLevel3()).append(DASH_SPACES)
                .append(mEstatStreamingTagger.getLevel4()).append(DASH_SPACES)
                .append(mEstatStreamingTagger.getLevel5())
        ;
        // If mFtvPlayerAttrs is null, this throws; the exception is caught and only a warning is
        // logged.
        FtvPlayerBroadcaster.getInstance(mContext, mFtvPlayerAttrs.playerUUID)
                .sendPlayerEStatEventTracked(
                        estatTrackingData.toString()
                );
      } catch (Exception e) {
        Log.w(LOG_TAG, "Error when sending broadcast Estat tracking event");
      }
    }
  }

  private int getVolumeAsPercentValue() {
    // The volume is scaled to 0–100, e.g. 7 out of 15 gives (int)46.67 = 46. A maximum volume of 0
    // yields a float division result whose int cast is not meaningful.
    return (int) ((mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * PERCENTAGE_RATIO)
            / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
  }

  private void initSerials() {
    Log.v(LOG_TAG, "Init Serials VOD and LIVE for EStat Tag Data.");

    // On préproduction // ATTENTION surtout pas sur l'environnement de Production
    if(FtvPlayerConfiguration.getInstance().getEnvironment() == FtvPlayerConfiguration.Environment.PREPROD) {
      mSerialLive = ESTAT_DEFAULT_SERIAL_LIVE;
      mSerialVod = ESTAT_DEFAULT_SERIAL_VOD;
    }
    // On Production
    else {
      // Both production serials are required. If either one is empty, the constructor throws
      // RuntimeEStatSerialException.
      if(!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getEstatSerialLive())
              && !TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getEstatSerialVod())) {
        mSerialLive = FtvPlayerConfiguration.getInstance().getEstatSerialLive();
        mSerialVod = FtvPlayerConfiguration.getInstance().getEstatSerialVod();
      } else {
        throw new RuntimeEStatSerialException();
      }

    }
  }

  /////////////////////////////////////////////////
  // INTERNAL CLASS
  /////////////////////////////////////////////////

  /**
   * Position callback used for EStat tracking, to get current position.
   * This class is meant to avoid memory leaks.
   */
  private static class EstatPositionCallback implements EstatStreamingTagger.PositionCallback {

    /**
     * A weak reference is used because the tagger keeps this callback, and a strong reference
     * would keep the manager alive.
     */
    private final WeakReference<EStatManager> mEstatManagerRef;

    EstatPositionCallback(EStatManager eStatManager) {
      mEstatManagerRef = new WeakReference<>(eStatManager);
    }

    /**
     * Get position in second of the playing video.
     *
     * @return Position in second for the playing video (or -1 if live video, 0 if manager is gone).
     */
    @Override
    public int getPosition() {
      // Each get() is read separately, so the manager could be collected between the checks.
      if (mEstatManagerRef.get() == null) {
        return 0;
      }

      // Live streams report -1 here, matching the -1 stored by the notify methods.
      if (mEstatManagerRef.get().mIsPlayingLiveVideo) {
        return -1;
      }

      return mEstatManagerRef.get().mCurrentPositionSec;
    }
  }
}
