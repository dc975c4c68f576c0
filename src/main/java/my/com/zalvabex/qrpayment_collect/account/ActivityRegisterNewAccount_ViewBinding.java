/*
 * Connects the registration activity's layout to its fields. The constructor fills the nine text
 * fields, the birth-date image and the register button from the source view. unbind, allowed once,
 * clears them all again. No listeners are attached here; the activity wires its own clicks in
 * initViews.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityRegisterNewAccount_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind; the null value marks the bindings as already released.
   */
  private ActivityRegisterNewAccount target;

  public ActivityRegisterNewAccount_ViewBinding(ActivityRegisterNewAccount target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent from the layout or has another view type.
    // The quoted text names the field in the error.
    target.mAccNameEdt = Utils.findRequiredViewAsType(source, R.id.register_accname_edt, "field 'mAccNameEdt'", EditText.class);
    target.mPasswordEdt = Utils.findRequiredViewAsType(source, R.id.register_accpwd_edt, "field 'mPasswordEdt'", EditText.class);
    target.mFullNameEdt = Utils.findRequiredViewAsType(source, R.id.register_fullname_edt, "field 'mFullNameEdt'", EditText.class);
    target.mMobilePhone = Utils.findRequiredViewAsType(source, R.id.register_mobiphone_edt, "field 'mMobilePhone'", EditText.class);
    target.mBirthDateEdit = Utils.findRequiredViewAsType(source, R.id.register_datebirth_edt, "field 'mBirthDateEdit'", EditText.class);
    target.mEmailEdit = Utils.findRequiredViewAsType(source, R.id.register_email_edt, "field 'mEmailEdit'", EditText.class);
    target.mMerchantCodeEdt = Utils.findRequiredViewAsType(source, R.id.register_merchantcode_edt, "field 'mMerchantCodeEdt'", EditText.class);
    target.mAgentCodeEdt = Utils.findRequiredViewAsType(source, R.id.register_agentcode_edt, "field 'mAgentCodeEdt'", EditText.class);
    target.mDescEdt = Utils.findRequiredViewAsType(source, R.id.register_desc_edt, "field 'mDescEdt'", EditText.class);
    target.mImgDateBirth = Utils.findRequiredViewAsType(source, R.id.register_datebirth_img, "field 'mImgDateBirth'", ImageView.class);
    target.mRegisterBtn = Utils.findRequiredViewAsType(source, R.id.register_button_btn, "field 'mRegisterBtn'", Button.class);
  }

  @Override
  public void unbind() {
    ActivityRegisterNewAccount target = this.target;
    // Calling unbind a second time throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the activity object is still referenced.
    target.mAccNameEdt = null;
    target.mPasswordEdt = null;
    target.mFullNameEdt = null;
    target.mMobilePhone = null;
    target.mBirthDateEdit = null;
    target.mEmailEdit = null;
    target.mMerchantCodeEdt = null;
    target.mAgentCodeEdt = null;
    target.mDescEdt = null;
    target.mImgDateBirth = null;
    target.mRegisterBtn = null;
  }
}
