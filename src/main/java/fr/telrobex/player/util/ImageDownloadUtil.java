/*
 * Downloads images from URLs and decodes them, downsampling by a power of two so their width stays
 * within a limit. Decoded bitmaps are kept in a static map of weak references, keyed by the width
 * limit and the URL, and are reused until the garbage collector clears them. LoadingImageTask runs
 * the download off the main thread and puts the result into an ImageView.
 */
package fr.telrobex.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import fr.telrobex.player.util.logger.Log;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageDownloadUtil {

    public static final int IMAGE_STATIC_DEFAULT_SIZE_PX = 400;

    private static final String LOG_TAG = ImageDownloadUtil.class.getSimpleName();
    /**
     * Keys are maxWidth concatenated with the URL, so the same URL at widths 400 and 800 is cached
     * separately.
     */
    private static final Map<String, WeakReference<Bitmap>> MAP_BITMAP_DOWNLOADED = new HashMap<String, WeakReference<Bitmap>>();

    public static Bitmap downloadBitmapFromUrl(String url, int maxWidth) {
        try {
            // A null or empty URL returns null without touching the network.
            if (TextUtils.isEmpty(url)) {
                return null;
            } else if (MAP_BITMAP_DOWNLOADED.get(maxWidth + url) == null
                       || MAP_BITMAP_DOWNLOADED.get(maxWidth + url).get() == null) {

                URL realUrl = new URL(url);

                //Decode image size
                BitmapFactory.Options bitmapRealSizeOption = new BitmapFactory.Options();
                bitmapRealSizeOption.inJustDecodeBounds = true;
                // This pass reads only the dimensions into outWidth and outHeight, with no pixels,
                // so the image is fetched a second time below over a new connection.
                BitmapFactory.decodeStream(realUrl.openConnection().getInputStream(), null, bitmapRealSizeOption);

                //Scale factor
                int scale = 1;
                // The loop doubles the scale and stops once width / scale is at most maxWidth.
                // Example: width 1600 and maxWidth 400 give scale 4, since 1600 / 4 = 400.
                while (((double) bitmapRealSizeOption.outWidth / scale > maxWidth)) {
                    scale *= 2;
                }
                Log.v(LOG_TAG, "Scale = " + scale + ", orig-width: " + bitmapRealSizeOption.outWidth +
                               ", orig-height: " + bitmapRealSizeOption.outHeight);

                // A scale of 1 means the image already fits, so it is decoded at full size without
                // options.
                if (scale > 1) {
                    // decode with inSampleSize
                    BitmapFactory.Options bitmapMaxWidthOption = new BitmapFactory.Options();
                    // inSampleSize divides the width by the scale, a power of two as the decoder
                    // expects, so the width is at most maxWidth.
                    bitmapMaxWidthOption.inSampleSize = scale;
                    MAP_BITMAP_DOWNLOADED.put(maxWidth + url,
                            new WeakReference<Bitmap>(BitmapFactory.decodeStream(realUrl.openConnection().getInputStream(), null, bitmapMaxWidthOption)));
                } else {
                    MAP_BITMAP_DOWNLOADED.put(maxWidth + url,
                            new WeakReference<Bitmap>(BitmapFactory.decodeStream(realUrl.openConnection().getInputStream())));

                }
            }
            // Returns the cached bitmap; this is null if the decoder could not produce one.
            return MAP_BITMAP_DOWNLOADED.get(maxWidth + url).get();
        } catch (Exception e) {
            // Failures are logged at verbose level, and callers get null.
            Log.v(LOG_TAG, "Cannot get image from url : " + url, e);
            return null;
        }
    }

    /**
     * Only the first URL passed to execute is used.
     */
    public static class LoadingImageTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView mImageView;
        private final int mMaxWidth;

        public LoadingImageTask(ImageView imageView, int maxWidth) {
            mImageView = imageView;
            mMaxWidth = maxWidth;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                return downloadBitmapFromUrl(params[0], mMaxWidth);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when getting image", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the ImageView's current image in place.
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
