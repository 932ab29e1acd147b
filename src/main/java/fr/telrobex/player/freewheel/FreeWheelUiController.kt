/*
 * Shows ad playback controls (play and pause, a countdown, a more-info button and fullscreen
 * in/out) as a FrameLayout overlay above a loading widget. The constructor inflates and wires the
 * controls, but init(attrs) must run before anything else: it creates the loader, a main-player
 * and an ads-player FtvPlayerController, and two broadcast receivers, all held in lateinit fields.
 * register enables the controllers and receivers and syncs the fullscreen buttons, and unregister
 * undoes both. Ads-player broadcasts then drive the UI: buffering toggles the loader, start,
 * resume and pause swap the play and pause buttons, and position updates set the countdown. While
 * an ad plays, a Handler runnable hides the controls after a delay.
 */
package fr.telrobex.player.freewheel

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import fr.telrobex.player.R
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.control.FtvPlayerController
import fr.telrobex.player.ui.IFtvUiController
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.ui.widget.LoadingWidget
import fr.telrobex.player.util.TextUtils

@SuppressLint("StaticFieldLeak", "ViewConstructor")
class FreeWheelUiController(context: Context) : FrameLayout(context), IFtvUiController {

    /**
     * Auto-hide delay in milliseconds: showButtons(true) hides the controls 3000 ms later unless
     * they are shown again first.
     */
    private val DELAY_HIDE_UI = 3000L

    /**
     * Handler() binds to the Looper of the thread that constructs this view, so the hide runnable
     * runs on that thread.
     */
    private val mHandler = Handler()

    /**
     * One shared Runnable instance, so removeCallbacks in showButtons can cancel the exact hide
     * that was posted earlier.
     */
    private val mRunnableHideButtons = Runnable {
        hideButtons()
    }

    private lateinit var mLoaderView: LoadingWidget
    /**
     * Set to true by onAdResumed and false by onAdPaused; toggleButtons does nothing while it is
     * false.
     */
    private var isPlaying = false

    /**
     * Ads-player controller, used only for play and pause; mController handles more-info and
     * fullscreen.
     */
    private lateinit var mAdsController: FtvPlayerController

    /**
     * Controller of the main player
     */
    private lateinit var mController: FtvPlayerController
    /**
     * Inflated with attachToRoot false and added in the init block; setLoaderVisibility hides it
     * whenever the loader is showing.
     */
    private val mControllerView: View = LayoutInflater.from(context).inflate(R.layout.widget_freewheel_ad_controller, this, false)

    // Player block
    private lateinit var mPlayButton: ImageButton
    private lateinit var mPauseButton: ImageButton

    private lateinit var mLayoutCenter: RelativeLayout
    private lateinit var mLayoutBottom: RelativeLayout

    private lateinit var mCounterText: TextView

    private lateinit var mMoreInfo: ImageButton

    private lateinit var mFullScreenIn: ImageButton
    private lateinit var mFullScreenOut: ImageButton

    /**
     * Listens on the main player's UUID, only for display-mode changes.
     */
    private lateinit var mBrodcastReceiver : FtvPlayerBroadcastReceiver
    /**
     * Listens on the ads player's UUID for clickthrough, buffering, state and position events.
     */
    private lateinit var mAdsBrodcastReceiver : FtvPlayerBroadcastReceiver

    /**
     * Click through URL to open if shown
     */
    internal var mClickThroughUrl: String? = null

