package fr.telrobex.jeunesse.core.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Base activity of the screens.
 */
public abstract class JeunesseActivity extends AppCompatActivity {

    //region CONSTANTS

    /** Hides the status and navigation bars; a swipe from an edge shows them for a while. */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    //endregion CONSTANTS

    //region PUBLIC API

    /**
     * Asked once by {@link #onCreate(Bundle)}.
     *
     * @return true to show the screen in immersive mode, false by default
     */
    protected boolean enableImmersiveMode() {
        return false;
    }

    /**
     * Uses the toolbar as the action bar, so the activity title shows in it.
     */
    protected void initToolBar(Toolbar toolbar) {
        // Call after setContentView, with a toolbar from that layout, so the activity title is
        // shown in it.
        setSupportActionBar(toolbar);
    }

    //endregion PUBLIC API

    //region AppCompatActivity

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, after super.onCreate so the window and its decor view exist. The flags are
        // applied only here in this class, not again on resume or focus changes.
        if (enableImmersiveMode()) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    //endregion AppCompatActivity
}
