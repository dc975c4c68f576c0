/*
 * Binds seven typed views of ResultDialogFragment and its dismiss button, and routes clicks on
 * that button to dismissBtn() through a debouncing listener. Each lookup fails at bind time if its
 * id is missing or has another view type. unbind nulls every bound field, removes the click
 * listener and drops the target, and it may run only once.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ResultDialogFragment_ViewBinding implements Unbinder {
  private ResultDialogFragment target;

  private View dismissButtonView;

  public ResultDialogFragment_ViewBinding(final ResultDialogFragment target, View source) {
    this.target = target;

    View view;
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    target.paymentStatus = Utils.findRequiredViewAsType(source, R.id.payment_status, "field 'paymentStatus'", TextView.class);
    target.resultErrorTv = Utils.findRequiredViewAsType(source, R.id.result_error_tv, "field 'resultErrorTv'", TextView.class);
    target.resultTranIdTv = Utils.findRequiredViewAsType(source, R.id.result_tran_id_tv, "field 'resultTranIdTv'", TextView.class);
    target.resultDateTv = Utils.findRequiredViewAsType(source, R.id.result_date_tv, "field 'resultDateTv'", TextView.class);
    target.resultDialogPaymentType = Utils.findRequiredViewAsType(source, R.id.result_dialog_payment_type, "field 'resultDialogPaymentType'", TextView.class);
    target.resultProductDes = Utils.findRequiredViewAsType(source, R.id.result_product_des, "field 'resultProductDes'", TextView.class);
    // Looks the button up once as a plain View so the same instance serves both the click wiring
    // and the typed field.
    view = Utils.findRequiredView(source, R.id.dismissBtn, "field 'dismissBtn' and method 'dismissBtn'");
    // The cast fails if the view with this id is not a Button.
    target.dismissBtn = Utils.castView(view, R.id.dismissBtn, "field 'dismissBtn'", Button.class);
    // Kept so that unbind can remove the listener after the fragment's field has been nulled.
    dismissButtonView = view;
    // The debouncing listener ignores rapid repeated taps, so one tap cannot run dismissBtn twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissBtn();
      }
    });
  }

  @Override
  public void unbind() {
    ResultDialogFragment target = this.target;
    // target is nulled below, so a second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView2 = null;
    target.paymentStatus = null;
    target.resultErrorTv = null;
    target.resultTranIdTv = null;
    target.resultDateTv = null;
    target.resultDialogPaymentType = null;
    target.resultProductDes = null;
    target.dismissBtn = null;

    // Without this the button would keep a listener that calls into the fragment.
    dismissButtonView.setOnClickListener(null);
    dismissButtonView = null;
  }
}
