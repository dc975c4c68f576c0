/*
 * Drives the SDK's IPayUnitedActivity under Robolectric the way a host app does. Each case builds
 * a PaymentConfig, turns it into an Intent through PaymentIntentBuilder and starts the activity,
 * then reads its result Intent and the order state that StubServer keeps. REST cases grant the
 * permissions first and pump the main looper until the activity finishes. Page cases play the
 * page's part through the WebView's JavaScript bridge, or drive the scanner activity directly.
 * setUp resets the server state for every case. tearDown drains pending looper work and clears the
 * Retrofit field again, so a redirected address never reaches the next case.
 */
package my.com.cytania.ipayunitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import my.com.cytania.ipayunitedsdk.api.ApiClient;
import my.com.cytania.ipayunitedsdk.pay.IPayUnitedScannerActivity;
import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.pay.EWalletPaymentCallback;
import my.com.zalvabex.qrpayment_collect.pay.PayFlow;
import my.com.zalvabex.qrpayment_collect.pay.PaymentResultCallback;
import my.com.zalvabex.qrpayment_collect.pay.PostRecordingWebView;
import my.com.zalvabex.qrpayment_collect.pay.ui.CashPaymentFragment;
import my.com.zalvabex.qrpayment_collect.pay.ui.FragmentPayOptionEWallet;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.State;
import stubserver.StubServer;

/** The SDK's public calls as a caller makes them: capture, void-auth and Google Pay (REST), its scanner and its payment page. */
@RunWith(RobolectricTestRunner.class)
public class SdkRestAndScannerTest {

    /**
     * open grants this same array. The first-run case also passes it to
     * onRequestPermissionsResult, with one granted result per entry.
     */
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
    public void tearDown() throws Exception {
        TestHost.settle();
        gatewayAt(null);
    }

    /** The SDK's REST calls go to that address (null: to its own again). */
    private static void gatewayAt(String url) throws ReflectiveOperationException {
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // Replaces the static Retrofit instance held by ApiClient, and null clears the field
        // again. The field is found by name through reflection, so renaming it in ApiClient makes
        // every case fail in tearDown.
        retrofit.set(null, url == null ? null
                : new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build());
    }

    /** The config a caller builds for a capture (10) or a void of the authorisation (11) of a pre-authorised payment. */
    private Intent restIntent(int paymentId, String transId, double amount) {
        PaymentConfig config = new PaymentConfig();
        config.setMerchantCode("M00001");
        config.setMerchantKey("kEy0M00001example");
        config.setTransId(transId);
        config.setTotal(amount);
        config.setCurrency("MYR");
        config.setCountry("MY");
        config.setPaymentId(paymentId);
        config.setEnv(1);
        // The payment id goes in twice: once in the config and once as the fourth argument.
        return PaymentIntentBuilder.getInstance().createIntent(config, app, 102, paymentId, 1, 1);
    }

    private IPayUnitedActivity open(Intent intent) {
        // Granting before setup() keeps the activity from stopping at a permission request. The
        // first-run case checks exactly that request by leaving this step out.
        shadowOf(app).grantPermissions(SDK_PERMISSIONS);
        return Robolectric.buildActivity(IPayUnitedActivity.class, intent).setup().get();
    }

    private Activity runGranted(Intent intent) {
        Activity sdk = open(intent);
        // The REST answer arrives on the main looper, so the looper is pumped until the activity
        // finishes, for at most 20 seconds.
        TestHost.waitUntil(sdk::isFinishing);
        return sdk;
    }

    private static int status(String confirmId) {
        // The cases pair trans id T0200005 with order 200005, so a status check reads what the
        // server recorded rather than what the activity reported.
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
        // The server's record must show the capture as well as the returned message does: status
        // SUCCESS and the amount as the plain string 100.25.
        assertEquals(State.SUCCESS, status("200005"));
        assertEquals("100.25", StubServer.state().order("200005").amount.toPlainString());
    }

    @Test
    public void voidAuthReleasesThePreAuthorisation() {
        Activity sdk = runGranted(restIntent(11, "T0200015", 30.00));

        assertEquals("1", shadowOf(sdk).getResultIntent().getStringExtra("KEY_RESULT_CODE"));
        // A void of the authorisation leaves the order RELEASED instead of capturing it.
        assertEquals(State.RELEASED, status("200015"));
    }

