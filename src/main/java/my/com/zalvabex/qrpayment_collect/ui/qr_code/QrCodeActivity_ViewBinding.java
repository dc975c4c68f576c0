/*
 * Connects QrCodeActivity's annotated fields to views in the inflated layout and wires the toolbar
 * back button to backPress. The constructor looks up each required id in source, casts the view to
 * the field's type and assigns it. It fails with the quoted field description if a view is missing
 * or has the wrong type. unbind reverses this once, clearing the fields and the click listener.
 */
package my.com.zalvabex.qrpayment_collect.ui.qr_code;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class QrCodeActivity_ViewBinding implements Unbinder {
  private QrCodeActivity target;

  /**
   * Kept so that unbind can remove the click listener from the back button.
   */
  private View backButtonView;

  public QrCodeActivity_ViewBinding(final QrCodeActivity target, View source) {
    this.target = target;

    View view;
    target.qrCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_code_img, "field 'qrCodeImg'", ImageView.class);
    target.mainToolbarTitle = Utils.findRequiredViewAsType(source, R.id.main_toolbar_title, "field 'mainToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_toolbar_backbtn, "field 'mainToolbarBackbtn' and method 'backPress'");
    target.mainToolbarBackbtn = Utils.castView(view, R.id.main_toolbar_backbtn, "field 'mainToolbarBackbtn'", ImageButton.class);
    backButtonView = view;
    // The debouncing listener drops clicks that arrive right after one it has already handled, so
    // a quick double tap does not call backPress twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPress();
      }
    });
    target.paymentTypeTv = Utils.findRequiredViewAsType(source, R.id.payment_type_tv, "field 'paymentTypeTv'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    QrCodeActivity target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCodeImg = null;
    target.mainToolbarTitle = null;
    target.mainToolbarBackbtn = null;
    target.paymentTypeTv = null;
    target.progress = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
