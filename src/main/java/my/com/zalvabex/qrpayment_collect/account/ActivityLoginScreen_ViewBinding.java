/*
 * Connects the login activity's layout to its fields and click handlers. The constructor fills the
 * three text fields from the source view and wires the login and need-help views so their clicks
 * call the activity's handlers. unbind must be called at most once: it clears the fields and
 * detaches both listeners.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityLoginScreen_ViewBinding implements Unbinder {
  private ActivityLoginScreen target;

  /**
   * The clickable views are kept so that unbind can remove their listeners later.
   */
  private View loginButton;

  private View needHelpButton;

  public ActivityLoginScreen_ViewBinding(final ActivityLoginScreen target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is missing or the view is of another
    // type; the quoted text names the field in that error.
    target.mUserAccEdt = Utils.findRequiredViewAsType(source, R.id.login_accname_edt, "field 'mUserAccEdt'", EditText.class);
    target.mUserPassEdt = Utils.findRequiredViewAsType(source, R.id.login_accpwd_edt, "field 'mUserPassEdt'", EditText.class);
    target.loginMerchantCodeEdt = Utils.findRequiredViewAsType(
        source, R.id.login_merchant_code_edt
        , "field 'loginMerchantCodeEdt'", EditText.class
    );
    view = Utils.findRequiredView(source, R.id.login_button_btn, "method 'loginBtnClick'");
    loginButton = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not start two
    // logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.loginBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_need_help, "method 'needHelpTvClick'");
    needHelpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.needHelpTvClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran, so a second call throws instead of clearing twice.
    ActivityLoginScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAccEdt = null;
    target.mUserPassEdt = null;
    target.loginMerchantCodeEdt = null;

    // Detaching the listeners drops the anonymous listeners' hold on the activity once it is
    // unbound.
    loginButton.setOnClickListener(null);
    loginButton = null;
    needHelpButton.setOnClickListener(null);
    needHelpButton = null;
  }
}
