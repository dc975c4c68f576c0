/*
 * Binds the account screen's toolbar, back button and title views into the activity's fields and
 * clears them on unbind. findRequiredViewAsType fails when a view with the id is missing or has
 * the wrong type.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityAccountInfo_ViewBinding implements Unbinder {
  private ActivityAccountInfo target;

  public ActivityAccountInfo_ViewBinding(ActivityAccountInfo target, View source) {
    this.target = target;

    target.mAppInfoToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.apptoolbar, "field 'mAppInfoToolbar'", Toolbar.class);
    target.mToolbarBackBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.main_toolbar_backbtn, "field 'mToolbarBackBtn'", ImageView.class);
    target.mToolbarTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.main_toolbar_title, "field 'mToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityAccountInfo target = this.target;
    // A second unbind throws. The target reference is cleared before its fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppInfoToolbar = null;
    target.mToolbarBackBtn = null;
    target.mToolbarTitle = null;
  }
}
