/*
 * Reports playback analytics to Youbora by turning the player's broadcast intents into plugin data
 * and events. getInstance builds Options from YouboraConfigManager, sets account code, username
 * and extraparam1, and passes them to the private constructor, which also enables secure HTTP and
 * HLS parsing and builds the broadcast receiver. That receiver times seeks for getSeekDuration and
 * sends player errors on as fatal or non-fatal errors. register must run before broadcasts are
 * received, and unregister stops listening and then fires stop. setExoPlayer attaches an
 * Exoplayer2Adapter and setMedia fills the content options.
 */
package fr.telrobex.player.tracking.npaw

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.npaw.youbora.lib6.utils.youboraconfigutils.YouboraConfigManager

import fr.telrobex.player.config.FtvPlayerConfiguration
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.core.error.FtvPlayerError
import fr.telrobex.player.core.init.FtvVideo
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2
import fr.telrobex.player.util.TextUtils
import fr.telrobex.player.webservice.model.Media

import java.util.Date

import kotlin.math.abs

class NiceFtvPlugin : Plugin {

    private lateinit var mFtvPlayerBroadcastReceiver: FtvPlayerBroadcastReceiver
    /**
     * Milliseconds from the last seek start to the buffering end that followed it; stays 0 until a
     * seek is measured and keeps the last value after that.
     */
    private var mSeekDuration = 0L
    private lateinit var mMedia: Media

    private constructor(context: Context, playerUUID: String, options: Options) : super(options) {
        options.setHttpSecure(true)
        options.setParseHls(true)

        mFtvPlayerBroadcastReceiver = object : FtvPlayerBroadcastReceiver(context, playerUUID) {
            // Start time of a pending seek in milliseconds, where 0 means no seek is pending, so a
            // buffering end with no seek before it leaves mSeekDuration unchanged.
            var time = 0L

            override fun getActionFilter(): Array<String> {
                return arrayOf("fr.telrobex.player.ACTION_PLAYER_ON_ERROR",
                        "fr.telrobex.player.ACTION_CONTROL_EVENT",
                        "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END")
            }

            override fun onPlayerReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "fr.telrobex.player.ACTION_CONTROL_EVENT") {
                    // control event 6 marks the start of a seek
                    when (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1)) {
                        6 -> {
                            time = Date().time
                        }
                    }
                } else if (intent?.action == "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END") {
                    if (time > 0) {
                        // Example: seek started at 1000, buffering ended at 1350, giving 350;
                        // resetting time stops a later buffering end from overwriting this value.
                        mSeekDuration = abs(time - Date().time)
                        time = 0L
                    }
                } else if (intent?.action == "fr.telrobex.player.ACTION_PLAYER_ON_ERROR") {
                    // A video extra, when present, replaces the content title before the error is
                    // reported.
                    val video = intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO") as FtvVideo?
                    val errorCode = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", FtvPlayerError.UnknowError.code)
                    val errorMessages = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE")
                    val errorDetails = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS")
                    val errorStack = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE")
                    val retryIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY_INDEX", -1)

                    video?.let {
                        options.setContentTitle(it.value)
                    }

                    // An absent retry index reads as -1 and gives a fatal error whose details and
                    // stack trace are joined by a newline; any other index gives a non-fatal error
                    // with the details only.
                    if (retryIndex == -1) {
                        fireFatalError(errorMessages, errorCode.toString(), StringBuilder(errorDetails).append('\n').append(errorStack).toString(), null)
                    } else {
                        fireError(errorMessages, errorCode.toString(), errorDetails)
                    }
                    YouboraLog.debug("onPlayerError: code: $errorCode message: $errorMessages details: $errorDetails")
                }
            }
        }
        // Static call, so it sets the log level for the library as a whole and not just for this
        // instance.
        YouboraLog.setDebugLevel(YouboraLog.Level.SILENT)
    }

    fun register() {
        mFtvPlayerBroadcastReceiver.register()
    }

    fun unregister() {
        mFtvPlayerBroadcastReceiver.unregister()
        // Stop is fired after the receiver is unregistered, so no error broadcast can arrive after
        // the view has ended.
        fireStop()
    }

    fun setExoPlayer(exoPlayer2: FtvExoPlayer2) {
        // Returns early when the same ExoPlayer is already wrapped, so the adapter is not rebuilt
        // and the plugin is not handed to the player again.
        if (adapter != null && adapter!!.player == exoPlayer2.exoPlayer) {
            return
        }
        adapter = Exoplayer2Adapter(exoPlayer2.exoPlayer)
        exoPlayer2.setYouboraPlugin(this)
        (adapter as Exoplayer2Adapter).setBandwidthMeter(FtvExoPlayer2.getBandwidthMeter())
    }

    /**
     * Replaces the library's own seek duration with the value measured from broadcasts.
     */
    override fun getSeekDuration(): Long = mSeekDuration

    override fun getPlayerVersion(): String = "4.8.8"

    /**
     * Safe call: does nothing until setExoPlayer has set an adapter.
     */
    fun fireStopAdapter() {
        adapter?.fireStop()
    }

    fun fireStartAdapter() {
        adapter?.fireStart()
    }

    fun setMedia(media: Media) {
        mMedia = media
        options.setContentTitle(mMedia.title)
        options.setContentResource(mMedia.videoPath)
        options.setContentIsLive(mMedia.isLive)
        options.setContentDuration(mMedia.duration.toDouble())
        setContentMetaData(media)
    }

    private fun setContentMetaData(media: Media) {
        val metadata = Bundle()
        metadata.putString("genre", media.genre)
        metadata.putString("content_id", media.contentId)
        options.setContentMetadata(metadata);
    }

    companion object {

        const val PROD_ACCOUNT = "francetelevisions"
        const val DEV_ACCOUNT = "francetelevisionsdev"

        fun getInstance(context: Context, playerUUID: String): NiceFtvPlugin {
            val options: Options = YouboraConfigManager.getInstance().getOptions(context);
            // The PROD environment uses PROD_ACCOUNT and every other environment uses DEV_ACCOUNT.
            options.setAccountCode(if (FtvPlayerConfiguration.getInstance().environment == FtvPlayerConfiguration.Environment.PROD) PROD_ACCOUNT else DEV_ACCOUNT)
            // userId is used unless TextUtils.isEmpty finds it empty, in which case kruxUid is
            // used; if the result is null, username is not set.
            val krux = if (TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().userId)) FtvPlayerConfiguration.getInstance().kruxUid else FtvPlayerConfiguration.getInstance().userId
            krux?.let {
                options.username = it
            }
            options.setExtraparam1(context.packageName)
            return NiceFtvPlugin(context, playerUUID, options)
        }
    }
}
