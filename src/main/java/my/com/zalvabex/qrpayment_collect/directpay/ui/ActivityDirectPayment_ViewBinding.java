/*
 * Connects ActivityDirectPayment's history and history-menu toolbar views to onToolbarClick and
 * onHisMenuClick through DebouncingOnClickListener. The constructor finds both views under source,
 * failing if either is absent, and keeps them so that unbind can detach the listeners.
 */
package my.com.zalvabex.qrpayment_collect.directpay.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityDirectPayment_ViewBinding implements Unbinder {
  private ActivityDirectPayment target;

  private View historyButton;
  private View historyMenuButtonRef;

  public ActivityDirectPayment_ViewBinding(final ActivityDirectPayment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.main_toolbar_history, "method 'onToolbarClick'");
    historyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_toolbar_hismenu, "method 'onHisMenuClick'");
    historyMenuButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHisMenuClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityDirectPayment target = this.target;
    // A second unbind throws; target is cleared first, then the listeners and view references are
    // dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    historyButton.setOnClickListener(null);
    historyButton = null;
    historyMenuButtonRef.setOnClickListener(null);
    historyMenuButtonRef = null;
  }
}
