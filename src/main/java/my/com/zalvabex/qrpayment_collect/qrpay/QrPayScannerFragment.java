/*
 * Hosts the QR scanning screen. It opens the camera on the preview surface, runs a CaptureHandler
 * with its decode thread, and turns each decoded code into an order looked up by PaymentInfoTask
 * and added to the shared cart. Camera start follows the surface: onResume makes a fresh
 * CameraManager and opens the driver at once if the surface exists, otherwise surfaceCreated does
 * it. onPause and each flash toggle tear everything down through stopScanner. After a decode,
 * scanning stays paused until a dialog choice calls the activity's showScanner.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.Result;

import java.io.IOException;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.qrpay.decode.DecodeThread;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderCart;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderItem;
import my.com.zalvabex.qrpayment_collect.qrpay.scan.camera.CameraManager;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayOrderSum;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayScanner;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class QrPayScannerFragment extends Fragment implements SurfaceHolder.Callback,
                                                      View.OnClickListener {

  private static final String TAG = QrPayScannerFragment.class.getSimpleName();

  /**
   * Set in onCreateView and used in onDestroyView to clear the bound view fields.
   */
  Unbinder unbinder;

  @BindView(R.id.btn_qrscan_flashlight)
  ImageView imgBtnFlash;
  @BindView(R.id.capture_preview)
  SurfaceView scanPreview;
  @BindView(R.id.capture_container)
  RelativeLayout scanContainer;
  @BindView(R.id.capture_crop_view)
  RelativeLayout scanCropView;

  private CaptureHandler captureHandler;
  private Rect cropRect = null;
  /**
   * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the camera
   * immediately.
   */
  private boolean hasSurface = false;
  private CameraManager camera;
  private InactivityTimer inactivityTimer;
  private BeepManager beepManager;
  /**
   * Replaced on every fetchOrder call and given to that call's PaymentInfoTask.
   */
  Handler resultHandler;

  /**
   * The same OrderCart that CartHolder returns everywhere.
   */
  OrderCart cart;

  public static QrPayScannerFragment newInstance() {
    QrPayScannerFragment fragment = new QrPayScannerFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_qr_pay_scanner, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    // Created once per view and shut down in onDestroyView.
    inactivityTimer = new InactivityTimer(getActivity());

    imgBtnFlash.setOnClickListener(this);

    // Built once per view; stopScanner closes its player and initCamera rebuilds it.
    beepManager = new BeepManager(getActivity());

    cart = CartHolder.getCart();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new CameraManager on every resume; stopScanner closed the previous one's driver during the
    // last pause.
    camera = new CameraManager(getActivity());

    // Clearing this makes initCamera build a fresh CaptureHandler, which starts the preview and
    // the decode thread.
    captureHandler = null;

    /* Create surface holder and open Camera */
    if (hasSurface) {
      // Resuming always starts with the flash off.
      initCamera(scanPreview.getHolder(), Camera.Parameters.FLASH_MODE_OFF);
    }
    else {
      SurfaceHolder surfaceHolder = scanPreview.getHolder();
      // surfaceCreated will open the camera once the surface is ready.
      surfaceHolder.addCallback(this);
    }

    inactivityTimer.onResume();
  }

  private void initCamera(SurfaceHolder surfaceHolder, String stateFlash) {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // An already open camera returns early, so no second CaptureHandler is created either.
    if (camera.isOpen()) {
      Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    try {
      // Without permission the camera stays closed and only the permission request is made.
      if (AppUtils.hasCameraPermission(getActivity())) {
        camera.openDriver(surfaceHolder, stateFlash);
        // stopScanner closed the beep's player on the last pause or flash change.
        beepManager.updatePlayBeep();
        // Creating the handler starts the preview, which can also throw a
        // RuntimeException.
        if (captureHandler == null) {
          captureHandler = new CaptureHandler((ActivityQRPayScanner) getActivity(), this,
              camera, DecodeThread.ALL_MODE);
        }
        // Runs after openDriver because the mapping needs the camera resolution.
        calculateCropRect();
      }
      else {
        AppUtils.requestCameraPermission(getActivity());
      }
    }
    catch (IOException ioe) {
      Log.w(TAG, ioe);
      showCameraErrorDialog();
    }
    catch (RuntimeException e) {
      Log.w(TAG, "Unexpected error initializing camera", e);
      showCameraErrorDialog();
    }
  }

  private void showCameraErrorDialog() {
    // create a dialog, show a message, and return
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Both the OK button and cancelling the dialog finish the activity.
    builder.setTitle(getString(R.string.app_name));
    builder.setMessage("Error when try to open camera，Please try later");
    builder.setPositiveButton("OK", (dialog, which) -> onCameraErrorOk(dialog, which));
    builder.setOnCancelListener(dialog -> onCameraErrorCancel(dialog));
    builder.show();
  }

  private void onCameraErrorOk(DialogInterface dialog, int which) {
    getActivity().finish();
  }

  private void onCameraErrorCancel(DialogInterface dialog) {
    getActivity().finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Releases the camera, the decode thread and the beep player while the fragment is not
    // visible.
    stopScanner();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls the bound view fields; none of them may be used afterwards.
    unbinder.unbind();

    if (inactivityTimer != null) {
      inactivityTimer.shutdown();
    }
  }

  private void calculateCropRect() {
    // The resolution's axes are swapped: camWidth comes from y and camHeight from x, and view
    // lengths are scaled against these swapped values.
    int camWidth = camera.getCameraResolution().y;
    int camHeight = camera.getCameraResolution().x;

    int[] currentCoord = new int[2];
    scanCropView.getLocationInWindow(currentCoord);

    int x = currentCoord[0];
    // Window coordinates include the status bar, so its height is subtracted to measure y from
    // below it.
    int y = currentCoord[1] - AppUtils.getStatusBarHeight(getActivity());

    int cropWidth = scanCropView.getWidth();
    int cropHeight = scanCropView.getHeight();

    int containerWidth = scanContainer.getWidth();
    int containerHeight = scanContainer.getHeight();

    // Multiplies before dividing to keep integer precision, e.g. x 180, camWidth 720,
    // containerWidth 1080 gives 180*720/1080 = 120.
    int cropXValue = (x * camWidth / containerWidth);
    int cropYValue = (y * camHeight / containerHeight);

    // E.g. a 720 px wide crop view gives 720*720/1080 = 480 camera pixels.
    int cropWValue = cropWidth * camWidth / containerWidth;
    int cropHValue = cropHeight * camHeight / containerHeight;

    // Rect takes right and bottom, so width and height are added to the left and top.
    cropRect = new Rect(cropXValue, cropYValue, cropXValue + cropWValue, cropYValue + cropHValue);
  }

  public CameraManager getCamera() {
    return camera;
  }

  /**
   * Null between stopScanner and the next successful initCamera.
   */
  public Handler getCaptureHandler() {
    return captureHandler;
  }

  public Rect getCropRect() {
    return cropRect;
  }

  public void onDecodeSucceeded(Result rawResult, Bundle bundle) {

    // A decode counts as activity, resetting the inactivity timer.
    inactivityTimer.onActivity();
    beepManager.playBeepAndVibrate();

    /* Put extra info */
    bundle.putInt("width", cropRect.width());
    bundle.putInt("height", cropRect.height());
    bundle.putString("result", rawResult.getText());

    fetchOrder(rawResult.getText());
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (holder == null) {
      // Only logs; initCamera below rejects a null holder with IllegalStateException.
      Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // Repeated callbacks while the surface exists do not reopen the camera.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder, Camera.Parameters.FLASH_MODE_OFF);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }


  // Flashlight effect
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_qrscan_flashlight) {
      // The camera's current flash mode decides the toggle: off switches to torch, any other mode
      // switches off.
      if (Camera.Parameters.FLASH_MODE_OFF.equals(camera.getFlashMode())) {
        turnFlashOn(getActivity().getApplicationContext());
      }
      else {
        turnFlashOff(getActivity().getApplicationContext());
      }
    }
  }

  private void turnFlashOn(Context ctx) {
    // The icon shows the action the next tap will take, so the off icon appears while the torch is
    // on.
    imgBtnFlash.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_flash_off));
    setFlashMode(ctx, Camera.Parameters.FLASH_MODE_TORCH);
  }

  private void turnFlashOff(Context ctx) {
    imgBtnFlash.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_flash_on));
    setFlashMode(ctx, Camera.Parameters.FLASH_MODE_OFF);
  }

  private void setFlashMode(Context context, String stateFlash) {
    // Without a flash feature nothing else happens, though the caller has already swapped the
    // icon.
    boolean isFlashAvailable = context.getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_CAMERA_FLASH);
    if (isFlashAvailable) {
      // A new flash mode is applied by fully reopening the camera; stopScanner nulls
      // captureHandler, so initCamera builds a fresh one.
      stopScanner();
      camera.closeDriver();
      initCamera(scanPreview.getHolder(), stateFlash);
      // stopScanner paused the timer, so it is resumed here.
      inactivityTimer.onResume();
    }
  }

  private void stopScanner() {
    if (captureHandler != null) {
      captureHandler.quitSynchronously();
      captureHandler = null;
    }
    inactivityTimer.onPause();
    // initCamera's updatePlayBeep rebuilds the player on the next open.
    beepManager.close();
    camera.closeDriver();
    if (!hasSurface) {
      //  Restore the state and ignore the preview surface.
      SurfaceHolder surfaceHolder = scanPreview.getHolder();
      surfaceHolder.removeCallback(this);
    }
  }
  private void fetchOrder(String rawQR) {
    // The no-argument Handler binds to the calling thread's Looper, the thread CaptureHandler
    // delivers results on.
    resultHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The scanner was left while the lookup ran: there is no screen to answer on.
        if (getActivity() == null) {
          return;
        }
        Bundle bundle = msg.getData();
        // The toast appears for every reply; a null bundle then shows no dialog and scanning is
        // not restarted.
        Toast.makeText(getActivity(), "Finish scanning QR Code", Toast.LENGTH_LONG).show();
        if (bundle != null) {
          OrderItem orderItem = (OrderItem) bundle.getSerializable("qrorder");
          if (orderItem != null) {
            /* Check for Already Part in Cart */
            if (orderItem.getStatus() != 8) {
              // 0 takes the added path; any other value shows the duplicate dialog.
              int orderAdded = cart.addItem(orderItem);
              if(orderAdded == 0) {
                // The first item asks whether to continue; later items restart scanning directly,
                // e.g. an empty cart reaches count 1 and shows the dialog.
                if(cart.getItemCount() <= 1) {
                  showContinueScanDialog();
                } else {
                  restartScanning();
                }
              } else {
                // Not cancelable, so one of the two buttons decides what happens next.
                new AlertDialog.Builder(getActivity())
                    .setMessage("Duplicated!. The last QRCode was existed in CART already")
                    .setCancelable(false)
                    .setPositiveButton("Scan QRCode", (xdialog, xwhich) -> onScanAgain(xdialog, xwhich))
                    .setNegativeButton("Order Summary", (xdialog, xwhich) -> onOpenOrderSummary(xdialog, xwhich))
                    .create()
                    .show();
              }
            } else {
              // Items with status 8 (already paid) never reach the cart.
              new AlertDialog.Builder(getActivity())
                  .setMessage("This QR-Code order was paid before. Couldn't add to Cart")
                  .setCancelable(false)
                  .setPositiveButton("OK", (xdialog, xwhich) -> onAlreadyPaidDismiss(xdialog, xwhich))
                  .create()
                  .show();
            }
          } else {
            // A null OrderItem is treated as a failed lookup; Continue resumes scanning.
            new AlertDialog.Builder(getActivity())
                .setMessage("Error has occurred while getting QRCode detail. Check internet connection and process scanning again")
                .setCancelable(false)
                .setNegativeButton("Continue", (xdialog, xwhich) -> onRetryDismiss(xdialog, xwhich))
                .create()
                .show();
          }
        }
      }

      private void onScanAgain(DialogInterface dialogInterface, int which) {
        restartScanning();
      }

      private void onOpenOrderSummary(DialogInterface dialogInterface, int which) {
        // Opening the summary does not restart scanning here.
        Intent orderSummaryIntent = new Intent(getActivity(), ActivityQRPayOrderSum.class);
        startActivity(orderSummaryIntent);
      }

      private void onAlreadyPaidDismiss(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        restartScanning();
      }

      private void onRetryDismiss(DialogInterface dialogInterface, int which) {
        restartScanning();
      }
    };

    // A null or empty text starts no task, so no reply arrives and scanning stays paused.
    if (rawQR != null && rawQR.length() > 0) {
      PaymentInfoTask paymentInfoTask = new PaymentInfoTask(getActivity(), rawQR, resultHandler);
      paymentInfoTask.execute();
    }
  }

  private void showContinueScanDialog() {
    // This dialog stays cancelable; dismissing it without a button leaves scanning paused.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage("You want to show Order Summary immediately or continue scanning ?");
    builder.setPositiveButton("Continue", (dialog, which) -> onContinueScanning(dialog, which));
    builder.setNegativeButton("Order Summary", (dialog, which) -> onShowOrderSummary(dialog, which));
    builder.create().show();
  }

  private void onContinueScanning(DialogInterface dialog, int which) {
    dialog.dismiss();
    restartScanning();
  }

  private void onShowOrderSummary(DialogInterface dialog, int which) {
    Intent intent = new Intent(getActivity(), ActivityQRPayOrderSum.class);
    startActivity(intent);
  }

  /**
   * Delegates to the hosting ActivityQRPayScanner, and the cast fails under any other activity.
   */
  private void restartScanning() {
    ((ActivityQRPayScanner)(getActivity())).showScanner();
  }
}
