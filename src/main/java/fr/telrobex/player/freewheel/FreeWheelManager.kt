/*
 * Runs ad breaks around a video using an ad SDK context. It builds an ad request from the player
 * config and the intent extras, submits it, then preloads and plays preroll slots one after
 * another before handing control back to the main content, and it plays midroll slots in the same
 * way later. initAds must run first, because it sets the lateinit fields and the countdown
 * runnable that the other methods use. While a break runs, mTotalDuration drives a once-per-second
 * countdown that is broadcast as position updates. mIsPausedByUser carries a user pause across
 * activity pause and resume.
 */
package fr.telrobex.player.freewheel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.widget.FrameLayout
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster
import fr.telrobex.player.core.control.FtvRemoteInterface
import fr.telrobex.player.core.state.ActivityState
import fr.telrobex.player.core.state.FtvPlayerState
import fr.telrobex.player.core.state.MediaState
import fr.telrobex.player.util.ContextUtil
import fr.telrobex.player.util.logger.Log
import java.lang.ref.WeakReference
import tv.freewheel.ad.AdInstance
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IAdManager
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.IEventListener
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.TemporalSlotConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration

/**
 * The instance keeps a FrameLayout and SDK objects tied to an Activity in its fields, which is
 * what the suppressed lint check flags.
 */
@SuppressLint("StaticFieldLeak")
class FreeWheelManager : IFtvAdsPlayer {

    /**
     * The list is empty only when onFailed is called; otherwise onComplete receives the summed
     * totalDuration of that list's slots once all of them are counted.
     */
    interface PreloadCallback {
        fun onComplete(totalDuration: Double)
        fun onFailed()
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
     * be created on a thread that has one, normally the main thread.
     */
    private val mHandler = Handler()

    private lateinit var mFwConstants: IConstants
    private var mFwAdm: IAdManager? = null
    private var mFwContext: IAdContext? = null
    private lateinit var mFwAdRequestConfiguration: AdRequestConfiguration
    /**
     * Only one preload listener is registered at a time, and each preloadAds call replaces it.
     */
    private var mSlotPreloadedListener: IEventListener? = null
    private lateinit var mAdImpressionListener: IEventListener
    /**
     * This stays -1 until init copies it from the config; submitRequest uses it as the time
     * position of the midroll slot.
     */
    private var mStartMidrollTime = -1
    /**
     * This is never reset, so ACTION_MEDIA_STARTED is broadcast only for the first slot that
     * starts during this instance's lifetime.
     */
    private var mFirstRun = true

    /**
     * This is the duration of the break being counted down, and 0.0 means no break is counted.
     * releaseControl, onDestroy and the end of the preroll queue reset it, and playPrerollAds
     * skips while it is non-zero.
     */
    var mTotalDuration: Double = 0.0  // To have the video total duration
    /**
     * This is the midroll preload sum, copied into mTotalDuration when a midroll slot plays while
     * mTotalDuration is 0.0.
     */
    var mTotalDurationMidroll: Double = 0.0
    private lateinit var mErrorListener: IEventListener
    private lateinit var mSlotEndedListener: IEventListener
    private lateinit var mAdResumeListener: IEventListener
    private lateinit var mSlotPausedListener: IEventListener
    private lateinit var mSlotStartedListener: IEventListener
    private lateinit var mRequestCompletedListener: IEventListener

    /**
     * pause(manual) sets this and resume() clears it. onPause and onResume read it so that a pause
     * made by the user is not undone by an activity resume.
     */
    private var mIsPausedByUser = false

    private lateinit var mBufferStartListener: IEventListener
    private lateinit var mBufferEndListener: IEventListener

    private lateinit var mAttrs: FtvPlayerAttrs
    private lateinit var mBroadcaster: FtvPlayerBroadcaster
    private lateinit var mBroadcastReceiver: FtvPlayerBroadcastReceiver

    lateinit var mRemote: FtvRemoteInterface
    private lateinit var mWeakActivity: WeakReference<Activity>
    private lateinit var mVideoDisplayBase: FrameLayout

    /**
     * This holds the instance from the latest impression event, and the countdown reads its slot
     * playhead.
     */
    private var mAdInstance: AdInstance? = null
    /**
     * Set when a slot starts; cleared on slot end, releaseControl and onDestroy. pause and resume
     * act on it.
     */
    var mCurrentTemporalSlot: ISlot? = null

