/*
 * Builds a WebViewActivity under Robolectric from an intent that carries a URL, a title and the
 * immersive flag, then reads the result back from three places: the toolbar's title, the URL last
 * handed to the WebView, and the system UI flags of the window's decor view.
 */
package fr.telrobex.jeunesse.core.screen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import fr.telrobex.jeunesse.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTitleAndLoadsUrlImmersively() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_URL, "https://api.ludo.example/cgu.html")
                .putExtra(WebViewActivity.EXTRA_TITLE, "Conditions")
                .putExtra(WebViewActivity.EXTRA_IS_IMMERSIVE, true);

        // setup() runs the activity through create, start and resume, so the toolbar, the WebView
        // and the window flags exist before they are read.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Conditions", toolbar.getTitle());
        WebView webView = activity.findViewById(R.id.webview);
        // The shadow keeps the last URL passed to the WebView, so the check needs no page to load.
        assertEquals("https://api.ludo.example/cgu.html", shadowOf(webView).getLastLoadedUrl());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The flags hold several bits, so only the sticky bit is masked: with
        // View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY at 0x1000, flags 0x1806 give 0x1000, which is not
        // 0.
        assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }
}
