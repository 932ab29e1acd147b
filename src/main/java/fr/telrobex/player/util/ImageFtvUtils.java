package fr.telrobex.player.util;

import android.net.Uri;

import java.io.File;

/**
 * Utility class to help for image URL.
 */
public abstract class ImageFtvUtils {

    private static final String IMAGE_STATIC_URL_PATTERN_SIZE_TO_FIX = "(http://www.telrobex.fr/staticftv/).*(_214.jpg)";
    private static final String IMAGE_STATIC_URL_DOMAIN = "http://www.telrobex.fr";

    /**
     * Based on a media value, gives the appropriate image URI e.g. images could
     * be either on web or on device Note: for url images, we consider them with the format :
     * http://www.telrobex.fr/staticftv/09_informations/videos/35006025399002/35006025399002_62bde2.jpg
     * and we tweak image names.
     */
    public static Uri getImageUri(String imageSource) {
        Uri imageUri = null;
        // Null and empty sources return null, so callers must handle a missing URI.
        if (!android.text.TextUtils.isEmpty(imageSource)) {
            // Only non-http strings naming an existing file become file URIs; anything else is
            // treated as a web path.
            if (!imageSource.startsWith("http")
                    && new File(imageSource).exists()) {
                imageUri = Uri.fromFile(new File(imageSource));
            }
            else {
                imageUri = Uri.parse(getCompleteImageUrl(imageSource));
            }
        }
        return imageUri;
    }


    /**
     * Based on a media value, gives the appropriate image URL e.g. static URL for web-server's images or file path for local resource.
     *
     * @return necessarily a full image URL
     */
    public static String getCompleteImageUrl(String source) {
        String imageUrl = source;
        // Sources already starting with "http" are returned unchanged, as are null and empty ones.
        if (!android.text.TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
            imageUrl = IMAGE_STATIC_URL_DOMAIN + imageUrl;
            if (imageUrl.matches(IMAGE_STATIC_URL_PATTERN_SIZE_TO_FIX)) {
                imageUrl = imageUrl.replace("_214.jpg", ".jpg");
            }
        }
        return imageUrl;
    }
}
