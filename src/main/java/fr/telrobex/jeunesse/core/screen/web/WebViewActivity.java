/*
 * Shows one web page in a WebView under a toolbar, taking its URL, title and immersive flag from
 * the launching intent's extras. The three values are kept in fields. When the activity is
 * recreated, they are restored from the saved state bundle in preference to the intent.
 * onSaveInstanceState writes them back under the same keys, so both bundles are read the same way.
 */
package fr.telrobex.jeunesse.core.screen.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.telrobex.jeunesse.core.R;
import fr.telrobex.jeunesse.core.screen.JeunesseActivity;

/**
 * Generic activity to display a web view.
 */
public class WebViewActivity extends JeunesseActivity {

    //region CONSTANTS

    public static final String EXTRA_URL = "fr.telrobex.jeunesse.core.screen.web.EXTRA_URL";
    public static final String EXTRA_TITLE = "fr.telrobex.jeunesse.core.screen.web.EXTRA_TITLE";
    public static final String EXTRA_IS_IMMERSIVE = "fr.telrobex.jeunesse.core.screen.web.EXTRA_IS_IMMERSIVE";

    //endregion CONSTANTS

    //region FIELDS

    private String mExtraUrl;
    private String mExtraTitle;
    private boolean mExtraIsImmersive;

    //endregion FIELDS

    //region PUBLIC API

    @Override
    protected boolean enableImmersiveMode() {
        // The value comes from EXTRA_IS_IMMERSIVE and stays false until onCreate has read the
        // extras.
        return mExtraIsImmersive;
    }

    //endregion PUBLIC API

    //region JeunesseActivity

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // get extras from intent, or from the saved state if any
        final Bundle intentExtras = getIntent().getExtras();
        // After recreation the saved bundle wins, and it carries the same three keys written in
        // onSaveInstanceState.
        final Bundle extras = (savedInstanceState != null) ? savedInstanceState : intentExtras;
        mExtraUrl = extras.getString(EXTRA_URL);
        mExtraTitle = extras.getString(EXTRA_TITLE);
        // A missing flag defaults to false. The fields are set here, before super.onCreate runs,
        // so enableImmersiveMode already reports the requested value during the parent's setup.
        mExtraIsImmersive = extras.getBoolean(EXTRA_IS_IMMERSIVE, false);

        // parent call
        super.onCreate(savedInstanceState);

        // view
        setContentView(R.layout.activity_webview);

        // toolbar
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolBar(mToolbar);

        // webview
        final WebView mWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mExtraUrl);
        setTitle(mExtraTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        outState.putString(EXTRA_URL, mExtraUrl);
        outState.putString(EXTRA_TITLE, mExtraTitle);
        outState.putBoolean(EXTRA_IS_IMMERSIVE, mExtraIsImmersive);
    }

    //endregion JeunesseActivity
}
