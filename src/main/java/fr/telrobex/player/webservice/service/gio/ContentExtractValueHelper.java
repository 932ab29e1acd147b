/*
 * Pulls display values out of a possibly null Content. Each method returns a fallback when the
 * content or its field is empty: a fixed channel name, null for the program code, or the
 * configured default video category for the two theme values.
 */
package fr.telrobex.player.webservice.service.gio;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.webservice.model.gio.Content;

import java.util.Locale;

public abstract class ContentExtractValueHelper {

    public static final String CHAINE_DEFAULT_VALUE = "telrobex";

    public static String getChaine(Content content) {
        String chaine = CHAINE_DEFAULT_VALUE;
        if (content!= null && !TextUtils.isEmpty(content.getChaine())) {
            chaine = content.getChaine();
        }
        return chaine;
    }

    public static String getProgramme(Content content) {
        String programme = null;
        if (content!= null && !TextUtils.isEmpty(content.getCodeProgramme())) {
            programme = content.getCodeProgramme().replace("_", "").toLowerCase(Locale.getDefault());
        }
        return programme;
    }

    /**
     * Reads the configuration singleton only when the content value is empty, and returns null
     * when both are empty.
     */
    public static String getThematiqueGenrePluzzAntenne(Content content) {
        String thematiqueGenrePluzzAntenne = null;
        if (content != null && !TextUtils.isEmpty(content.getGenrePluzzAntenne())) {
            thematiqueGenrePluzzAntenne = content.getGenrePluzzAntenne();
        } else if (!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getDefaultVideoCategory())) {
            thematiqueGenrePluzzAntenne = FtvPlayerConfiguration.getInstance().getDefaultVideoCategory();
        }

        return thematiqueGenrePluzzAntenne;
    }

    public static String getThematiqueGenrePluzz(Content content) {
        String thematique = null;
        if (content != null && !TextUtils.isEmpty(content.getGenrePluzz())) {
            thematique = content.getGenrePluzz();
        } else if (!TextUtils.isEmpty(FtvPlayerConfiguration.getInstance().getDefaultVideoCategory())) {
            thematique = FtvPlayerConfiguration.getInstance().getDefaultVideoCategory();
        }

        return !TextUtils.isEmpty(thematique) ? thematique : null;
    }

}
