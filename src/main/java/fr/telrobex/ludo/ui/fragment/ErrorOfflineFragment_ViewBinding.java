/*
 * Binds ErrorOfflineFragment's container, message and reload button fields to their layout ids and
 * sends reload button clicks to onReloadButtonClick, which takes no view argument. unbind clears
 * the fields and the listener and may be called only once.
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

public class ErrorOfflineFragment_ViewBinding implements Unbinder {
  private ErrorOfflineFragment target;

  /**
   * Holds the reload button so unbind can remove its click listener.
   */
  private View view2131296570;

  @UiThread
  public ErrorOfflineFragment_ViewBinding(final ErrorOfflineFragment target, View source) {
    this.target = target;

    View view;
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.offline_error_container, "field 'mContainer'", LinearLayout.class);
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.offline_error_message, "field 'mMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.offline_error_reload_button, "field 'mReloadButton' and method 'onReloadButtonClick'");
    target.mReloadButton = Utils.castView(view, R.id.offline_error_reload_button, "field 'mReloadButton'", Button.class);
    view2131296570 = view;
    // Debounced so quick repeated taps on the reload button count as a single click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReloadButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorOfflineFragment target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mMessageTextView = null;
    target.mReloadButton = null;

    // Detaching the listener breaks the link from the button back to the fragment.
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
  }
}
