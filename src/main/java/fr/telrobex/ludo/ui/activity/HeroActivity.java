package fr.telrobex.ludo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.playlist.LoadHeroPlaylistEvent;
import fr.telrobex.ludo.manager.LudoGaManager;
import fr.telrobex.ludo.ui.fragment.ErrorFragment;
import fr.telrobex.ludo.ui.fragment.player.VideoPlayerFragment;
import fr.telrobex.ludo.ui.fragment.video.VideosListFragment;
import fr.telrobex.ludo.util.HeroUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen of one hero, opened with the extras heroId and fromDeepLink: its player and its episodes
 * list, filled by the playlist it asks for when it starts.
 */
public class HeroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero);

        // Only on a first creation. After recreation the fragment manager restores these
        // fragments, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            // Added now, so the fragments are on the bus before the playlist is answered.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.player_container, new VideoPlayerFragment())
                    .add(R.id.error_container, new ErrorFragment())
                    .add(R.id.videos_list_container, new VideosListFragment())
                    .commitNow();
        }

        Intent intent = getIntent();
        // Posted on every creation, recreation included, so the playlist is requested again. A
        // missing heroId extra gives null, and a missing fromDeepLink extra gives false.
        EventBus.getDefault().post(new LoadHeroPlaylistEvent(intent.getStringExtra(HeroUtils.HERO_ID_EXTRA_NAME),
                intent.getBooleanExtra(MainActivity.EXTRA_FROM_DEEP_LINK, false)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reporting follows visibility: it starts in onStart and stops in onStop.
        LudoGaManager.getInstance(getApplicationContext()).startReport(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LudoGaManager.getInstance(getApplicationContext()).stopReport(this);
    }
}
