/*
 * Fills the four view fields of QrPayScannerFragment from a root view, then clears them on unbind;
 * ButterKnife.bind returns an instance of it in onCreateView.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class QrPayScannerFragment_ViewBinding implements Unbinder {
  private QrPayScannerFragment target;

  public QrPayScannerFragment_ViewBinding(final QrPayScannerFragment target, View source) {
    this.target = target;

    // Throws if an id is missing or its view has the wrong type, naming the field in the message.
    target.imgBtnFlash = Utils.findRequiredViewAsType(source, R.id.btn_qrscan_flashlight, "field 'imgBtnFlash'", ImageView.class);
    target.scanPreview = Utils.findRequiredViewAsType(source, R.id.capture_preview, "field 'scanPreview'", SurfaceView.class);
    target.scanContainer = Utils.findRequiredViewAsType(source, R.id.capture_container, "field 'scanContainer'", RelativeLayout.class);
    target.scanCropView = Utils.findRequiredViewAsType(source, R.id.capture_crop_view, "field 'scanCropView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    QrPayScannerFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBtnFlash = null;
    target.scanPreview = null;
    target.scanContainer = null;
    target.scanCropView = null;
  }
}
