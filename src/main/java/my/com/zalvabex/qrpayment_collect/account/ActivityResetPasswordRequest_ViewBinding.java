/*
 * Connects the reset-password activity's layout to its button and e-mail field, and clears both on
 * unbind. The activity attaches its own click listener after binding.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityResetPasswordRequest_ViewBinding implements Unbinder {
  private ActivityResetPasswordRequest target;

  public ActivityResetPasswordRequest_ViewBinding(ActivityResetPasswordRequest target, View source) {
    this.target = target;

    // The lookup fails immediately if either id is missing from the layout or has another view
    // type.
    target.mSendRequestBtn = Utils.findRequiredViewAsType(source, R.id.request_newpasswd_button, "field 'mSendRequestBtn'", Button.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.request_newpasswd_email, "field 'mEditTextEmail'", EditText.class);
  }

  @Override
  public void unbind() {
    ActivityResetPasswordRequest target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSendRequestBtn = null;
    target.mEditTextEmail = null;
  }
}