    /**
     * This is the queue of preroll slots; playNextPreroll takes slots off its head.
     */
    val mFwPrerollSlots = ArrayList<ISlot>()
    private val mFwMidrollSlots = ArrayList<ISlot>()


    private lateinit var mCountDownRunnable: Runnable

    /**
     * mAttrs is assigned before init because init reads mAttrs.adsPlayerUUID for the broadcaster
     * and the receiver.
     */
    override fun initAds(attrs: FtvPlayerAttrs, playerRoot: FrameLayout, remote: FtvRemoteInterface) {
        mAttrs = attrs
        mRemote = remote
        init(attrs.freeWheelConfig, WeakReference(ContextUtil.getActivity(playerRoot.context)), playerRoot)

        // The runnable reposts itself every second while the remaining duration is >= 0.
        // retrieveRemainingDuration never returns a negative value, so the loop only ends when
        // removeCallbacks runs in pause, onDestroy, or before a repost in resume or on impression.
        mCountDownRunnable = Runnable {
            if (retrieveRemainingDuration() >= 0) {
                mHandler.postDelayed(mCountDownRunnable, SECOND)
            }
        }
    }

    /**
     * Fills the config from the extras. The site section id and the tag are written only when they
     * are still empty, so values already set in the config win.
     */
    override fun onAdsRetrieved(intent: Intent) {
        if (null == mAttrs.freeWheelConfig) {
            mAttrs.freeWheelConfig = FreeWheelConfig()
        }

        // With the tag extra only the tag is handled; without it, csid, caid, afid and sfid are
        // read instead.
        if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS")) {
            var tagOas: String? = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_TAG_OAS")

            if (null != mAttrs.freeWheelConfig && TextUtils.isEmpty(mAttrs.freeWheelConfig.mTagOas)) {
                // The tag is prefixed with the existing site section id, for example site section
                // "abc" and tag "x" give "abc/x", and a null extra becomes "".
                tagOas = if (null == tagOas) "" else mAttrs.freeWheelConfig.mFwSiteSectionId + "/" + tagOas

                mAttrs.freeWheelConfig.updateTagOas(tagOas)
            }

            Log.d(LOG_TAG, "tagos ${tagOas!!}")
        } else {
            val csid: String? = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CSID")
            val caid: String? = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_CAID")
            val afid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_AFID")
            val sfid = intent.getStringExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_SFID")
            Log.d(
                LOG_TAG, "csid  " + csid + "/ caid " + caid + "/ afid " + afid + "/sfid "
                        + sfid
            )

            // csid becomes the site section id only when none is set yet, and null becomes "".
            if (null != mAttrs.freeWheelConfig && TextUtils.isEmpty(
                    mAttrs.freeWheelConfig.mFwSiteSectionId
                )
            ) {
                mAttrs.freeWheelConfig.updateSiteSectionId(csid ?: "")
            }

            // In this branch caid fills the empty tag, and null becomes "".
            if (null != mAttrs.freeWheelConfig && TextUtils.isEmpty(mAttrs.freeWheelConfig.mTagOas)) {
                mAttrs.freeWheelConfig.updateTagOas(caid ?: "")
            }

            // The fallback ids are always overwritten here, even with null values.
            mAttrs.freeWheelConfig.updateFallbackIds(afid, sfid)
        }
        if (intent.hasExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION")) {
            // Because hasExtra was checked, the default applies only when the extra is present but
            // not stored as an int.
            val duration: Int =
                intent.getIntExtra("fr.telrobex.player.EXTRA_AD_FREEWHEEL_PLAN_CALL_DURATION", FreeWheelConfig.DEFAULT_VIDEO_DURATION)

            Log.d(
                LOG_TAG, "duration " + duration
            )
            if (null != mAttrs.freeWheelConfig) {
                mAttrs.freeWheelConfig.updateVideoDuration(duration)
            }
        }
    }

    /**
     * The receiver is registered before the request is sent, so control events can arrive during
     * the preroll break. onAdsRetrieved should have filled the config before this call.
     */
    override fun launchAds() {
        mBroadcastReceiver.register()
        submitRequest(mAttrs.freeWheelConfig.mTimeout)
    }