    @Test
    public void aPaymentThatIsNotPreAuthorisedIsRefusedAndStaysAsItWas() throws Exception {
        Activity sdk = runGranted(restIntent(10, "T0200002", 21.50));

        Intent result = shadowOf(sdk).getResultIntent();
        assertEquals("0", result.getStringExtra("KEY_RESULT_CODE"));
        assertEquals("The transaction is not pre-authorised",
                new JSONObject(result.getStringExtra("KEY_RESULT_MESSAGES")).getString("ErrDesc"));
        // Order 200002 stands at SUCCESS, and the refused capture must leave it there.
        assertEquals(State.SUCCESS, status("200002"));
    }

    @Test
    public void theCapturedAmountIsSentWithAPointInACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Under Locale.GERMANY, a default-locale number format writes 100,25. The Amount in the
        // answer must still read 100.25, and the finally block restores the locale for later
        // cases.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent result = shadowOf(runGranted(restIntent(10, "T0200005", 100.25))).getResultIntent();
            assertEquals("100.25", new JSONObject(result.getStringExtra("KEY_RESULT_MESSAGES")).getString("Amount"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void anErrorStatusOrNoAnswerFromTheGatewayStillEndsTheScreenWithAResult() throws Exception {
        // This gateway path answers with an error status. The capture ends with code 99 and the
        // order stays PRE_AUTH. The 522 call, which has no trans id, ends with RESULT_CANCELED.
        gatewayAt("https://mobile-gateway.example:8243/NoSuchGateway/");
        assertEquals("99", shadowOf(runGranted(restIntent(10, "T0200005", 100.25))).getResultIntent().getStringExtra("KEY_RESULT_CODE"));
        assertEquals(State.PRE_AUTH, status("200005"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(runGranted(restIntent(522, null, 12.50))).getResultCode());

        // Port 1 gives no answer at all, yet the 522 call must still end its screen, cancelled.
        gatewayAt("https://mobile-gateway.example:1/MobilePaymentGateway/");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(runGranted(restIntent(522, null, 12.50))).getResultCode());
    }

    @Test
    public void onFirstRunTheCaptureIsMadeOnceThePermissionsAreGranted() {
        // Built without the permissions, the activity asks for them with request code 0 and makes
        // no call yet, so order 200005 stays PRE_AUTH.
        Activity sdk = Robolectric.buildActivity(IPayUnitedActivity.class, restIntent(10, "T0200005", 120.00)).setup().get();
        assertEquals(0, shadowOf(sdk).getLastRequestedPermission().requestCode);
        assertEquals(State.PRE_AUTH, status("200005"));

        shadowOf(app).grantPermissions(SDK_PERMISSIONS);
        int[] granted = new int[SDK_PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The shadow grant comes first, so any permission check made by the callback sees the
        // permissions granted. The callback with every entry granted then starts the capture.
        sdk.onRequestPermissionsResult(0, SDK_PERMISSIONS, granted);
        TestHost.waitUntil(sdk::isFinishing);

        assertEquals("1", shadowOf(sdk).getResultIntent().getStringExtra("KEY_RESULT_CODE"));
        assertEquals(State.SUCCESS, status("200005"));
    }

    /** A web checkout of that type (C card, E e-wallet) and scan mode (E: M merchant scans, U user scans). */
    private static PaymentConfig webConfig(String type, String scanMode) {
        PaymentConfig config = new PaymentConfig();
        config.setPaymentType(type);
        config.setScanMode(scanMode);
        config.setMerchantCode("M00001");
        config.setMerchantKey("kEy0M00001example");
        config.setRefNo("M00001-000099");
        config.setTotal(12.30);
        config.setCurrency("MYR");
        return config;
    }

    /** An e-wallet payment (234) where the merchant scans the customer's code (E, M), started as the app's caller starts it. */
    private IPayUnitedActivity walletPayment() {
        return open(PaymentIntentBuilder.getInstance().createIntentWithListener(webConfig("E", "M"), app,
                EWalletPaymentCallback.getInstance(), 102, 234, 1, 1));
    }

    private static IPayUnitedActivity.JsBridge cpjs(IPayUnitedActivity sdk) {
        // The page's WebView is the first one in the decor view tree. The cases call its
        // JavaScript interface registered as cpjs directly, as the payment page would.
        return (IPayUnitedActivity.JsBridge) shadowOf(TestHost.find(sdk.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("cpjs");
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void anIntentWithoutADelegatePostsItsPaymentId() throws Exception {
        // createIntent is used without a handler and with an empty scan mode. PayFlow.form gives
        // back the body the page posted.
        IPayUnitedActivity sdk = open(PaymentIntentBuilder.getInstance().createIntent(webConfig("C", ""), app, 102, 2, 1, 1));
        String posted = PayFlow.form(PayFlow.page(sdk));
        // The ampersands on both sides make PaymentId and RefNo match as whole, adjacent fields,
        // so a value such as 20, or the fields in another order, would fail.
        assertTrue(posted, posted.contains("&PaymentId=2&RefNo=M00001-000099&"));
    }

    @Test
    public void aCardDeclineReachesTheHandlerWholeAndNeitherCardNorMerchantKeyIsLogged() {
        PaymentConfig card = webConfig("C", "");
        card.setCcNo("4111111111111111");
        IPayUnitedActivity sdk = open(PaymentIntentBuilder.getInstance().createIntentWithHandler(card, app, new PaymentResultCallback(), 102, 2, 1, 1));
        // Every log line written while the page started is searched. (?s) lets the pattern cross
        // line breaks, and String.valueOf turns a null message into text instead of failing.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).matches("(?s).*(4111111111111111|kEy0M00001example).*"));
        }

        // The page sends name:value pairs split by semicolons. The error text has a colon of its
        // own, and the handler must receive all of it, not only the part before that colon.
        cpjs(sdk).ActivateNextScreen("TransId:T701;Status:0;ErrDesc:Declined: do not honour");
        assertTrue(sdk.isFinishing());
        assertEquals("Declined: do not honour", CashPaymentFragment.resultMessage);
    }

    @Test
    public void aWalletPageThatClosesItsOwnWindowAndThenFailsOnTheServerEndsInAnError() {
        IPayUnitedActivity sdk = open(PaymentIntentBuilder.getInstance().createIntentWithListener(webConfig("E", "U"), app,
                EWalletPaymentCallback.getInstance(), 102, 327, 1, 1));
        WebView page = TestHost.find(sdk.getWindow().getDecorView(), WebView.class);
        // The page closes its own window first. The later server error must still end the activity
        // with a failure rather than be lost.
        shadowOf(page).getWebChromeClient().onCloseWindow(page);

        // allContent hands over the page's HTML. A status 500 page must turn into FAILURE, with
        // the HTTP line and the unsuccessful notice split by a newline.
        cpjs(sdk).allContent("<html><body><h1>HTTP Status 500 - Internal Server Error</h1></body></html>");
        assertTrue(sdk.isFinishing());
        assertEquals("FAILURE", FragmentPayOptionEWallet.resultStatus);
        assertEquals("HTTP 500 Internal Server Error\nTransaction is unsuccessful!", FragmentPayOptionEWallet.resultMessage);
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void theScannedCustomerCodeReachesTheSdkScreen() throws Exception {
        IPayUnitedActivity sdk = walletPayment();

        // With the merchant scanning, the wallet payment opens the scanner at once, for result,
        // and hands it payment id 234.
        ShadowActivity.IntentForResult scan = shadowOf(sdk).getNextStartedActivityForResult();
        assertEquals(IPayUnitedScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(234, scan.intent.getIntExtra("PARAM_PAYMENT_ID", 0));
        IPayUnitedScannerActivity scanner = Robolectric.buildActivity(IPayUnitedScannerActivity.class, scan.intent).setup().get();
        // A decoded QR result is handed over as the barcode library delivers it, and the scanner
        // finishes with RESULT_OK.
        scanner.handleResult(new Result("281011234567890123", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's result Intent is fed back to the SDK activity as the platform would. The
        // code becomes the request's BarcodeNo and is posted along with the order fields.
        shadowOf(sdk).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("281011234567890123", sdk.paymentRequest.getBarcodeNo());
        String posted = PayFlow.form(PayFlow.page(sdk));
        assertTrue(posted, posted.contains("&RefNo=M00001-000099&Amount=12.30&Currency=MYR"));
        assertTrue(posted, posted.contains("&BarcodeNo=281011234567890123"));
    }

    @Test
    public void backOnTheScannerCancelsThePayment() {
        IPayUnitedActivity sdk = walletPayment();
        ShadowActivity.IntentForResult scan = shadowOf(sdk).getNextStartedActivityForResult();
        IPayUnitedScannerActivity scanner = Robolectric.buildActivity(IPayUnitedScannerActivity.class, scan.intent).setup().get();

        // Back on the scanner sets its result code. Passed on unchanged, that code makes the SDK
        // activity finish with RESULT_CANCELED.
        scanner.onBackPressed();
        shadowOf(sdk).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(sdk.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
    }
}
