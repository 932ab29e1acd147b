/*
 * Looks up a hero cell's image and name by id inside source and stores them in the holder's
 * fields. unbind clears them so the holder no longer holds those views.
 */
package fr.telrobex.ludo.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.telrobex.ludo.R;

/**
 * Binds a hero cell's image and name, and clears them again on unbind.
 */
public class HeroViewHolder_ViewBinding implements Unbinder {
  private HeroViewHolder target;

  @UiThread
  public HeroViewHolder_ViewBinding(HeroViewHolder target, View source) {
    this.target = target;

    target.heroImageView = Utils.findRequiredViewAsType(source, R.id.hero_image, "field 'heroImageView'", ImageView.class);
    target.heroNameView = Utils.findRequiredViewAsType(source, R.id.hero_name, "field 'heroNameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeroViewHolder target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heroImageView = null;
    target.heroNameView = null;
  }
}