    /**
     * addView must come first, because findViewById searches this view's children and would find
     * nothing before the layout is attached.
     */
    init {
        // Add controller layout to custom view
        addView(mControllerView)

        // Bind controller views
        mPlayButton = findViewById(R.id.fw_play_button)
        mPauseButton = findViewById(R.id.fw_pause_button)
        mLayoutCenter = findViewById(R.id.fw_center_layout)
        mLayoutBottom = findViewById(R.id.fw_bottom_bar)
        mCounterText = findViewById(R.id.fw_counter)
        mMoreInfo = findViewById(R.id.fw_ad_more_infos_bottom_button)
        mFullScreenIn = findViewById(R.id.fw_fullscreen_in_button)
        mFullScreenOut = findViewById(R.id.fw_fullscreen_out_button)

        // Events management

        mPauseButton.setOnClickListener { pauseAds() }
        mPlayButton.setOnClickListener { resumeAds() }

        // mController is lateinit and set in init(attrs), so a tap before that throws; the URL
        // passed is the last one received and may be null.
        mMoreInfo.setOnClickListener {
            mController.actionAdMoreInfosOnClick(mClickThroughUrl)
        }
        mFullScreenIn.setOnClickListener { displayFullScreen(true) }
        mFullScreenOut.setOnClickListener { displayFullScreen(false) }
        // Taps on the overlay outside the child buttons toggle the control bars.
        setOnClickListener { toggleButtons() }
    }

    override fun init(attrs: FtvPlayerAttrs) {
        // Init loading widget
        mLoaderView = LoadingWidget(context, attrs)
        // Added after the controller view, so the loader draws on top of it.
        addView(mLoaderView)

        // Init main player and ads player controllers
        mController = FtvPlayerController(context, attrs.playerUUID)
        mAdsController = FtvPlayerController(context, attrs.adsPlayerUUID)

        // Init broadcast receiver
        mBrodcastReceiver = object : FtvPlayerBroadcastReceiver(context, attrs.playerUUID) {
            override fun getActionFilter(): Array<String?> {
                return arrayOf("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE")
            }

            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                if (action == "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE") {
                    // Reads the new mode and switches which fullscreen button is visible.
                    val mode = intent?.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE") as DisplayMode
                    onDisplayHasChanged(mode)
                }
            }
        }

