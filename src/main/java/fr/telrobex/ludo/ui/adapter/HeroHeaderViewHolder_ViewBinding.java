/*
 * Wires the news header holder to its views: the constructor looks up the pager, tabs and
 * container by id inside source and stores them in the holder's fields. unbind clears those
 * fields, after which this binding cannot be used again.
 */
package fr.telrobex.ludo.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.telrobex.ludo.R;

/**
 * Binds the news header's pager, tabs and container, and clears them again on unbind.
 */
public class HeroHeaderViewHolder_ViewBinding implements Unbinder {
  private HeroHeaderViewHolder target;

  @UiThread
  public HeroHeaderViewHolder_ViewBinding(HeroHeaderViewHolder target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing from source or its view is not of the given class,
    // and the quoted field name goes into the message.
    target.mNewsPager = Utils.findRequiredViewAsType(source, R.id.news, "field 'mNewsPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.hero_header_container_layout, "field 'mContainerLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeroHeaderViewHolder target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsPager = null;
    target.mTabs = null;
    target.mContainerLayout = null;
  }
}
