package my.com.cytania.ipayunitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig;
import my.com.zalvabex.qrpayment_collect.TestHost;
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
        Activity sdk = runGranted(restIntent(10, "T0200005", 120.00));

        assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
        Intent result = shadowOf(sdk).getResultIntent();
        assertEquals("1", result.getStringExtra("KEY_RESULT_CODE"));
        JSONObject answer = new JSONObject(result.getStringExtra("KEY_RESULT_MESSAGES"));
        assertEquals("T0200005", answer.getString("TransId"));
        assertEquals("120.00", answer.getString("Amount"));
        assertEquals(State.SUCCESS, status("200005"));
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
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        sdk.onRequestPermissionsResult(0, SDK_PERMISSIONS, granted);
        TestHost.waitUntil(sdk::isFinishing);

        assertEquals("1", shadowOf(sdk).getResultIntent().getStringExtra("KEY_RESULT_CODE"));
        assertEquals(State.SUCCESS, status("200005"));
    }
}
