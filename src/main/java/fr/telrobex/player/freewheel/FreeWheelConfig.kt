/*
 * Holds the ad-server settings for one environment and can be passed as a Parcelable. The
 * environment constructor starts from the prod values and swaps in the preprod set when asked.
 * Update methods change single fields as playback goes on. resetFallback restores the
 * environment's default afid and sfid and rebuilds the current site section from the override.
 * Parcelling writes and reads thirteen values in one fixed order.
 */
package fr.telrobex.player.freewheel

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import tv.freewheel.ad.request.config.KeyValueConfiguration

class FreeWheelConfig : Parcelable {

    enum class ENV {
        PREPROD,
        PROD
    }

    // ------------- PROD DATAS -------------
    private val PROD_NETWORK_ID = 0
    private val PROD_PROFIL = "YOUR_PROD_FW_PROFILE"
    private val PROD_FW_ADS_URL = "https://7cd77.v.fwmrm.net"
    private val PROD_FW_AFID = "YOUR_PROD_FW_AFID"
    private val PROD_FW_SFID = "YOUR_PROD_FW_SFID"

    // ------------- PREPROD DATAS -------------
    private val PREPROD_NETWORK_ID = 0
    private val PREPROD_PROFIL = "YOUR_PREPROD_FW_PROFILE"
    private val PREPROD_FW_ADS_URL = "https://7cd76.v.fwmrm.net"
    private val PREPROD_FW_AFID = "YOUR_PREPROD_FW_AFID"
    private val PREPROD_FW_SFID = "YOUR_PREPROD_FW_SFID"

    private val DEFAULT_SITE_SECTION_ID = "www.androidtablettefrancetv.fr"

    companion object {
        /**
         * 30 * 60 = 1800. This is the starting duration, and updateVideoDuration keeps the current
         * value when it is given a duration that is not positive.
         */
        val DEFAULT_VIDEO_DURATION = 30 * 60

        @JvmField
        val CREATOR = object : Parcelable.Creator<FreeWheelConfig> {
            override fun createFromParcel(parcel: Parcel): FreeWheelConfig {
                return FreeWheelConfig(parcel)
            }

            override fun newArray(size: Int): Array<FreeWheelConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The defaults are the prod values, so the no-argument constructor, and the parcel constructor
     * before it reads, start in the prod setup.
     */
    var mFwNetworkId: Int = PROD_NETWORK_ID
    var mFwAdsURL: String = PROD_FW_ADS_URL
    var mFwProfile: String = PROD_PROFIL
    var mFwAfid: String = PROD_FW_AFID
    var mFwSfid: String = PROD_FW_SFID
    var mFwSiteSectionId: String = DEFAULT_SITE_SECTION_ID
    /**
     * An empty string means there is no override, and resetFallback then uses
     * DEFAULT_SITE_SECTION_ID.
     */
    var mFwOverrideSiteSectionId: String = ""
    var mFwVideoAssetId: String = ""
    var mVideoDuration: Int = DEFAULT_VIDEO_DURATION
    var mKeyValueConfigurations = arrayListOf<KeyValueConfiguration>()
    var mTimeout: Double = 3.0
    var mStartMidrollTime: Int = 10
    var mTagOas: String = ""
    /**
     * The environment is kept as an ordinal Int so it can be parcelled with writeInt. Every check
     * compares it only with PREPROD, so any other value is handled as prod.
     */
    var mEnv: Int = ENV.PROD.ordinal


    constructor()

    /**
     * With PROD the field defaults stay as they are. siteSection is stored both as the current
     * section and as the override, so a later resetFallback returns to it. tagOas also becomes the
     * video asset id.
     */
    constructor(env: ENV, siteSection: String, tagOas: String) {
        mEnv = env.ordinal
        if (mEnv == ENV.PREPROD.ordinal) {
            mFwNetworkId = PREPROD_NETWORK_ID
            mFwProfile = PREPROD_PROFIL
            mFwAdsURL = PREPROD_FW_ADS_URL
            mFwAfid = PREPROD_FW_AFID
            mFwSfid = PREPROD_FW_SFID
        }

        mFwSiteSectionId = siteSection
        mFwOverrideSiteSectionId = siteSection

        mTagOas = tagOas
        mFwVideoAssetId = tagOas
    }

    /**
     * this() applies the defaults first. Then the values are read in exactly the order
     * writeToParcel writes them, so changing one side alone would shift every later field.
     */
    constructor(parcel: Parcel) : this() {
        mFwNetworkId = parcel.readInt()
        mFwAdsURL = parcel.readString()
        mFwProfile = parcel.readString()
        mFwSiteSectionId = parcel.readString()
        mFwVideoAssetId = parcel.readString()
        mVideoDuration = parcel.readInt()
        mTimeout = parcel.readDouble()
        mStartMidrollTime = parcel.readInt()
        mTagOas = parcel.readString()
        mFwAfid = parcel.readString()
        mFwSfid = parcel.readString()
        mFwOverrideSiteSectionId = parcel.readString()
        mEnv = parcel.readInt()
    }

    /**
     * The order here must match the parcel constructor: network id, ads URL, profile, site
     * section, asset id, duration, timeout, midroll start, tag, afid, sfid, override, environment.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mFwNetworkId)
        parcel.writeString(mFwAdsURL)
        parcel.writeString(mFwProfile)
        parcel.writeString(mFwSiteSectionId)
        parcel.writeString(mFwVideoAssetId)
        parcel.writeInt(mVideoDuration)
        parcel.writeDouble(mTimeout)
        parcel.writeInt(mStartMidrollTime)
        parcel.writeString(mTagOas)
        parcel.writeString(mFwAfid)
        parcel.writeString(mFwSfid)
        parcel.writeString(mFwOverrideSiteSectionId)
        parcel.writeInt(mEnv)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the asset id changes, and mTagOas keeps its earlier value. The fallback ids and site
     * section are then reset for the new asset.
     */
    fun updateTagOas(tagOas: String) {
        mFwVideoAssetId = tagOas
        resetFallback()
    }

    /**
     * Example: with an empty override the site section becomes DEFAULT_SITE_SECTION_ID; with the
     * override "x" it becomes "x". Any values set through updateFallbackIds or updateSiteSectionId
     * are discarded.
     */
    fun resetFallback() {
        if (mEnv == ENV.PREPROD.ordinal) {
            mFwAfid = PREPROD_FW_AFID
            mFwSfid = PREPROD_FW_SFID
        } else {
            mFwAfid = PROD_FW_AFID
            mFwSfid = PROD_FW_SFID
        }

        mFwSiteSectionId =
                if (mFwOverrideSiteSectionId.isEmpty()) {
                    DEFAULT_SITE_SECTION_ID
                } else {
                    mFwOverrideSiteSectionId
                }
    }

    /**
     * This sets only the current section. The override stays the same, so resetFallback can undo
     * the change.
     */
    fun updateSiteSectionId(csid: String) {
        mFwSiteSectionId = csid
    }

    fun updateOverrideSiteSection(siteSection: String) {
        mFwOverrideSiteSectionId = siteSection
    }

    /**
     * These values last only until the next resetFallback, which puts back the environment's
     * defaults.
     */
    fun updateFallbackIds(afid: String, sfid: String) {
        mFwAfid = afid
        mFwSfid = sfid
    }

    fun updateVideoDuration(duration: Int) {
        // For example, 0 or -5 is ignored and the earlier duration stays, while 120 replaces it.
        if (duration > 0) {
            mVideoDuration = duration
        }
    }
}
