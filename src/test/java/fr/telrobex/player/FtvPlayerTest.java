package fr.telrobex.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import fr.telrobex.player.config.FtvPlayerConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtvPlayerTest {

    @Test
    public void inflatesItsLayoutAndWidgets() {
        // Set before the player is built, so it is built against PROD with these values present.
        FtvPlayerConfiguration configuration = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
        configuration.setEstatSerialVod("SERIAL");
        configuration.setEstatSerialLive("SERIAL");
        configuration.setOasSitePageRootMobile("mobile");
        configuration.setOasSitePageRootTablet("tablet");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FtvPlayer player = new FtvPlayer(activity);
        activity.setContentView(player);

        assertNotNull(player.findViewById(R.id.ftv_player_surface_view));
        assertNotNull(player.findViewById(R.id.ftv_player_subtitle_layout));
        ViewGroup widgets = player.findViewById(R.id.ftv_player_widgets_frame_layout);
        // At least one widget must be inflated into the frame, not just the frame itself.
        assertTrue(widgets.getChildCount() > 0);
    }
}