        // Init broadcast receiver
        mAdsBrodcastReceiver = object : FtvPlayerBroadcastReceiver(context, attrs.adsPlayerUUID) {
            override fun getActionFilter(): Array<String?> {
                return arrayOf(
                        "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END",
                        "fr.telrobex.player.ACTION_MEDIA_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                        "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                        "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED"
                )
            }

            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH" -> {
                        // Stored in the field so a later more-info tap sends this URL;
                        // updateClickThrough shows the button only if it is non-empty.
                        mClickThroughUrl = intent!!.extras!!.getString("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL")
                        updateClickThrough(mClickThroughUrl)
                    }
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START" -> setLoaderVisibility(true)
                    "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END" -> setLoaderVisibility(false)
                    "fr.telrobex.player.ACTION_MEDIA_STARTED" -> showButtons(true)
                    "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED" -> {
                        // Hide loader if Ad starts playing
                        setLoaderVisibility(false)
                        // Playing-start both hides the loader and marks the ad as playing, so
                        // auto-hide starts from the first frame.
                        onAdResumed()
                    }
                    "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED" -> onAdResumed()
                    "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED" -> onAdPaused()
                    "fr.telrobex.player.ACTION_MEDIA_IS_STOP" -> setLoaderVisibility(true) // Display loader when Ad is stopping
                    "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED" -> {
                        // The countdown in seconds goes straight to updateRemainingDuration; a
                        // negative value hides the counter.
                        updateRemainingDuration(intent!!.extras!!.getInt("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC"))
                    }
                }
            }
        }
    }

    /**
     * Controllers and receivers are enabled before the buttons are synced; the receiver only
     * reports later changes, so the current mode is applied here.
     */
    override fun register(displayMode: DisplayMode) {
        mController.enable()
        mAdsController.enable()
        mBrodcastReceiver.register()
        mAdsBrodcastReceiver.register()

        onDisplayHasChanged(displayMode)
    }

    override fun unregister() {
        mController.disable()
        mAdsController.disable()
        mBrodcastReceiver.unregister()
        mAdsBrodcastReceiver.unregister()
    }

    /**
     * Starts in the loading state; the controls appear once a buffering-end or playing-start
     * broadcast hides the loader.
     */
    override fun show() {
        setLoaderVisibility(true)
        visibility = View.VISIBLE
    }

    override fun hide() {
        setLoaderVisibility(false)
        visibility = View.GONE
    }

    /**
     * Loader and controls are mutually exclusive: visible=true sets the controller view to GONE
     * and shows the loader, and false does the reverse.
     */
    fun setLoaderVisibility(visible: Boolean) {
        // Set loader visibility and our UI
        mControllerView.visibility = if (visible) View.GONE else View.VISIBLE
        if (visible) mLoaderView.show() else mLoaderView.hide()
    }

    fun updateRemainingDuration(remaining: Int) {
        // Update remaining duration
        if (remaining >= 0) {
            // For remaining=5, the plural form for quantity 5 is chosen and formatted with 5; 0 is
            // still shown, since only negatives hide the counter.
            mCounterText.text = context.resources?.getQuantityString(R.plurals.player_ad_countdown_shorter, remaining, remaining)
            mCounterText.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the counter's space in the layout.
            mCounterText.visibility = View.INVISIBLE
        }
    }

    fun updateClickThrough(url: String?) {
        // Display "more info" button if needed
        if (TextUtils.isEmpty(url)) {
            mMoreInfo.visibility = View.GONE
        } else {
            mMoreInfo.visibility = View.VISIBLE
        }
    }

    private fun pauseAds() {
        mAdsController.pause()
    }

    private fun resumeAds() {
        mAdsController.play()
    }

    private fun hideButtons() {
        mLayoutCenter.visibility = View.GONE
        mLayoutBottom.visibility = View.GONE
    }

    /**
     * While paused this does nothing, because onAdPaused already keeps the controls shown with no
     * timer.
     */
    private fun toggleButtons() {
        if (isPlaying) {
            if (mLayoutCenter.visibility == View.VISIBLE) {
                hideButtons()
            } else {
                showButtons(true)
            }
        }
    }

    internal fun showButtons(hideWithDelay: Boolean) {
        mLayoutCenter.visibility = View.VISIBLE
        mLayoutBottom.visibility = View.VISIBLE

        // Any pending hide is cancelled, so each call restarts the 3000 ms window; with false the
        // controls stay visible until hidden explicitly.
        mHandler.removeCallbacks(mRunnableHideButtons)

        if (hideWithDelay) {
            mHandler.postDelayed(mRunnableHideButtons, DELAY_HIDE_UI)
        }
    }

    private fun displayFullScreen(enabled: Boolean) {
        // This only asks the main controller; the buttons change later, when the display-mode
        // broadcast reaches onDisplayHasChanged.
        mController.setFullScreen(enabled, false)
    }

    internal fun onDisplayHasChanged(displayMode: DisplayMode) {
        // Display modes other than InLine and Fullscreen leave both buttons as they are.
        when (displayMode) {
            DisplayMode.InLine -> {
                mFullScreenIn.visibility = View.VISIBLE
                mFullScreenOut.visibility = View.GONE
            }
            DisplayMode.Fullscreen -> {
                mFullScreenIn.visibility = View.GONE
                mFullScreenOut.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    internal fun onAdResumed() {
        // Update UI to display pause button and buttons
        isPlaying = true
        mPauseButton.visibility = View.VISIBLE
        mPlayButton.visibility = View.GONE
        // A resumed ad shows the controls and lets them auto-hide.
        showButtons(true)
    }

    internal fun onAdPaused() {
        // Update UI to display play button and buttons
        isPlaying = false
        mPauseButton.visibility = View.GONE
        mPlayButton.visibility = View.VISIBLE
        // A paused ad keeps the controls visible with no hide timer, so the play button stays
        // reachable.
        showButtons(false)
    }
}
