/*
 * Starts the local backend, builds MainActivity and runs the main looper until the home shows
 * "Tortue Verte" and each visible hero and news image has a drawable. The screen's texts are then
 * printed, the decor view is drawn into an ARGB bitmap and saved as a PNG, and the test asserts on
 * both texts and images. imagesShown walks the view tree depth first and stops at the first
 * visible hero or news image that is still empty.
 */
package fr.telrobex.ludo;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.telrobex.ludo.ui.activity.MainActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend stand-in, then the app under Robolectric (LudoApplication, MainActivity).
 * It lets the home load, prints what the screen shows and writes its picture to target/ludo-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LudoStart {

    @Test
    public void homeShowsHeroesAndNews() throws Exception {
        TestHost.standIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // The 20 s wait returns false on timeout, but that answer is not checked here; the
        // assertions below fail instead.
        TestHost.idleUntil(20000, () -> TestHost.texts(screen).contains("Tortue Verte") && imagesShown(screen));

        List<String> shown = TestHost.texts(screen);
        System.out.println("The home shows: " + shown);
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw()
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/ludo-home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list of texts is the failure message, so a failing run shows what the screen held.
        assertTrue(shown.toString(), shown.contains("Renard Roux") && shown.contains("Renard Roux revient"));
        assertTrue(imagesShown(screen));
    }

    /** Whether every image of the heroes and of the shown news has arrived. */
    private static boolean imagesShown(View view) {
        // Only a shown ImageView with one of the two ids is judged, by whether it has a drawable;
        // any other leaf view falls through.
        if (view instanceof ImageView && view.isShown()
                && (view.getId() == R.id.hero_image || view.getId() == R.id.news_image)) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesShown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        // Leaves that are not judged, hidden images and empty groups all count as shown.
        return true;
    }
}
