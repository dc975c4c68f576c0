/*
 * Butter Knife view binding for RefundActivity. The constructor finds four required views and
 * writes them into the activity's package-visible fields. It also routes the toolbar back button's
 * clicks to backPress. unbind nulls those fields and detaches the listener, and it may be called
 * only once.
 */
package my.com.zalvabex.qrpayment_collect.refund;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class RefundActivity_ViewBinding implements Unbinder {
  private RefundActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View backButton;

  public RefundActivity_ViewBinding(final RefundActivity target, View source) {
    this.target = target;

    View view;
    target.mRefundAmount = Utils.findRequiredViewAsType(source, R.id.edt_refund_amount, "field 'mRefundAmount'", TextInputEditText.class);
    target.mRefundReason = Utils.findRequiredViewAsType(source, R.id.edt_refund_reason, "field 'mRefundReason'", TextInputEditText.class);
    target.mBtnRefund = Utils.findRequiredViewAsType(source, R.id.btn_refund, "field 'mBtnRefund'", Button.class);
    target.mRefundLayout = Utils.findRequiredViewAsType(source, R.id.refund_layout, "field 'mRefundLayout'", LinearLayout.class);
    // The description string names the method in the error Butter Knife raises when the view is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.main_toolbar_backbtn, "method 'backPress'");
    backButton = view;
    // The debouncing listener drops rapid repeat clicks before calling backPress.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPress();
      }
    });
  }

  @Override
  public void unbind() {
    RefundActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefundAmount = null;
    target.mRefundReason = null;
    target.mBtnRefund = null;
    target.mRefundLayout = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
