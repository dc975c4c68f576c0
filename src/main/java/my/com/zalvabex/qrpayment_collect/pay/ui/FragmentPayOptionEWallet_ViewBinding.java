/*
 * Wires the cancel button to onCancelClicked through a debouncing click listener and binds no
 * fields. unbind removes that listener and drops the target.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class FragmentPayOptionEWallet_ViewBinding implements Unbinder {
  private FragmentPayOptionEWallet target;

  private View cancelButton;

  public FragmentPayOptionEWallet_ViewBinding(final FragmentPayOptionEWallet target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.btn_e_wallet_cancel, "method 'onCancelClicked'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
