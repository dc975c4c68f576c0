/*
 * Binds and releases the fragment's progress bar field. The constructor looks it up by id in the
 * inflated view and fails if it is missing or of another type. unbind clears it and drops the
 * target, so a second unbind throws.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class FragmentPOSItemFilters_ViewBinding implements Unbinder {
  private FragmentPOSItemFilters target;

  public FragmentPOSItemFilters_ViewBinding(FragmentPOSItemFilters target, View source) {
    this.target = target;

    target.mFilterPregressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading_filter_progressbar, "field 'mFilterPregressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentPOSItemFilters target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilterPregressBar = null;
  }
}
