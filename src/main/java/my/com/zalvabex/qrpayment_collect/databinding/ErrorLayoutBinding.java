/*
 * Declares the binding between the error screen and an ErrorModel. It exposes the layout's
 * reauthorize, wifi-setting and mobile-data-setting buttons and four of its sections as final
 * fields, which the subclass fills through this constructor. It holds the current model in mModel
 * and leaves setModel to the subclass, which decides how a new model reaches the views.
 */
package my.com.zalvabex.qrpayment_collect.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import my.com.zalvabex.qrpayment_collect.error.model.ErrorModel;

public abstract class ErrorLayoutBinding extends ViewDataBinding {
  public final Button btnMobileDataSetting;
  public final Button btnReauthorize;
  public final Button btnWifiSetting;
  public final RelativeLayout mobileDataLayout;
  public final RelativeLayout messageContentLayout;
  public final RelativeLayout messageTitleLayout;
  public final RelativeLayout wifiLayout;
  /**
   * Model whose title, message and setting flags decide what the screen shows; it is replaced only
   * through setModel.
   */
  @Bindable
  protected ErrorModel mModel;

  protected ErrorLayoutBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnMobileDataSetting, Button btnReauthorize,
      Button btnWifiSetting, RelativeLayout mobileDataLayout, RelativeLayout messageContentLayout,
      RelativeLayout messageTitleLayout, RelativeLayout wifiLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMobileDataSetting = btnMobileDataSetting;
    this.btnReauthorize = btnReauthorize;
    this.btnWifiSetting = btnWifiSetting;
    this.mobileDataLayout = mobileDataLayout;
    this.messageContentLayout = messageContentLayout;
    this.messageTitleLayout = messageTitleLayout;
    this.wifiLayout = wifiLayout;
  }

  public abstract void setModel(ErrorModel model);
}