    /**
     * Release goes through the same teardown as onDestroy.
     */
    override fun release() {
        onDestroy()
    }

    override fun onMediaPositionUpdated(position: Int) {}

    /**
     * Main-content states are passed to the SDK's video state so that it knows when content is
     * playing, paused, stopped or done; other states are ignored.
     */
    override fun onMediaStateChanged(mediaState: MediaState) {
        when (mediaState) {
            MediaState.PLAYING -> {
                onPlayingMainContentStatus()
            }
            MediaState.PAUSED -> {
                onPausedMainContentStatus()
            }
            MediaState.STOPPED -> {
                onStoppedMainContentStatus()
            }
            MediaState.COMPLETED -> {
                onCompletedMainContentStatus()
            }
            else -> {
            }
        }
    }

    /**
     * Only RESUMED and PAUSED activity states are forwarded.
     */
    override fun onParentActivityStateChanged(activityState: ActivityState) {
        when (activityState) {
            ActivityState.RESUMED -> {
                onResume()
            }
            ActivityState.PAUSED -> {
                onPause()
            }
            else -> {
            }
        }
    }

    override fun onPlayerStateChanged(playerState: FtvPlayerState) {}

    /**
     * The order matters: the manager is obtained, the network is set and a context is created
     * before anything else. mFwConstants comes from that context and throws if the context is
     * null. init also reads mAttrs, so initAds must set it first.
     */
    fun init(config: FreeWheelConfig, activityWeak: WeakReference<Activity>, videoDisplayRoot: FrameLayout): FreeWheelManager {

        mWeakActivity = activityWeak
        mVideoDisplayBase = videoDisplayRoot
        val activity: Activity? = mWeakActivity.get()
        mFwAdm = AdManager.getInstance(activity?.applicationContext)
        mFwAdm?.setNetwork(config.mFwNetworkId)
        mFwContext = mFwAdm?.newContext()
        mFwContext?.setActivity(mWeakActivity.get())
        mFwConstants = mFwContext?.constants!!
        mStartMidrollTime = config.mStartMidrollTime

        initListeners()

        val requestURL = config.mFwAdsURL
        val profileId = config.mFwProfile
        mFwAdRequestConfiguration = AdRequestConfiguration(requestURL, profileId)
        mFwContext?.registerVideoDisplayBase(mVideoDisplayBase)
        // Click detection is switched off globally by setting the parameter to the string "false".
        mFwContext?.setParameter(mFwConstants.PARAMETER_CLICK_DETECTION(), FALSE, mFwConstants.PARAMETER_LEVEL_GLOBAL())

        // The broadcaster and the receiver are both keyed by adsPlayerUUID, so only control events
        // meant for this player's id reach it.
        mBroadcaster = FtvPlayerBroadcaster.getInstance(activityWeak.get()?.applicationContext, mAttrs.adsPlayerUUID)
        mBroadcastReceiver = object : FtvPlayerBroadcastReceiver(activityWeak.get()?.applicationContext, mAttrs.adsPlayerUUID) {
            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "fr.telrobex.player.ACTION_CONTROL_EVENT" ->  when (intent?.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1)) {
                        1 -> resume()
                        2 -> pause(true)
                    }
                }
            }

            override fun getActionFilter(): Array<String> = arrayOf("fr.telrobex.player.ACTION_CONTROL_EVENT")
        }

        return this
    }

    /**
     * The listeners are built once here and registered in two phases: error, request and buffering
     * in submitRequest, then slot, pause, resume and impression after the request completes.
     */
    private fun initListeners() {
        // An ended slot advances the queue of its own time position class. Only after that next
        // play() call are the current slot and the user-pause flag cleared and the stop broadcast
        // sent.
        mSlotEndedListener = IEventListener {
            it?.let {
                val eventData = it.data
                val slotCustomId = eventData.get(mFwConstants.INFO_KEY_CUSTOM_ID()) as String
                val mSlot: ISlot? = mFwContext?.getSlotByCustomId(slotCustomId)
                Log.d(LOG_TAG, "Completed playing slot: $slotCustomId / type slot : ${mSlot?.type}")
                if (mSlot?.getTimePositionClass() == mFwConstants.TIME_POSITION_CLASS_PREROLL()) {
                    playNextPreroll()
                } else if (mSlot?.getTimePositionClass() == mFwConstants.TIME_POSITION_CLASS_MIDROLL()) {
                    playNextMidroll()
                }
                mCurrentTemporalSlot = null
                mIsPausedByUser = false
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_STOP")
            }
        }

        // Any SDK error is reported to the remote and hands control back to the main content. The
        // casts expect all four keys with these types.
        mErrorListener = IEventListener { iEvent ->
            iEvent?.let {
                val eventData = it.data
                val customId: String = eventData[mFwConstants.INFO_KEY_CUSTOM_ID()] as String
                val adId: Int = eventData[mFwConstants.INFO_KEY_AD_ID()] as Int
                val errorCode: String = eventData[mFwConstants.INFO_KEY_ERROR_CODE()] as String
                val errorInfo: String = eventData[mFwConstants.INFO_KEY_ERROR_INFO()] as String
                mRemote.onError("Error: customId:$customId, adId:$adId, errorCode:$errorCode, errorInfo:$errorInfo")
                releaseControl()
            }
        }

        // Success is read with toString().toBoolean(), so only "true" in any case counts; a
        // missing value gives "null" and is treated as a failure.
        mRequestCompletedListener = IEventListener { iEvent ->
            iEvent?.let {
                val eventType = it.type
                val eventTarget = it.data
                val success: String = eventTarget.get(mFwConstants.INFO_KEY_SUCCESS()).toString()

                if ((mFwConstants.EVENT_REQUEST_COMPLETE() == eventType) && success.toBoolean()) {
                    Log.d(LOG_TAG, "Request completed successfully")
                    handleAdManagerRequestComplete()
                } else {
                    Log.d(LOG_TAG, "Request failed")
                    mRemote.onError("Error: Request failed")
                    releaseControl()
                }
            }
        }

        mAdResumeListener = IEventListener {
            it?.let {
                Log.d(LOG_TAG, "Resume slot")
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED")
            }
        }

        mSlotPausedListener = IEventListener {
            it?.let {
                Log.d(LOG_TAG, "Pause slot")
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED", false)
            }
        }

        // The started slot becomes the target of pause and resume.
        mSlotStartedListener = IEventListener {
            it?.let {
                val eventData = it.data
                val slotCustomId = eventData.get(mFwConstants.INFO_KEY_CUSTOM_ID()) as String
                val mSlot: ISlot? = mFwContext?.getSlotByCustomId(slotCustomId)
                Log.d(LOG_TAG, "Started playing slot: $slotCustomId")
                mCurrentTemporalSlot = mSlot
                mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED")
                if (mFirstRun) {
                    mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_MEDIA_STARTED")
                    mFirstRun = false
                }
            }
        }

        // removeCallbacks before post keeps a single copy of the countdown queued, even when
        // impressions follow each other.
        mAdImpressionListener = IEventListener {
            it?.let {
                val eventData = it.data
                mAdInstance = eventData.get(mFwConstants.INFO_KEY_ADINSTANCE()) as AdInstance
                Log.d(LOG_TAG, "Ad Impression")
                retrieveClickThroughUrl()
                mHandler.removeCallbacks(mCountDownRunnable)
                mHandler.post(mCountDownRunnable)
            }
        }

        mBufferEndListener = IEventListener {
            it?.let {
                Log.d(LOG_TAG, "End buffering")
                mBroadcaster.sendPlayerBufferingEnd()
            }
        }

        mBufferStartListener = IEventListener {
            it?.let {
                Log.d(LOG_TAG, "Start buffering")
                mBroadcaster.sendPlayerBufferingStart()
            }
        }
    }

    /**
     * Builds one preroll slot at time 0 and one midroll slot at mStartMidrollTime, both with
     * custom id types and fallback ids. The listeners are added before the submit, so a completion
     * or error cannot be missed.
     */
    private fun submitRequest(timeOut: Double) {
        val siteSection = SiteSectionConfiguration(
            mAttrs.freeWheelConfig.mFwSiteSectionId,
            mFwConstants.ID_TYPE_CUSTOM()
        )
        siteSection.setFallbackId(mAttrs.freeWheelConfig.mFwSfid)
        mFwAdRequestConfiguration.setSiteSectionConfiguration(siteSection)

        val videoAsset = VideoAssetConfiguration(
            mAttrs.freeWheelConfig.mFwVideoAssetId,
            mFwConstants.ID_TYPE_CUSTOM(),
            mAttrs.freeWheelConfig.mVideoDuration,
            mFwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT(),
            mFwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED()
        )
        videoAsset.setFallbackId(mAttrs.freeWheelConfig.mFwAfid)
        mFwAdRequestConfiguration.setVideoAssetConfiguration(videoAsset)

        mFwAdRequestConfiguration.addSlotConfiguration(
            TemporalSlotConfiguration(
                FreeWheelEnumTypeSlot.PREROLL.value, mFwConstants.ADUNIT_PREROLL(), 0
            )
        )
        mFwAdRequestConfiguration.addSlotConfiguration(
            TemporalSlotConfiguration(
                FreeWheelEnumTypeSlot.MIDROLL.value, mFwConstants.ADUNIT_MIDROLL(), mStartMidrollTime
            )
        )

        // The key-value pairs from the config are appended to those already in the request
        // configuration.
        mFwAdRequestConfiguration.keyValueConfigurations.addAll(mAttrs.freeWheelConfig.mKeyValueConfigurations)

        mFwContext?.addEventListener(mFwConstants.EVENT_ERROR(), mErrorListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_REQUEST_COMPLETE(), mRequestCompletedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_BUFFERING_START(), mBufferStartListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_BUFFERING_END(), mBufferEndListener)

        mFwContext?.submitRequestWithConfiguration(mFwAdRequestConfiguration, timeOut)
    }

    /**
     * A queue is replaced only when the SDK returns a non-null list. The playback listeners are
     * registered before any preroll plays, so the first slot's start and impression are caught.
     */
    private fun handleAdManagerRequestComplete() {
        val fwPrerollSlots: List<ISlot>? =
            mFwContext?.getSlotsByTimePositionClass(mFwConstants.TIME_POSITION_CLASS_PREROLL())
        if (null != fwPrerollSlots) {
            mFwPrerollSlots.clear()
            mFwPrerollSlots.addAll(fwPrerollSlots)
        }
        val fwMidrollSlots: List<ISlot>? =
            mFwContext?.getSlotsByTimePositionClass(mFwConstants.TIME_POSITION_CLASS_MIDROLL())
        if (null != fwMidrollSlots) {
            mFwMidrollSlots.clear()
            mFwMidrollSlots.addAll(fwMidrollSlots)
        }

        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_ENDED(), mSlotEndedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_STARTED(), mSlotStartedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_PAUSE(), mSlotPausedListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_RESUME(), mAdResumeListener)
        mFwContext?.addEventListener(mFwConstants.EVENT_AD_IMPRESSION(), mAdImpressionListener)

        playPrerollAds()
    }

    /**
     * Example: a total of 30.0 and a playhead of 12.4 give 17.6, which is broadcast as (12, 17)
     * and returns 17. A playhead of 0, or a remainder under 1 such as 0.5, gives 0. The result is
     * never negative.
     */
    private fun retrieveRemainingDuration(): Int {
        val headFw: Double = if (null != mAdInstance && mAdInstance!!.slot!!.playheadTime > 0) {
            mAdInstance!!.slot!!.playheadTime
        } else {
            0.0
        }

        val temp: Double = mTotalDuration - headFw
        var duration: Double = if (temp.toInt() > 0 && headFw > 0) {
            temp
        } else {
            0.0
        }

        Log.d(LOG_TAG, "headFW $headFw  $mTotalDuration /  $duration ")

        mBroadcaster.sendMediaPositionUpdated(headFw.toInt(), duration.toInt())

        return duration.toInt()
    }

    private fun retrieveClickThroughUrl() {

        // Only the first click callback URL is used.
        val clickUrls: ArrayList<String>? = mAdInstance?.getEventCallbackURLs(
            mFwConstants.EVENT_AD_CLICK(), mFwConstants.EVENT_TYPE_CLICK()
        )
        val clickThroughUrl: String? = clickUrls?.firstOrNull()
        clickThroughUrl?.let {
            Log.d(LOG_TAG, "clickThroughUrl $clickThroughUrl")
        }

        // The broadcast is sent even when no URL was found, with null.
        mBroadcaster.sendPlayerShowAdClickThrough(clickThroughUrl)
    }

    /**
     * This pops the head slot and plays it. When the queue is empty, it resets the total, returns
     * control to content and preloads the midrolls, storing their sum. An empty midroll list ends
     * in onFailed, which does nothing.
     */
    fun playNextPreroll() {
        if (mFwPrerollSlots.isNotEmpty()) {
            val slot = mFwPrerollSlots.removeAt(0)
            Log.d(LOG_TAG, "Playing preroll slot: " + slot.customId)
            slot.play()
        } else {
            mTotalDuration = 0.0
            Log.d(LOG_TAG, "Starting main content.")
            releaseControl()
            preloadAds(mFwMidrollSlots, object : PreloadCallback {
                override fun onComplete(totalDuration: Double) {
                    mTotalDurationMidroll = totalDuration
                }

                override fun onFailed() {
                    // Nothing to do here
                }
            })
        }
    }

    /**
     * takeControl runs for every midroll slot. The midroll sum is taken only while mTotalDuration
     * is 0.0, which is true for the first slot after releaseControl.
     */
    private fun playNextMidroll() {
        if (mFwMidrollSlots.isNotEmpty()) {
            takeControl()
            if (mTotalDuration == 0.0) mTotalDuration = mTotalDurationMidroll
            val slot = mFwMidrollSlots.removeAt(0)
            Log.d(LOG_TAG, "Playing midroll slot: " + slot.customId)
            slot.play()
        } else {
            Log.d(LOG_TAG, "Resume main content.")
            releaseControl()
        }
    }

    /**
     * Does nothing while a break is being counted. A preload sum of 0.0 keeps the previous total.
     * An empty preroll list calls onFailed, so control goes straight back to content without ads.
     */
    private fun playPrerollAds() {
        if ((mTotalDuration != 0.0)) {
            return
        }

        val callback = object : PreloadCallback {
            override fun onComplete(totalDuration: Double) {
                if (totalDuration != 0.0) mTotalDuration = totalDuration
                playNextPreroll()
            }

            override fun onFailed() {
                releaseControl()
            }
        }

        preloadAds(mFwPrerollSlots, callback)
    }

    /**
     * Example: with three slots of which one has no ad instances, that one is counted at once and
     * the other two are counted as their preload events arrive. The third count calls onComplete
     * with the sum of the two durations.
     */
    private fun preloadAds(p_adSlotsByTimePositionClass: List<ISlot>,
                             callback: PreloadCallback) {
        if (p_adSlotsByTimePositionClass.isEmpty()) {
            callback.onFailed()
            return
        }

        var totalDuration = 0.0
        var countAds = 0
        val slotCount = p_adSlotsByTimePositionClass.size
        // onComplete fires once, when the last slot of the list given here is counted.
        fun countSlot() {
            countAds++
            if (countAds == slotCount) {
                callback.onComplete(totalDuration)
            }
        }

        // The previous list's listener is removed, so an older preload cannot keep adding to its
        // own count.
        if (null != mSlotPreloadedListener) {
            mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)
        }

        mSlotPreloadedListener = IEventListener {
            it?.let {
                val eventData = it.data
                val slotCustomId = eventData.get(mFwConstants.INFO_KEY_CUSTOM_ID()) as String
                val mSlot: ISlot? = mFwContext?.getSlotByCustomId(slotCustomId)

                Log.d(LOG_TAG, "Preloading slot:  $slotCustomId / total ${mSlot?.totalDuration} ")

                // If no slot matches the custom id, nothing is added to the sum, but the event
                // still counts toward completion.
                mSlot?.let { totalDuration += it.totalDuration }

                countSlot()
            }
        }

        mFwContext?.addEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)

        // A slot with no ad instances is not preloaded and is counted as done at once, so
        // onComplete fires a single time once every slot is counted. A copy is walked, since
        // onComplete's playNextPreroll takes slots off the list.
        for (adSlot: ISlot in p_adSlotsByTimePositionClass.toList()) {
            if (adSlot.adInstances.isNotEmpty()) {
                adSlot.preload()
            } else {
                Log.d(LOG_TAG, "Preloading slot: slot adInstances empty")
                countSlot()
            }
        }
    }

    /**
     * Keeps the current user-pause flag, so a pause made by the user survives until the next
     * onResume.
     */
    fun onPause() {
        mFwContext?.setActivityState(mFwConstants.ACTIVITY_STATE_PAUSE())
        mBroadcastReceiver.unregister()
        pause(manual = mIsPausedByUser)
    }

    /**
     * Stops the countdown first, resets both totals, tells the SDK that content stopped, removes
     * every listener, empties both queues and stops any playing slot.
     */
    private fun onDestroy() {
        mBroadcastReceiver.unregister()
        mHandler.removeCallbacks(mCountDownRunnable)

        mTotalDuration = 0.0
        mTotalDurationMidroll = 0.0

        onStoppedMainContentStatus()
        clearListeners()

        mFwPrerollSlots.clear()
        mFwMidrollSlots.clear()

        mCurrentTemporalSlot?.stop()
        mCurrentTemporalSlot = null
    }

    fun onResume() {
        mFwContext?.setActivityState(mFwConstants.ACTIVITY_STATE_RESUME())
        // The receiver is registered here whether or not an ad currently holds control.
        mBroadcastReceiver.register()

        // The ad resumes on activity resume only when the user did not pause it and auto-play on
        // resume is enabled. Otherwise it is paused again, keeping the current user-pause flag.
        if (!mIsPausedByUser && mAttrs.autoPlayOnResume) {
            resume()
        } else {
            pause(manual = mIsPausedByUser)
        }
    }

    /**
     * Play and pause from the player interface map onto resume and a user pause.
     */
    override fun play() {
        resume()
    }

    override fun pause() {
        pause(manual = true)
    }

    /**
     * The countdown is restarted without waiting for a new impression, and any user pause is
     * cleared.
     */
    fun resume() {
        mHandler.removeCallbacks(mCountDownRunnable)
        mHandler.post(mCountDownRunnable)
        mCurrentTemporalSlot?.resume()
        mIsPausedByUser = false
    }

    /**
     * The countdown stops together with the slot; manual tells whether this counts as a user
     * pause.
     */
    fun pause(manual: Boolean) {
        mHandler.removeCallbacks(mCountDownRunnable)
        mCurrentTemporalSlot?.pause()
        mIsPausedByUser = manual
    }

    /**
     * Registering the receiver lets control broadcasts reach this manager while ads play.
     */
    fun takeControl() {
        Log.d(LOG_TAG, "Take control")
        mBroadcastReceiver.register()
        mRemote.takeControl()
    }

    /**
     * Resetting the total lets the next preroll or midroll break set its own duration.
     */
    fun releaseControl() {
        Log.d(LOG_TAG, "Control released")
        mBroadcastReceiver.unregister()

        mTotalDuration = 0.0
        mCurrentTemporalSlot = null

        mRemote.releaseControl()
    }

    /**
     * Every listener added in submitRequest, handleAdManagerRequestComplete and preloadAds is
     * removed here.
     */
    private fun clearListeners() {
        mFwContext?.removeEventListener(mFwConstants.EVENT_ERROR(), mErrorListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_REQUEST_COMPLETE(), mRequestCompletedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_STARTED(), mSlotStartedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_ENDED(), mSlotEndedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_IMPRESSION(), mAdImpressionListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_PAUSE(), mSlotPausedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_RESUME(), mAdResumeListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_SLOT_PRELOADED(), mSlotPreloadedListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_BUFFERING_START(), mBufferStartListener)
        mFwContext?.removeEventListener(mFwConstants.EVENT_AD_BUFFERING_END(), mBufferEndListener)
    }

    /**
     * These four methods pass the main content's state to the SDK context.
     */
    private fun onPlayingMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_PLAYING())
    }

    private fun onStoppedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_STOPPED())
    }

    private fun onPausedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_PAUSED())
    }

    private fun onCompletedMainContentStatus() {
        mFwContext?.setVideoState(mFwConstants.VIDEO_STATE_COMPLETED())
    }

    /**
     * SECOND is the countdown period in milliseconds; FALSE is the string value given to the
     * click-detection parameter.
     */
    companion object {

        // -- execution constants -----------------------------------------------------------------

        private const val SECOND = 1000L
        private val LOG_TAG: String = FreeWheelManager::class.java.simpleName
        private const val FALSE = "false"
    }
}
