/*
 * Assigns the fragment's five view fields from the inflated layout, and clears them again on
 * unbind; ButterKnife.bind in the fragment's onCreateView reaches it. Each lookup is a required
 * one, so a missing id or a view of the wrong type makes binding fail at once.
 */
package fr.telrobex.ludo.ui.fragment.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.ui.player.VideoPlayer;

public class OfflineVideoPlayerFragment_ViewBinding implements Unbinder {
  private OfflineVideoPlayerFragment target;

  @UiThread
  public OfflineVideoPlayerFragment_ViewBinding(OfflineVideoPlayerFragment target, View source) {
    this.target = target;

    target.mPlayer = Utils.findRequiredViewAsType(source, R.id.ftv_player, "field 'mPlayer'", VideoPlayer.class);
    target.mPlayerLayout = Utils.findRequiredViewAsType(source, R.id.player_layout, "field 'mPlayerLayout'", RelativeLayout.class);
    target.mHeroNameTextView = Utils.findRequiredViewAsType(source, R.id.video_hero_name, "field 'mHeroNameTextView'", TextView.class);
    target.mVideoTitleTextView = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mVideoTitleTextView'", TextView.class);
    target.mVideoTexts = Utils.findRequiredViewAsType(source, R.id.texts, "field 'mVideoTexts'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineVideoPlayerFragment target = this.target;
    // Unbinding works once: the target is cleared first, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, which is why several of the fragment's handlers check
    // mPlayer and the text views before use.
    target.mPlayer = null;
    target.mPlayerLayout = null;
    target.mHeroNameTextView = null;
    target.mVideoTitleTextView = null;
    target.mVideoTexts = null;
  }
}
