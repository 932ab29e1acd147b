package fr.telrobex.player.core.playlist;

import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.Media;
import fr.telrobex.player.webservice.model.ad.Ad;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.service.token.TokenLiveHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Class which manages one item read in a {@link PlaylistController}.
 * One item can contain preroll, gio video and postroll ad.
 */
public class PlaylistItem implements Serializable {

    /**
     * It's the {@link FtvVideo} related to current {@link PlaylistItem}
     */
    public final FtvVideo ftvVideo;

    /**
     * List of {@link Media} to play
     */
    private final List<Media> medias;

    /**
     * Video content
     */
    private Video mVideo;
    /**
     * Content information
     */
    private InfoOeuvre mInfoOeuvre;
    /**
     * Sprite Sheet dictionary, keyed by each video's UUID.
     * Empty if there isn't any.
     */
    private final Map<UUID, List<String>> mSpriteSheets;

    /**
     * Index of the {@link Media} read in {@link PlaylistItem#medias}.
     * <p>
     * Index is incremented each time the method {@link PlaylistItem#goToNextMedia()}
     * is called. Attribute is reset by calling {@link PlaylistItem#indexRAZ()}.
     */
    private int mCurrentMediaIndex;

    /**
     * List of Ads to read before the content of current {@link PlaylistItem}
     */
    private AdList mAdPreroll;

    /**
     * List of Ads to read after the content of current {@link PlaylistItem}
     */
    private AdList mAdPostroll;

    /**
     * Related to global expiration time
     */
    private static final long ITEM_EXPIRATION_TIME_MS = 600000L;
    /**
     * Stays 0 until refreshExpirationTime is called, so a new item counts as expired right away.
     */
    private long mGlobalExpirationTimeMs;

    /**
     * Attribute is to specify if the preroll Ads of the playlist will be played or not
     */
    private boolean mWillSkipAd;

    /**
     * Constructor of the class
     *
     * @param ftvVideo is the {@link FtvVideo} related to the item.
     */
    public PlaylistItem(FtvVideo ftvVideo) {
        if (ftvVideo == null) {
            throw new IllegalStateException("Cannot instanciate PlaylistItem with video param null.");
        }

        this.ftvVideo = ftvVideo;
        this.medias = new ArrayList<>();
        this.mSpriteSheets = new HashMap<>();
        this.mCurrentMediaIndex = -1;
        this.mWillSkipAd = false;
    }

    /**
     * Expiration is now plus 600000 ms, which is ten minutes.
     */
    public void refreshExpirationTime() {
        mGlobalExpirationTimeMs = System.currentTimeMillis() + ITEM_EXPIRATION_TIME_MS;
    }

    public InfoOeuvre getInfoOeuvre() {
        return mInfoOeuvre;
    }

