/*
 * Runs the over-counter QR flow under Robolectric with the BackCamera shadow. openScanner starts
 * the scanner and fires its surface callbacks so the camera preview runs; show() then pushes NV21
 * preview frames built by frame() into the running camera's preview callback until a condition
 * holds. Scanned orders are looked up on StubServer and collected in the cart shared through
 * CartHolder, which setUp empties; the order summary then asks the server for one combined order
 * and pay options pays it. setUp also registers a back camera with flash, grants the camera
 * permission and makes every media source a short clip that counts beeps. Dialog text is read
 * through message() for platform dialogs and supportMessage() for the app's support-library error
 * dialogs.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.pay.PayFlow;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.PostRecordingWebView;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.pay.ui.CashPaymentFragment;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderCart;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayOrderSum;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayScanner;
import stubserver.State;
import stubserver.StubServer;

/**
 * Over-counter QR payment: the scanner reads the QR code of an order (ConfirmID) from the camera's preview
 * frames, looks it up on the server, fills the cart; the order summary makes one order of the cart's orders
 * and opens pay options with it. Seeded orders of merchant M00001: 100001 (12.50), 100002 (8.00) open,
 * 100003 paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OverCounterJobsTest.BackCamera.class, PostRecordingWebView.class}, instrumentedPackages = "io.card.payment")
public class OverCounterJobsTest {

    /** The device's back camera (with a flash unless told otherwise); the test feeds its preview frames. */
    @Implements(Camera.class)
    public static class BackCamera extends ShadowCamera {
        /**
         * Static so setUp and a test can choose it before the scanner opens a camera; read on the
         * first getParameters of each camera.
         */
        static boolean flash;
        /**
         * The camera whose preview started last; show() feeds frames to it, and the no-flash test
         * compares it by identity to see that no other camera was opened.
         */
        static Camera running;
        /**
         * The Camera object this shadow belongs to, stored in running when its preview starts.
         */
        @RealObject
        Camera real;
        /**
         * Set on the first getParameters, so the flash setup below runs once per camera.
         */
        private boolean described;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (!described) {
                described = true;
                if (flash) {
                    // With flash, off and torch are reported as supported, so the flashlight
                    // button can switch to torch.
                    shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    // Without flash both keys are removed, so getSupportedFlashModes and
                    // getFlashMode return null, which the no-flash test checks.
                    parameters.remove("flash-mode-values");
                    parameters.remove("flash-mode");
                }
            }
            return parameters;
        }

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            running = real;
        }
    }

    private Application app;
    private OrderCart cart;
    private int beeps;
    private ActivityController<ActivityQRPayScanner> controller;
    private ActivityQRPayScanner scanner;
    private QrPayScannerFragment fragment;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        StubServer.reset();
        TestHost.signIn();
        app = RuntimeEnvironment.getApplication();
        // The cart is shared through CartHolder across activities and tests, so it is emptied
        // first.
        cart = CartHolder.getCart();
        cart.clear();
        // Reset because the no-flash test sets it to false.
        BackCamera.flash = true;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as facing back, so the scanner finds a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // The package manager reports flash as well, in step with BackCamera.flash; the no-flash
        // test turns both off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Every media source becomes a 200 ms clip with an event at 1 ms that counts one beep; the
        // event fires only as the main looper's clock moves on, which show() does by 5 ms per
        // frame.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo beep = new ShadowMediaPlayer.MediaInfo(200, 0);
            beep.scheduleEventAtOffset(1, (player, shadow) -> beeps++);
            return beep;
        });
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void scanReadsANewOrderIntoTheCart() {
        // With the permission denied, the scanner asks for it with request code 99.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        openScanner();
        assertEquals(99, shadowOf(scanner).getLastRequestedPermission().requestCode);
        // the user allows the camera in the system's dialog, which paused the scanner meanwhile
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming as around the system dialog lets the scanner pick up the now
        // granted permission.
        controller.pause().resume();

        // in the app's Khmer language (AppUtils.setAppLocale makes it the default) a comma comes before the decimals
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("km"));
        try {
            // The order summary prompt shows once 100001 is found and put in the cart.
            show(code("100001"), () -> message().startsWith("You want to show Order Summary"));
        } finally {
            Locale.setDefault(device);
        }
        // One beep, a 200 ms vibration and a toast mark the finished scan.
        assertEquals(1, beeps);
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("Finish scanning QR Code", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart.getItemCount());
        assertEquals("100001", cart.getItems().get(0).getOrderId());
        // 12.50 is read exactly although the locale was one that writes a comma before the
        // decimals.
        assertEquals(new BigDecimal("12.50"), cart.getItems().get(0).getAmount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is labelled Order Summary and starts ActivityQRPayOrderSum.
        click(dialog, DialogInterface.BUTTON_NEGATIVE, "Order Summary");
        assertEquals(ActivityQRPayOrderSum.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderSummaryPaysTheScannedOrdersAsOneOrder() {
        openScanner();
        show(code("100001"), () -> message().startsWith("You want to show Order Summary"));
        // Counts the request dispatcher threads before any look-up is sent, to compare once the
        // orders are made.
        long dispatchers = TestHost.volleyThreads();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, "Continue");
        // Continue returns to scanning, and 100002 becomes the second order.
        show(code("100002"), () -> cart.getItemCount() == 2);
        // the same order again: the cart keeps it once
        show(code("100002"), () -> message().startsWith("Duplicated!"));
        assertEquals(2, cart.getItemCount());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE, "Order Summary");

        // The summary is built from the intent the scanner started and lists both orders in scan
        // order.
        ActivityQRPayOrderSum summary = Robolectric.buildActivity(ActivityQRPayOrderSum.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        RecyclerView rows = summary.findViewById(R.id.qrpay_ordersum_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("100001", text(rows.getChildAt(0).findViewById(R.id.tv_qrpay_orderno)));
        assertEquals("MYR 12.50", text(rows.getChildAt(0).findViewById(R.id.tv_qrpay_transamount)));
        assertEquals("MYR 8.00", text(rows.getChildAt(1).findViewById(R.id.tv_qrpay_transamount)));

        // the server fails on the first confirm (its look-up of 100001 breaks: HTTP 500): the summary says so
        State.Order first = StubServer.state().order("100001");
        String merchant = first.merchantCode;
        // Cleared only until the error dialog shows and restored right after, so the second
        // confirm is served normally.
        first.merchantCode = null;
        summary.findViewById(R.id.btn_qrpay_ordersum_confirm).performClick();
        TestHost.waitUntil(() -> supportMessage().equals("Create transaction has been failed"));
        first.merchantCode = merchant;
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A second confirm after dismissing the error creates the combined order and starts pay
        // options.
        summary.findViewById(R.id.btn_qrpay_ordersum_confirm).performClick();
        TestHost.waitUntil(() -> shadowOf(summary).peekNextStartedActivity() != null);
        // the look-ups and orders went through the app's one request queue
        assertEquals(dispatchers, TestHost.volleyThreads());
        Intent payOptions = shadowOf(summary).getNextStartedActivity();
        assertEquals(ActivityPayOptions.class.getName(), payOptions.getComponent().getClassName());
        PaymentOrder order = payOptions.getBundleExtra("transinf").getParcelable("transinf");
        // 12.50 + 8.00 = 20.50: the two scanned orders are paid as one.
        assertEquals(new BigDecimal("20.50"), order.amount);
        // The server's combined order is found by passing order.merchantCode to orderByRefNo, and
        // it lists both confirm ids as its parts.
        State.Order made = StubServer.state().orderByRefNo(order.merchantCode);
        assertEquals(Arrays.asList("100001", "100002"), made.parts);
        assertEquals(new BigDecimal("20.50"), made.amount);

        // paid in cash through pay options: the scanned orders are paid on the server
        PayFlow.grantSdkPermissions();
        ((IPay88QRPayApplication) app).setCurrentTab(1); // as the dashboard sets it while the tiles are hidden
        // visible() also attaches the activity's window before the pager's adapter is awaited.
        ActivityPayOptions options = Robolectric.buildActivity(ActivityPayOptions.class, payOptions).setup().visible().get();
        TestHost.waitUntil(() -> ((ViewPager) options.findViewById(R.id.payoption_viewpager)).getAdapter() != null);
        PayFlow.tab(options, CashPaymentFragment.class, 3).getView().findViewById(R.id.btn_paycash_pay).performClick();
        // After the cash fragment's pay button, PayFlow.answer replies as the SDK with the
        // combined order's refNo and the 20.50 total.
        PayFlow.answer(options, PayFlow.sdk(options), "RefNo:" + made.refNo + ";Amount:20.50;TransId:TQ1;AuthCode:A1;Status:1;ErrDesc:");
        // 100002 is waited for, then 100001 is checked: both parts of the combined order are
        // marked paid.
        TestHost.waitUntil(() -> StubServer.state().order("100002").status == State.SUCCESS);
        assertEquals(State.SUCCESS, StubServer.state().order("100001").status);

        // paid: the cart is emptied and the scanner is back
        shadowOf(summary).receiveResult(payOptions, Activity.RESULT_OK, null);
        assertEquals(0, cart.getItemCount());
        assertTrue(summary.isFinishing());
    }

    @Test
    public void theCreatedOrderIsReadUnderACommaLanguageWithItsVoidStatus() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("km")); // Khmer, a language of the settings, writes 20,50
        try {
            // The amount comes as the string 20.50 and must parse to 20.50 under the comma locale.
            PaymentRequest read = PaymentRequest.fromJson(new JSONObject("{\"Amount\":\"20.50\",\"Status\":10,\"VoidStatus\":1}"));
            assertEquals(new BigDecimal("20.50"), read.getAmount());
            assertEquals(1, read.getVoidStatus());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void paidAndUnknownOrdersStayOutOfTheCartAndScanningGoesOn() {
        openScanner();
        // 100003 is paid already: a dialog says so and nothing is added.
        show(code("100003"), () -> message().contains("paid before"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, "OK");
        String notExists = app.getString(R.string.err_msg_transaction_not_exists);
        // An unknown confirm id gives the not-exists error in a support-library dialog.
        show(code("999999"), () -> supportMessage().equals(notExists));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, cart.getItemCount());
        // the scanner reads the next code after either answer
        show(code("100001"), () -> cart.getItemCount() == 1);
    }

    @Test
    public void turningThePhoneWhileAnOrderIsLookedUpDropsTheAnswer() {
        openScanner();
        // the server answers once the phone has turned
        synchronized (StubServer.class) {
            // While this block holds StubServer's class monitor, the progress dialog appears and
            // the activity is recreated.
            show(code("100001"), () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            controller.recreate();
        }
        // Waits for the last dialog to close, then checks that the late answer added nothing to
        // the cart.
        TestHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, cart.getItemCount());
    }

    @Test
    public void aCodeOutsideTheCropRectangleIsNotReadAndScanningGoesOn() {
        openScanner();
        // The scan window, in the portrait coordinates that frame() draws in.
        Rect crop = fragment.getCropRect();
        // above the scan window, in full view of the camera
        byte[] outside = frame("100001", (crop.left + crop.right - 160) / 2, crop.top - 170, 160);
        // A second of frames with no dialog shows the decoder found nothing there.
        long until = System.currentTimeMillis() + 1000;
        show(outside, () -> System.currentTimeMillis() > until);
        assertNull("no look-up for a frame the decoder failed on", ShadowDialog.getLatestDialog());
        show(code("100001"), () -> cart.getItemCount() == 1);
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        openScanner();
        scanner.findViewById(R.id.btn_qrscan_flashlight).performClick();
        // The first click switches the camera's flash mode to torch.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, fragment.getCamera().getFlashMode());
        // the camera was opened anew: it scans, and beeps
        show(code("100001"), () -> message().startsWith("You want to show Order Summary"));
        assertEquals(1, beeps);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, "Continue");
        // A second click turns the torch off again.
        scanner.findViewById(R.id.btn_qrscan_flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, fragment.getCamera().getFlashMode());
    }

    @Test
    public void flashButtonOnACameraWithoutFlashDoesNothing() {
        BackCamera.flash = false;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        openScanner();
        // The camera in use before the click, to check that the same one is still previewing after
        // it.
        Camera camera = BackCamera.running;
        scanner.findViewById(R.id.btn_qrscan_flashlight).performClick();
        assertTrue(camera == BackCamera.running && ((ShadowCamera) Shadow.extract(camera)).isPreviewing());
        // No flash mode key was set up, so none is reported.
        assertNull(fragment.getCamera().getFlashMode());
    }

    /** Starts the scanner as the dashboard tile does, and lets its preview surface come up. */
    private void openScanner() {
        // setup() creates, starts and resumes the scanner; its fragment is found by the tag
        // scanner.
        controller = Robolectric.buildActivity(ActivityQRPayScanner.class, new Intent(app, ActivityQRPayScanner.class)).setup();
        scanner = controller.get();
        fragment = (QrPayScannerFragment) scanner.getSupportFragmentManager().findFragmentByTag("scanner");
        SurfaceView preview = scanner.findViewById(R.id.capture_preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake surface is never created on its own, so each callback is told it exists; the
        // list is copied first so a callback can change it while it is walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Holds the picture in front of the camera (one preview frame after another) until the condition holds. */
    private void show(byte[] frame, BooleanSupplier until) {
        // Each poll that finds the condition false feeds one more frame and moves the looper 5 ms;
        // the condition is checked again after, so the wait ends as soon as the frame's effect
        // shows.
        TestHost.waitUntil(() -> {
            if (!until.getAsBoolean()) {
                ((ShadowCamera) Shadow.extract(BackCamera.running)).invokePreviewCallback(frame);
                // the beep plays on the looper's clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            }
            return until.getAsBoolean();
        });
    }

    private static void click(AlertDialog dialog, int which, String label) {
        // The label is checked before the click, so a wrong button fails here and not later.
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Idling the main looper lets the click's effects, such as starting the next activity,
        // happen before return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empty while no dialog shows, so conditions using startsWith or contains stay false until
        // one is up.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The message of the latest dialog of the support library (the app's error dialogs). */
    private static String supportMessage() {
        Object dialog = ShadowDialog.getLatestDialog();
        // The platform and support AlertDialog are different classes; any other dialog, or a
        // closed one, gives an empty string.
        if (!(dialog instanceof android.support.v7.app.AlertDialog) || !((android.support.v7.app.AlertDialog) dialog).isShowing()) {
            return "";
        }
        return text(((android.support.v7.app.AlertDialog) dialog).findViewById(android.R.id.message));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** A picture with the QR code of the text in the middle of the scan window. */
    private byte[] code(String text) {
        Rect crop = fragment.getCropRect();
        // The code fills the window's shorter side less 40 px, centred: a 300 x 250 window gives a
        // 210 px code with 20 px above and below.
        int size = Math.min(crop.width(), crop.height()) - 40;
        return frame(text, crop.centerX() - size / 2, crop.centerY() - size / 2, size);
    }

    /**
     * The camera's landscape NV21 preview frame of a white picture that holds, seen on the portrait screen, the
     * QR code of the text at (left, top), size pixels wide.
     */
    private byte[] frame(String text, int left, int top, int size) {
        Point resolution = fragment.getCamera().getCameraResolution();
        int width = resolution.x;
        int height = resolution.y;
        // NV21 holds a Y plane of width * height bytes followed by interleaved chroma at a quarter
        // of the resolution, 3/2 of the pixel count in all.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Y 255 is white.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        // Chroma 128 is neutral, so the picture has no colour.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        BitMatrix code;
        try {
            // The BitMatrix covers size by size pixels, one bit per screen pixel of the code.
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only dark pixels are written, as row * width + column of the landscape frame:
                // portrait point (0, 0) lands in column 0 of the last row, height - 1.
                if (code.get(x, y)) {
                    // the portrait point (px, py) is the landscape point (py, height - 1 - px)
                    nv21[(top + y) + (height - 1 - (left + x)) * width] = 0;
                }
            }
        }
        return nv21;
    }
}
