package fr.telrobex.player.tracking.estat;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.webservice.model.gio.Content;
import fr.telrobex.player.webservice.service.gio.ContentExtractValueHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * Helper class to get level values to complete eStat report tagging.
 */
public abstract class EStatLevelValueHelper {

    /**
     * Both fields are zero-padded to two digits, so season 3 episode 7 becomes "S03_E07"; values
     * of 100 or more keep all their digits.
     */
    private static final String INFO_4_SEASON_EPISODE_FORMAT = "S%02d_E%02d";
    /**
     * SimpleDateFormat is not thread-safe, and this single static instance is shared by getInfo1
     * and getInfo5, so concurrent callers must not format at the same time.
     */
    private static final SimpleDateFormat INFO_1_DIFFUSION_DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Get level 1 value.
     *
     * @param content : gio content.
     * @return Level 1 value: "Chaine", extracted from content data.
     */
    public static String getLevel1(Content content) {
        return ContentExtractValueHelper.getChaine(content);
    }

    /**
     * Get level 2 value.
     *
     * @param content : gio content.
     * @return Level 2 value: "Programme", extracted from content data.
     */
    public static String getLevel2(Content content) {
        return ContentExtractValueHelper.getProgramme(content);
    }

    /**
     * Get level 3 value.
     *
     * @param content : gio content.
     * @return Level 3 value: "Thematique" / "Genre" / "Pluzz" / "Antenne", extracted from content data.
     */
    public static String getLevel3(Content content) {
        return ContentExtractValueHelper.getThematiqueGenrePluzzAntenne(content);
    }


    /**
     * Get eStat tag value related to "Info 1" level.
     *
     * @param content Gio content playing.
     * @return Info 1 value: Diffusion date of the broadcast.
     * Or empty String if no content is playing.
     */
    public static String getInfo1(Content content) {
        if (content == null) {
            return "";
        }

        if (content.getDiffusion() == null) {
            return "";
        }

        if (content.getDiffusion().getTimestamp() == null) {
            return "";
        }

        // The timestamp is in seconds and is narrowed to int before scaling. Multiplying by 1000L
        // then gives milliseconds without int overflow, e.g. 1500000000 becomes 1500000000000 ms.
        // The date is rendered in the default time zone and locale.
        return INFO_1_DIFFUSION_DATE_FORMATTER.format(new Date(content.getDiffusion().getTimestamp().intValue() * 1000L));
    }

    /**
     * Get eStat tag value related to "Info 2" level.
     *
     * @param content Gio content playing.
     * @return Info 2 value: content ID.
     * Or empty String if no content is playing.
     */
    public static String getInfo2(Content content) {
        if (content == null) {
            return "";
        }

        if (content.getId() == null) {
            return "";
        }

        return content.getId();
    }

    /**
     * Get eStat tag value related to "Info 4" level.
     *
     * @param content Gio content playing.
     * @return Info 4 value: Season and episode. Formatted as "'S'saison'_E'episode".
     * {@link EstatStreamingTagger#setNewLevel4(String)}
     */
    public static String getInfo4(Content content) {
        int season = 0;
        int episode = 0;
        if (content != null) {
            // Any season or episode text that is not a plain integer falls back to 0. Empty or
            // null text also falls back to 0, which gives "S00_E00" when both
            // are missing.
            try {
                season = TextUtils.isEmpty(content.getSaison()) ? 0 : Integer.parseInt(content.getSaison());
            } catch (NumberFormatException e) {
                season = 0;
            }
            try {
                episode = TextUtils.isEmpty(content.getEpisode()) ? 0 : Integer.parseInt(content.getEpisode());
            } catch (NumberFormatException e) {
                episode = 0;
            }
        }
        // The Formatter is never closed; it only wraps an in-memory StringBuilder here.
        String formattedValue = new Formatter(Locale.getDefault())
                .format(INFO_4_SEASON_EPISODE_FORMAT, season, episode)
                .toString();

        return formattedValue;
    }

    /**
     * Get eStat tag value related to "Info 3" level.
     *
     * @return Info 3 value: "telrobex".
     * Always the same value.
     * {@link EstatStreamingTagger#setNewLevel3(String)}
     */
    public static String getInfo3() {
        return "telrobex";
    }

    /**
     * Get eStat tag value related to "Info 5" level.
     *
     * @return Info 5 value: Current date.
     * Formatted with "dd/MM/yyyy".
     * {@link EstatStreamingTagger#setNewLevel5(String)}
     */
    public static String getInfo5() {
        // This shares the diffusion-date formatter, so the current date uses the same "dd/MM/yyyy"
        // pattern and default locale as Info 1.
        return INFO_1_DIFFUSION_DATE_FORMATTER.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Get eStat tag value related to "Info 6" level.
     *
     * @return Info 6 value: "online".
     * Always the same value.
     * {@link EstatStreamingTagger#setNewLevel6(String)}
     */
    public static String getInfo6() {
        return "online";
    }

    /**
     * Get eStat tag value related to "Info 7" level.
     *
     * @param attrs FtvPlayerAttrs.
     * @return Info 7 value: FtvPlayerAttrs.eStatLevel5.
     * @see EstatStreamingTagger#setNewLevel7(String)
     */
    public static String getInfo7(FtvPlayerAttrs attrs) {
        if (attrs == null) {
            return "";
        }

        // An empty eStatLevel5 is reported as "" rather than passed through, the same result as a
        // missing attrs object.
        if (TextUtils.isEmpty(attrs.eStatLevel5)) {
            return "";
        }

        return attrs.eStatLevel5;
    }

    /**
     * Get eStat tag value related to "Info 8" level.
     *
     * @param content Gio content playing.
     * @return Info 8 value: program genre.
     * Or empty String if no content is playing.
     * {@link EstatStreamingTagger#setNewLevel8(String)}
     */
    public static String getInfo8(Content content) {
        if (content == null) {
            return "";
        }

        if (content.getGenre() == null) {
            return "";
        }

        return content.getGenre();
    }

    /**
     * Get eStat tag value related to "Info 9" level.
     *
     * @param attrs FtvPlayerAttrs.
     * @return Info 9 value: FtvPlayerAttrs.kruxUid.
     * @see EstatStreamingTagger#setNewLevel9(String)
     */
    public static String getInfo9(FtvPlayerAttrs attrs) {
        if (attrs == null) {
            return "";
        }

        // An empty kruxUid collapses to "", the same result as when attrs is null.
        if (TextUtils.isEmpty(attrs.kruxUid)) {
            return "";
        }

        return attrs.kruxUid;
    }
}
