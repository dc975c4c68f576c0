package my.com.cytania.ipayunitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import my.com.cytania.ipayunitedsdk.pay.IPayUnitedScannerActivity;
import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.pay.EWalletPaymentCallback;
import my.com.zalvabex.qrpayment_collect.pay.PayFlow;
import my.com.zalvabex.qrpayment_collect.pay.PostRecordingWebView;
import stubserver.State;
import stubserver.StubServer;

/** The SDK's public calls as a caller makes them: capture and void-auth (REST), and its scanner. */
@RunWith(RobolectricTestRunner.class)
public class SdkRestAndScannerTest {

    private static final String[] SDK_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private Application app;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** The config a caller builds for a capture (10) or a void of the authorisation (11) of a pre-authorised payment. */
    private Intent restIntent(int paymentId, String transId, double amount) {
        PaymentConfig config = new PaymentConfig();
        config.setMerchantCode("M00001");
        config.setMerchantKey("kEy0M00001example");
        config.setProductName(transId);
        config.setTotal(amount);
        config.setCurrency("MYR");
        config.setCountry("MY");
        config.setSessionTime(paymentId);
        config.setCode(1);
        return PaymentIntentBuilder.getInstance().createIntent(config, app, 102, paymentId, 1, 1);
    }

    private Activity runGranted(Intent intent) {
        shadowOf(app).grantPermissions(SDK_PERMISSIONS);
        Activity sdk = Robolectric.buildActivity(IPayUnitedActivity.class, intent).setup().get();
        TestHost.waitUntil(sdk::isFinishing);
        return sdk;
    }

    private static int status(String confirmId) {
        return StubServer.state().order(confirmId).status;
    }

    @Test
    public void captureOfAPreAuthorisedPaymentIsPaidAndTheResultCarriesTheServersAnswer() throws Exception {
        Activity sdk = runGranted(restIntent(10, "T0200005", 100.25));

        assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
        Intent result = shadowOf(sdk).getResultIntent();
        assertEquals("1", result.getStringExtra("KEY_RESULT_CODE"));
        JSONObject answer = new JSONObject(result.getStringExtra("KEY_RESULT_MESSAGES"));
        assertEquals("T0200005", answer.getString("TransId"));
        assertEquals(State.SUCCESS, status("200005"));
        assertEquals("100.25", StubServer.state().order("200005").amount.toPlainString());
    }

    @Test
    public void voidAuthReleasesThePreAuthorisation() {
        Activity sdk = runGranted(restIntent(11, "T0200015", 30.00));

        assertEquals("1", shadowOf(sdk).getResultIntent().getStringExtra("KEY_RESULT_CODE"));
        assertEquals(State.RELEASED, status("200015"));
    }

    @Test
    public void aPaymentThatIsNotPreAuthorisedIsRefusedAndStaysAsItWas() throws Exception {
        Activity sdk = runGranted(restIntent(10, "T0200002", 21.50));

        Intent result = shadowOf(sdk).getResultIntent();
        assertEquals("0", result.getStringExtra("KEY_RESULT_CODE"));
        assertEquals("The transaction is not pre-authorised",
                new JSONObject(result.getStringExtra("KEY_RESULT_MESSAGES")).getString("ErrDesc"));
        assertEquals(State.SUCCESS, status("200002"));
    }

    @Test
    public void onFirstRunTheCaptureIsMadeOnceThePermissionsAreGranted() {
        Activity sdk = Robolectric.buildActivity(IPayUnitedActivity.class, restIntent(10, "T0200005", 120.00)).setup().get();
        assertEquals(0, shadowOf(sdk).getLastRequestedPermission().requestCode);
        assertEquals(State.PRE_AUTH, status("200005"));

        shadowOf(app).grantPermissions(SDK_PERMISSIONS);
        int[] granted = new int[SDK_PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        sdk.onRequestPermissionsResult(0, SDK_PERMISSIONS, granted);
        TestHost.waitUntil(sdk::isFinishing);

        assertEquals("1", shadowOf(sdk).getResultIntent().getStringExtra("KEY_RESULT_CODE"));
        assertEquals(State.SUCCESS, status("200005"));
    }

    /** An e-wallet payment (234) where the merchant scans the customer's code (E, M), started as the app's caller starts it. */
    private IPayUnitedActivity walletPayment() {
        PaymentConfig config = new PaymentConfig();
        config.setOrderId("E");
        config.setUserContact("M");
        config.setMerchantCode("M00001");
        config.setMerchantKey("kEy0M00001example");
        config.setRefNo("M00001-000099");
        config.setTotal(12.30);
        config.setCurrency("MYR");
        config.setSessionTime(234);
        Intent intent = PaymentIntentBuilder.getInstance().createIntentWithListener(config, app,
                EWalletPaymentCallback.getInstance(), 102, 234, 1, 1);
        shadowOf(app).grantPermissions(SDK_PERMISSIONS);
        return Robolectric.buildActivity(IPayUnitedActivity.class, intent).setup().get();
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void theScannedCustomerCodeReachesTheSdkScreen() throws Exception {
        IPayUnitedActivity sdk = walletPayment();

        ShadowActivity.IntentForResult scan = shadowOf(sdk).getNextStartedActivityForResult();
        assertEquals(IPayUnitedScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(234, scan.intent.getIntExtra("PARAM_PAYMENT_ID", 0));
        IPayUnitedScannerActivity scanner = Robolectric.buildActivity(IPayUnitedScannerActivity.class, scan.intent).setup().get();
        scanner.handleResult(new Result("281011234567890123", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(sdk).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("281011234567890123", sdk.paymentRequest.getPaymentBrand());
        String posted = PayFlow.form(PayFlow.page(sdk));
        assertTrue(posted, posted.contains("&RefNo=M00001-000099&Amount=12.30&Currency=MYR"));
        assertTrue(posted, posted.contains("&BarcodeNo=281011234567890123"));
    }

    @Test
    public void backOnTheScannerCancelsThePayment() {
        IPayUnitedActivity sdk = walletPayment();
        ShadowActivity.IntentForResult scan = shadowOf(sdk).getNextStartedActivityForResult();
        IPayUnitedScannerActivity scanner = Robolectric.buildActivity(IPayUnitedScannerActivity.class, scan.intent).setup().get();

        scanner.onBackPressed();
        shadowOf(sdk).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(sdk.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
    }
}