    /**
     * Needs token depending on the item's content.
     */
    public boolean needToken() {
        if (!ContentType.DEFAULT.equals(ftvVideo.getContentType())) {
            return false;
        }

        if (ftvVideo.type == FtvVideo.Type.LOCAL || ftvVideo.type == FtvVideo.Type.OFFLINE) {
            return false;
        }

        if (getInfoOeuvre() != null && getInfoOeuvre().isNewGio()) {
            // For new-format content info the token kind alone decides, and the URL domain check
            // below is skipped.
            return getInfoOeuvre().getToken().equals("akamai");
        }

        //Check URL domains cases
        for (String value: TokenLiveHelper.URL_DOMAINS_NEED_TOKENIZER) {
            if (getVideo() != null && getVideo().getUrl() != null && getVideo().getUrl().contains(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Setter to provide the content related to the {@link FtvVideo}
     * which is linked to the current item.
     *
     * @param content to play for the {@link FtvVideo}
     */
    public void setContent(InfoOeuvre content) {
        mInfoOeuvre = content;
    }

    /**
     * Setter to say if this item should play Ads or not
     */
    public void setWillSkipAd(boolean skipAd) {
        mWillSkipAd = skipAd;
    }

    /**
     * @return Global expiration time of the playlist item in Ms
     */
    public long getGlobalExpirationTimeMs() {
        return mGlobalExpirationTimeMs;
    }

    /**
     * Method to get the expiration time of a media in Ms.
     *
     * @param ad A media of the item.
     * @return The expiration time in Ms of the given media.
     */
    public long getExpirationTimeMsForMedia(Media ad) {
        if (mAdPostroll != null && mAdPostroll.contains(ad)) {
            // Postroll ads get a fresh ten-minute window counted from now, because they play after
            // the content and the item's own window may have passed.
            return System.currentTimeMillis() + ITEM_EXPIRATION_TIME_MS;
        } else {
            return getGlobalExpirationTimeMs();
        }
    }

    /**
     * Method to know if item is expired
     *
     * @return boolean
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > mGlobalExpirationTimeMs;
    }

    /**
     * Method to know if a planning preprocessing is required for the ad preroll.
     *
     * @return true if team should do the ad preroll's planning processing
     */
    public boolean isAdPrerollPlanRequired() {
        if (ftvVideo.type == FtvVideo.Type.LOCAL || ftvVideo.type == FtvVideo.Type.OFFLINE) {
            return false;
        }

        // Ad preroll is null so possible
        if (mAdPreroll == null) {
            return true;
        }

        // If all the ad were read, maybe we can replan now
        if (mAdPreroll.isTotallyRead()) {
            return true;
        }

        // Check for item expiration
        if (isExpired()) {
            return true;
        }

        return false;
    }

    /**
     * Method to know if a planning preprocessing is required for the ad postroll.
     *
     * @return true if team should do the ad postroll's planning processing
     */
    public boolean isAdPostrollPlanRequired() {
        if (ftvVideo.type == FtvVideo.Type.LOCAL || ftvVideo.type == FtvVideo.Type.OFFLINE) {
            return false;
        }

        // Ad postroll is null so possible
        if (mAdPostroll == null) {
            return true;
        }

        // If all the ad were read, maybe we can replan now
        if (mAdPostroll.isTotallyRead()) {
            return true;
        }

        // Check for item expiration
        return isExpired();
    }

    /**
     * Method to go to the next {@link Media} in list to play.
     * This method will increment the value of mCurrentMediaIndex by 1
     * and return the Object contained in {@link PlaylistItem#getMedias()} to this index.
     */
    protected synchronized Media goToNextMedia() {
        Log.v("PlaylistItem", "goToNextMedia, mCurrentMediaIndex : " + mCurrentMediaIndex + " -  medias.size() : " + medias.size());

        // Before moving on, the media just finished is marked as read if it is an ad; only the
        // last ad of a list marks the whole list as read, which lets it be planned again.
        if (mCurrentMediaIndex > -1 && medias.get(mCurrentMediaIndex).isAd()) {
            if (mAdPreroll != null) {
                mAdPreroll.onAdIsRead((Ad) medias.get(mCurrentMediaIndex));
            }

            if (mAdPostroll != null) {
                mAdPostroll.onAdIsRead((Ad) medias.get(mCurrentMediaIndex));
            }
        }

        // At the end of the list the index is left unchanged and null is returned.
        if (mCurrentMediaIndex + 1 < medias.size()) {
            mCurrentMediaIndex++;
            return getCurrentMedia();
        }

        return null;
    }

    /**
     * Getter to return the array of media useful for the class.
     *
     * @return list of {@link Media} to read.
     */
    public List<Media> getMedias() {
        return medias;
    }

    /**
     * Getter for Sprite Sheets
     *
     * @return sprite sheet list or empty
     */
    public Map<UUID, List<String>> getSpriteSheets() {
        return mSpriteSheets;
    }


    /**
     * Method to set the {@link PlaylistItem#mCurrentMediaIndex} to -1
     * to start reading again the {@link PlaylistItem#medias} from the
     * beginning.
     */
    protected void indexRAZ() {
        mCurrentMediaIndex = -1;
    }

    /**
     * Getter to return the next indexed {@link Media} content.
     * It will not change the current index (
     * {@link PlaylistItem#mCurrentMediaIndex} ).
     *
     * @return next {@link Media} to read.
     */
    protected Media getNextMedia() {
        if (mCurrentMediaIndex + 1 < medias.size()) {
            return medias.get(mCurrentMediaIndex + 1);
        } else {
            return null;
        }
    }

    /**
     * Getter to return the gio content related to the {@link FtvVideo}
     * which is linked to the current item.
     *
     * @return the gio {@link Video}
     */
    public Video getVideo() {
        return mVideo;
    }

    /**
     * Setter to provide the Gio content related to the {@link FtvVideo}
     * which is linked to the current item.
     *
     * @param gioContent to play for the {@link FtvVideo}
     */
    public void setVideo(Video gioContent) {
        if (gioContent != null) {
            mVideo = gioContent;

            // The media list is rebuilt as prerolls, then the video, then postrolls; callers
            // holding an index into it should rewind, since its positions shift.
            refreshMedias();
        }
    }

    /**
     * Setter to provide the Ads content to play as preroll
     * before the {@link FtvVideo} content.
     *
     * @param adToPlay Ad content to play
     */
    public void addPreroll(Ad... adToPlay) {
        // The list is created even when no ad is passed, so later plan checks see a list that is
        // present but empty.
        if (mAdPreroll == null) {
            mAdPreroll = new AdList();
        }

        if (adToPlay != null && adToPlay.length > 0) {
            for (Ad ad : adToPlay) {
                mAdPreroll.add(ad);
            }

            refreshMedias();
        }
    }

    /**
     * Setter to provide the Ads content to play as postroll
     * after the {@link FtvVideo} content.
     *
     * @param adToPlay Ad content to play
     */
    public void addPostroll(Ad... adToPlay) {
        if (mAdPostroll == null) {
            mAdPostroll = new AdList();
        }

        if (adToPlay != null && adToPlay.length > 0) {
            for (Ad ad : adToPlay) {
                mAdPostroll.add(ad);
            }

            refreshMedias();
        }
    }

    public void clearPreroll() {
        if (mAdPreroll != null) {
            mAdPreroll.clear();

            refreshMedias();
        }
    }

    public void clearPostroll() {
        if (mAdPostroll != null) {
            mAdPostroll.clear();

            refreshMedias();
        }
    }

    /**
     * Provides the Current {@link Media}.
     *
     * @return the current {@link Media}.
     */
    public Media getCurrentMedia() {
        // Throws IndexOutOfBoundsException while the index is -1, that is before the first
        // goToNextMedia or after indexRAZ.
        return medias.get(mCurrentMediaIndex);
    }

    /**
     * Getter to perform check to know if media indexed is the last item
     * of the inner {@link PlaylistItem#medias} attribute.
     *
     * @return true if media indexed is the last one
     * of the inner {@link PlaylistItem#medias} attribute.
     */
    protected boolean isCurrentLastMedia() {
        // An item with no media can never count as finished, because the index stays at -1.
        return mCurrentMediaIndex != -1 && mCurrentMediaIndex == medias.size() - 1;
    }

    /**
     * Getter to perform check to know if media is the first item
     * of the inner {@link PlaylistItem#medias} attribute.
     *
     * @param media to read
     * @return true if media indexed is the first
     * of the inner {@link PlaylistItem#medias} attribute.
     */
    public boolean isFirstMedia(Media media) {
        int preroll = 0;
        // When prerolls will be skipped, the first media counted is the one just after them; with
        // 2 prerolls that is index 2.
        if (mWillSkipAd && mAdPreroll != null && mAdPreroll.size() > 0) {
            preroll = mAdPreroll.size();
        }

        return medias.size() > preroll && medias.get(preroll).getUUID().equals(media.getUUID());
    }

    /**
     * Getter to perform check to know if media is the last item
     * of the inner {@link PlaylistItem#medias} attribute.
     *
     * @param media to check
     * @return true if media indexed is the last one
     * of the inner {@link PlaylistItem#medias} attribute.
     */
    public boolean isLastMedia(Media media) {
        return medias.size() > 0 && medias.get(medias.size() - 1).getUUID().equals(media.getUUID());
    }

    /**
     * Getter to perform check to know if media is the first Ad item
     * of the inner {@link PlaylistItem#mAdPreroll} attribute.
     *
     * @param media to check
     * @return true if media indexed is the first one
     * of the inner {@link PlaylistItem#mAdPreroll} attribute.
     */
    public boolean isFirstAdPreroll(Media media) {
        return mAdPreroll != null && mAdPreroll.size() > 0 && mAdPreroll.get(0).getUUID().equals(media.getUUID());
    }

    /**
     * Getter to perform check to know if media is the last Ad item
     * of the inner {@link PlaylistItem#mAdPreroll} attribute.
     *
     * @param media to check
     * @return true if media indexed is the last one
     * of the inner {@link PlaylistItem#mAdPreroll} attribute.
     */
    public boolean isLastAdPreroll(Media media) {
        return mAdPreroll != null && mAdPreroll.size() > 0 && mAdPreroll.get(mAdPreroll.size() - 1).getUUID().equals(media.getUUID());
    }

    /**
     * Getter to get in second the ad duration
     *
     * @param ad             to get duration
     * @param elapsedTimeSec current Ad Countdown position in Ad
     */
    public int getAdCountdownDurationSec(Media ad, int elapsedTimeSec) {
        int timeLeft = 0;

        // Uses the current media, not the given one, to pick which ad list to count in.
        if (mAdPreroll != null && mAdPreroll.contains(getCurrentMedia())) {
            timeLeft = mAdPreroll.getAdCountdownDurationSec(ad, elapsedTimeSec);
        } else if (mAdPostroll != null && mAdPostroll.contains(getCurrentMedia())) {
            timeLeft = mAdPostroll.getAdCountdownDurationSec(ad, elapsedTimeSec);
        }

        return timeLeft;
    }

    /**
     * The order prerolls, video, postrolls is what isFirstMedia, isLastMedia and the read index
     * rely on.
     */
    private void refreshMedias() {
        medias.clear();

        // Add each item in internal Medias list to manage
        if (mAdPreroll != null && !mAdPreroll.isEmpty()) {
            medias.addAll(mAdPreroll);
        }

        if (mVideo != null) {
            medias.add(mVideo);
        }

        if (mAdPostroll != null && !mAdPostroll.isEmpty()) {
            medias.addAll(mAdPostroll);
        }
    }

    // INNER CLASS IS MANAGE PREROLL AND POSTROLL ADS LIST TO KNOW HOW MANY ADS ARE READ.

    public static class AdList extends ArrayList<Ad> implements Serializable {

        private static final long serialVersionUID = -5687813796963850969L;

        // Attributes
        private boolean mIsRead = false;

        // Constructors
        AdList() {
        }

        @Override
        public void clear() {
            // Clearing also resets the read flag, so a cleared list counts as not yet read.
            mIsRead = false;
            super.clear();
        }

        // Override methods
        @Override
        public boolean add(Ad object) {
            return super.add(object);
        }

        @Override
        public boolean addAll(Collection<? extends Ad> collection) {
            for (Ad ad : collection) {
                add(ad);
            }
            return true;
        }

        // Getters and setters

        boolean isTotallyRead() {
            return mIsRead;
        }

        int getAdCountdownDurationSec(Media ad, int elapsedTimeSec) {
            int timeLeft = 0;

            // Sums from the last ad back to the given one, giving the time left for it and every
            // ad after it; ads 10, 15 and 20 s with the middle one at 5000 elapsed give 20 + (15 -
            // 5) = 30.
            for (int i = size() - 1; i >= 0; i--) {
                // UUIDs are compared by reference here, unlike the equals used elsewhere; with no
                // match the sum covers the whole list.
                if (get(i).getUUID() == ad.getUUID()) {
                    // The elapsed value is divided by 1000 in integer division, so it is treated
                    // as milliseconds and whole seconds are kept.
                    timeLeft += get(i).getDuration() - elapsedTimeSec / 1000;
                    break;
                } else {
                    timeLeft += get(i).getDuration();
                }
            }

            return timeLeft;
        }

        void onAdIsRead(Ad ad) {
            // Only reading the last ad of the list marks it read; reading earlier ads leaves it
            // false.
            if (contains(ad) && indexOf(ad) == size() - 1) {
                mIsRead = true;
            }
        }

    }

}
