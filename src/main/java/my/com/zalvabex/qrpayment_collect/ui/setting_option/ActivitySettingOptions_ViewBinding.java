/*
 * Assigns the app preferences row of ActivitySettingOptions from the layout and fails with the
 * quoted field description if that view is missing; unbind clears it once.
 */
package my.com.zalvabex.qrpayment_collect.ui.setting_option;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivitySettingOptions_ViewBinding implements Unbinder {
  private ActivitySettingOptions target;

  public ActivitySettingOptions_ViewBinding(ActivitySettingOptions target, View source) {
    this.target = target;

    target.settingsAppreferencesLayout = Utils.findRequiredViewAsType(source, R.id.settings_appreferences_layout, "field 'settingsAppreferencesLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ActivitySettingOptions target = this.target;
    // Calling unbind a second time throws, since target is set to null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingsAppreferencesLayout = null;
  }
}
