/*
 * Looks up four required views by id in the inflated source and stores each, typed, into the
 * matching field of the ActivityPayResultDetail. The lookup fails at bind time if an id is missing
 * or has another view type. unbind nulls those fields and drops the target, so it may run only
 * once.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityPayResultDetail_ViewBinding implements Unbinder {
  private ActivityPayResultDetail target;

  public ActivityPayResultDetail_ViewBinding(ActivityPayResultDetail target, View source) {
    this.target = target;

    target.tvDiscountAmount = Utils.findRequiredViewAsType(source, R.id.tv_discount_amount, "field \'tvDiscountAmount\'", TextView.class);
    target.layoutDiscount = Utils.findRequiredViewAsType(source, R.id.layout_discount, "field 'layoutDiscount'", LinearLayout.class);
    target.layoutPaymentDetailTitsection = Utils.findRequiredViewAsType(source, R.id.layout_payment_detail_titsection, "field 'layoutPaymentDetailTitsection'", LinearLayout.class);
    target.preauthApprove = Utils.findRequiredViewAsType(source, R.id.preauth_approve, "field 'preauthApprove'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityPayResultDetail target = this.target;
    // target is nulled below, so a second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDiscountAmount = null;
    target.layoutDiscount = null;
    target.layoutPaymentDetailTitsection = null;
    target.preauthApprove = null;
  }
}
