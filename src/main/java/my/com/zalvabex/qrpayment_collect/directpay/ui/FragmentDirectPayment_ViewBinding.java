/*
 * Connects FragmentDirectPayment to its layout. The constructor looks up each annotated view in
 * the given root, stores it in the fragment's field and routes clicks on the next button to
 * onPayNextClick; unbind reverses all of it. The fragment gets an instance through
 * ButterKnife.bind and must call unbind once, since a second call throws.
 */
package my.com.zalvabex.qrpayment_collect.directpay.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class FragmentDirectPayment_ViewBinding implements Unbinder {
  private FragmentDirectPayment target;

  private View nextButtonView;

  @UiThread
  public FragmentDirectPayment_ViewBinding(final FragmentDirectPayment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has a different type; the quoted text
    // names the field in that error.
    target.mRefNoEdt = Utils.findRequiredViewAsType(source, R.id.edt_directpay_refno, "field 'mRefNoEdt'", EditText.class);
    target.mProductServiceEdt = Utils.findRequiredViewAsType(source, R.id.edt_directpay_prodservice, "field 'mProductServiceEdt'", EditText.class);
    target.mRemarkEdt = Utils.findRequiredViewAsType(source, R.id.edt_directpay_remark, "field 'mRemarkEdt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_directpay_next, "field 'mDirectPayNextBtn' and method 'onPayNextClick'");
    target.mDirectPayNextBtn = Utils.castView(view, R.id.btn_directpay_next, "field 'mDirectPayNextBtn'", Button.class);
    nextButtonView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls onPayNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPayNextClick();
      }
    });
    target.mEdtDirectpayEmail = Utils.findRequiredViewAsType(source, R.id.edt_directpay_email, "field 'mEdtDirectpayEmail'", EditText.class);
    target.mCoordinator = Utils.findRequiredViewAsType(source, R.id.cordinator, "field 'mCoordinator'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDirectPayment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind fail with the exception above.
    this.target = null;

    target.mRefNoEdt = null;
    target.mProductServiceEdt = null;
    target.mRemarkEdt = null;
    target.mDirectPayNextBtn = null;
    target.mEdtDirectpayEmail = null;
    target.mCoordinator = null;

    // Removing the listener stops a late click from calling back into the fragment after its views
    // are gone.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
