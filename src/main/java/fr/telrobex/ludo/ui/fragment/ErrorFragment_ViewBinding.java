/*
 * Binds ErrorFragment's four view fields to their layout ids and routes reload button clicks to
 * refreshOnErrorClicked, and unbind clears them again. It assigns the fragment's package-private
 * fields directly from the same package.
 */
package fr.telrobex.ludo.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.telrobex.ludo.R;

public class ErrorFragment_ViewBinding implements Unbinder {
  private ErrorFragment target;

  /**
   * Kept so unbind can detach the click listener from the reload button.
   */
  private View view2131296410;

  @UiThread
  public ErrorFragment_ViewBinding(final ErrorFragment target, View source) {
    this.target = target;

    View view;
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mErrorLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.error_reload_button, "field 'mErrorReloadButton' and method 'refreshOnErrorClicked'");
    target.mErrorReloadButton = Utils.castView(view, R.id.error_reload_button, "field 'mErrorReloadButton'", Button.class);
    view2131296410 = view;
    // The debouncing listener drops repeated clicks that come in quick succession, so one tap
    // triggers one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshOnErrorClicked(p0);
      }
    });
    target.mErrorTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'mErrorTitle'", TextView.class);
    target.mErrorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorFragment target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorLayout = null;
    target.mErrorReloadButton = null;
    target.mErrorTitle = null;
    target.mErrorMessage = null;

    // Removing the listener drops the button's reference to the fragment through the anonymous
    // listener.
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
  }
}
