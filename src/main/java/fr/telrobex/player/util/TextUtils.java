package fr.telrobex.player.util;

import java.text.Normalizer;

/**
 * Util class for texts.
 */
public abstract class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Accented letters lose their accent and any other character outside printable ASCII is
     * removed, e.g. "Télé 1 – ☆" gives "Tele 1  ". Null gives null.
     */
    public static String convertCharToAscii(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits "é" into "e" plus a combining mark. The regex then drops that mark along with
        // everything outside 0x20-0x7E.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
    }
}
