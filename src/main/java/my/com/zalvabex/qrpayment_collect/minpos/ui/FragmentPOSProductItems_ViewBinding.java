/*
 * Fills the fragment's mIndexableListView field from the inflated view, requiring a view with that
 * id and type, and clears the field on unbind. The target is dropped first, so calling unbind
 * twice throws IllegalStateException.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.ui.widget.IndexableListView;

public class FragmentPOSProductItems_ViewBinding implements Unbinder {
  private FragmentPOSProductItems target;

  public FragmentPOSProductItems_ViewBinding(FragmentPOSProductItems target, View source) {
    this.target = target;

    target.mIndexableListView = Utils.findRequiredViewAsType(source, R.id.list_minipos_listitems, "field 'mIndexableListView'", IndexableListView.class);
  }

  @Override
  public void unbind() {
    FragmentPOSProductItems target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndexableListView = null;
  }
}
