/*
 * Runs one payment request handed over in the launching intent and reports the outcome to the
 * caller, either as result extras or through a delegate object carried in the same intent.
 * onCreate first makes sure storage, phone-state and camera permissions are granted;
 * dispatchPayment then picks a path by the config's payment id: a capture or void call over
 * Retrofit, a Google Pay sheet, or the web checkout opened by startPayment. The web checkout gets
 * a form-style post string from buildPostString plus a JsBridge, whose ActivateNextScreen passes
 * the page's reply to the card, e-wallet or result-code handler according to the payment type. The
 * scanner and Google Pay screens come back through onActivityResult, which either resumes toward
 * the web checkout or cancels. State is shared through paymentRequest and the parsed response
 * fields, and every path sets its result before ending in finishWithResult.
 */
package my.com.cytania.ipayunitedsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import my.com.cytania.ipayunitedsdk.api.ApiClient;
import my.com.cytania.ipayunitedsdk.api.HmacSigner;
import my.com.cytania.ipayunitedsdk.api.PaymentApi;
import my.com.cytania.ipayunitedsdk.endpoints.PaymentWebView;
import my.com.cytania.ipayunitedsdk.googlepay.GooglePayParams;
import my.com.cytania.ipayunitedsdk.googlepay.GooglePayRequestBuilder;
import my.com.cytania.ipayunitedsdk.pay.IPayUnitedScannerActivity;
import my.com.cytania.ipayunitedsdk.pay.PaymentActionHandler;
import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;
import my.com.cytania.ipayunitedsdk.pay.PaymentListener;
import my.com.cytania.ipayunitedsdk.pay.model.CaptureReqObject;
import my.com.cytania.ipayunitedsdk.pay.model.CaptureResObject;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentDetails;
import my.com.cytania.ipayunitedsdk.pay.support.LoadingScreen;
import my.com.cytania.ipayunitedsdk.pay.support.PaymentParams;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads these intent extras: the serialized PaymentConfig under "com.ipay.android.IPAY_PAYMENT",
 * "TYE_OF_SERVER", "PAY_SDK", "PAYMENT_ID", "ENVIRONMENT" and a delegate object that is either a
 * PaymentActionHandler or a PaymentListener. Results go back with setResult, mostly as RESULT_OK
 * with KEY_RESULT_CODE and KEY_RESULT_MESSAGES extras, or as RESULT_CANCELED when a sub-screen is
 * closed.
 */
public class IPayUnitedActivity extends Activity {

    private static final String TAG = "IPayUnitedActivity";

    /**
     * Config deserialized from the intent and read by every path. startPayment and
     * onActivityResult change it (payment id, env, barcode, Google Pay token) before
     * buildPostString reads it, so those setters must run before the post string is built.
     */
    PaymentConfig paymentRequest;

    /**
     * All four must be granted before any payment path starts. checkPermissions asks for whichever
     * ones are missing in a single request.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * These fields are filled by parseResponseParams from the card reply string. They start as ""
     * and keep the last value seen, so a key missing from a reply leaves the earlier value in
     * place. allContent also reads transId, refNo, amount and remark from here.
     */
    private String refNo = "";
    private String amount = "";
    private String remark = "";
    private String transId = "";
    private String authCode = "";
    private String status = "";
    private String errDesc = "";
    private String actionType = "";
    private String tokenId = "";
    private String ccName = "";
    private String ccNo = "";
    private String bankName = "";
    private String country = "";
    private String bindCardErrDesc = "";

    /**
     * startPayment sets exactly one of these, chosen by the runtime type of the delegate extra.
     * The card handler and the card branch of allContent use cardCallback; the e-wallet handler
     * uses ewalletCallback.
     */
    private PaymentActionHandler cardCallback;
    private PaymentListener ewalletCallback;

    /**
     * Request codes that let onActivityResult tell a scanner reply from a Google Pay reply, so the
     * two values must stay different.
     */
    private static int SCANNER_REQUEST_CODE = 1000;
    private int GOOGLE_PAY_REQUEST_CODE = 991;

    /**
     * serverType comes from "TYE_OF_SERVER" with -1 when absent and selects the Retrofit client
     * and the web view target. paySdkType and paymentId come from "PAY_SDK" and "PAYMENT_ID" and
     * default to 0.
     */
    private int serverType;
    private int paySdkType;
    private int paymentId;

    /**
     * Set only by readDeviceId once READ_PHONE_STATE is granted. While it is null or empty,
     * buildPostString sends "na" in its place.
     */
    private String imei;

    public static PaymentIntentBuilder paymentManager;

    /**
     * Returns true only when all four permissions are already granted. Otherwise it requests just
     * the missing ones under request code 0 and returns false, so onCreate waits and
     * onRequestPermissionsResult takes over. For example, with only CAMERA missing, the request
     * carries the single entry CAMERA.
     */
    private boolean checkPermissions() {

        final List<String> missingPermissions = new ArrayList<String>();
        // check all required dynamic permissions
        for (final String permission : REQUIRED_PERMISSIONS) {
            final int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // Request all missing permissions
            final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            // Request code 0 is the only code onRequestPermissionsResult acts on, so the two
            // values have to match.
            ActivityCompat.requestPermissions(this, permissions, 0);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shown when a denied permission can no longer be asked for through the system prompt. The
     * dialog is not cancelable, so the user has to pick a button. Both buttons finish without
     * calling setResult, which hands the caller RESULT_CANCELED. Coming back from Settings does
     * not resume the payment, so the caller has to launch this activity again.
     */
    private void showSettingsDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("This app needs the following permissions to continue further. Go to Settings and allow permissions")
                .setPositiveButton(getString(
                        R.string.label_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNegativeButton("Go to SETTINGS",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Go to Application Settings
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package" URI with this app's name makes the details screen
                                // open for this app rather than a generic settings list.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        // The title feature has to be requested before the dialog is shown and its content is
        // installed, which is why this comes between create() and show().
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Shown when the system still allows asking again. Retry calls checkPermissions, which
     * re-requests whatever is still missing and brings the outcome back to
     * onRequestPermissionsResult. Exit finishes with no result set.
     */
    private void showPermissionRationale() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("This app needs the following permissions to continue further")
                .setPositiveButton(getString(
                        R.string.label_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNegativeButton(getString(
                        R.string.label_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkPermissions();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Captures the current log buffer; -d makes logcat dump what it has and exit, so the readLine
     * loop reaches end of stream. The -s filter keeps only entries under TAG, so lines written
     * under "sada", "hash", "data" or "Error" are not included. IO failures are printed and
     * swallowed so that finishing still goes ahead.
     */
    private void saveLogcat() {

        try {
            Process process = Runtime.getRuntime().exec(
                    "logcat -d -s " + TAG);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line + "\n");
            }

            // The folder sits at the root of external storage and is created on first use. That
            // relies on the storage permissions checked at startup.
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/IPayUnitedSDK";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "Log_IPayUnitedSDK.txt");
            // Opened in append mode, so each debug run adds its dump after the earlier ones
            // instead of replacing them.
            FileWriter writer = new FileWriter(file, true);
            writer.append(log.toString());
            writer.flush();
            writer.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payment starts here only when every permission is already granted; otherwise
     * dispatchPayment runs later from onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (checkPermissions()) {
            dispatchPayment();
        }
    }

    /**
     * Capture (10), void (11), Google Pay (522) or the web checkout, by the config's payment id.
     * Runs once the permissions are granted: from onCreate, or after the permission request.
     */
    private void dispatchPayment() {
            // The loading screen is shown before any branch, so every path, including the
            // immediate web checkout, starts behind it.
            LoadingScreen.showLoadingScreen(this);
            paymentRequest = (PaymentConfig)getIntent().
                    getSerializableExtra("com.ipay.android.IPAY_PAYMENT");
            serverType = getIntent().getIntExtra("TYE_OF_SERVER", -1);
            CaptureReqObject capture = new CaptureReqObject();
            // Locale.US makes %.2f use a dot whatever the device language, so 12.5 becomes
            // "12.50".
            capture.setAmount(String.format(Locale.US, "%.2f",paymentRequest.getTotal()));
            capture.setCurrency(paymentRequest.getCurrency());
            capture.setMerchantCode(paymentRequest.getMerchantCode());
            capture.setRefNo(paymentRequest.getRefNo());
            capture.setTransId(paymentRequest.getTransId());
            capture.setMerchantKey(paymentRequest.getMerchantKey());
            capture.setVersion("1.0");
            capture.setEnv(paymentRequest.getEnv());
            capture.setCountry(paymentRequest.getCountry());
            // Branches on the payment id stored in the serialized config. startPayment later
            // replaces it with the PAYMENT_ID extra, but only on the web checkout path.
            if(paymentRequest.getPaymentId() == 10) {
                Call<CaptureResObject> call = ApiClient.createRetrofit(serverType)
                        .create(PaymentApi.class)
                        .capture(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(capture)));
                // enqueue sends the call asynchronously. Retrofit on Android delivers these
                // callbacks on the main thread, so setResult and finish run on the UI thread.
                call.enqueue(new Callback<CaptureResObject>() {
                    @Override
                    public void onResponse(Call<CaptureResObject> call, Response<CaptureResObject> response) {
                        if (response.body() == null) {
                            // An HTTP error status comes with no body: answered as a failed call.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        Log.d("sada", new Gson().toJson(response.body()));
                        Intent intent = new Intent();
                        // The server's status becomes KEY_RESULT_CODE and the whole response body,
                        // serialized back to JSON, becomes KEY_RESULT_MESSAGES.
                        intent.putExtra("KEY_RESULT_CODE", response.body().getStatus());
                        intent.putExtra("KEY_RESULT_MESSAGES",  new Gson().toJson(response.body()));
                        setResult(Activity.RESULT_OK, intent);
                        finishWithResult();
                    }

                    @Override
                    public void onFailure(Call<CaptureResObject> call, Throwable t) {
                        // Error
                        Intent intent = new Intent();
                        // Transport failures are reported as code "99" while still using
                        // RESULT_OK, so callers tell success from failure by KEY_RESULT_CODE and
                        // not by the activity result code.
                        intent.putExtra("KEY_RESULT_CODE", "99");
                        intent.putExtra("KEY_RESULT_MESSAGES",  "Error");
                        Log.e("Error", t.getMessage());
                        setResult(Activity.RESULT_OK, intent);
                        finishWithResult();
                    }
                });
            }
            else if(paymentRequest.getPaymentId() == 11)
            {
                // Sends the same CaptureReqObject body to voidAuth and handles the reply exactly
                // as the capture branch does.
                Call<CaptureResObject> call = ApiClient.createRetrofit(serverType).create(PaymentApi.class)
                        .voidAuth(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(capture)));
                call.enqueue(new Callback<CaptureResObject>() {
                    @Override
                    public void onResponse(Call<CaptureResObject> call, Response<CaptureResObject> response) {
                        if (response.body() == null) {
                            // An HTTP error status comes with no body: answered as a failed call.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        Log.d("sada", new Gson().toJson(response.body()));
                        Intent intent = new Intent();
                        intent.putExtra("KEY_RESULT_CODE", response.body().getStatus());
                        intent.putExtra("KEY_RESULT_MESSAGES",  new Gson().toJson(response.body()));
                        setResult(Activity.RESULT_OK, intent);
                        finishWithResult();
                    }

                    @Override
                    public void onFailure(Call<CaptureResObject> call, Throwable t) {
                        // Error
                        Intent intent = new Intent();
                        intent.putExtra("KEY_RESULT_CODE", "99");
                        intent.putExtra("KEY_RESULT_MESSAGES",  "Error");
                        Log.e("Error", t.getMessage());
                        setResult(Activity.RESULT_OK, intent);
                        finishWithResult();
                    }
                });
            }else if (paymentRequest.getPaymentId() == 522){
                // java.util.Optional, which GooglePayRequestBuilder.getPaymentDataRequest returns
                // below, exists only from API 24. Older devices therefore get a toast and
                // RESULT_CANCELED.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Toast.makeText(this,"GooglePay is not supported for this android device",Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finishWithResult();
                }else {
                    // Signs MerchantCode followed directly by Currency, keyed by the merchant key.
                    // For example, merchant "M1" with currency "USD" signs the text "M1USD".
                    String hash = HmacSigner.hmacSha256(paymentRequest.getMerchantCode()+paymentRequest.getCurrency(),paymentRequest.getMerchantKey());
                    Log.d("hash", hash);
                    JSONObject gpayBody = new JSONObject();
                    try {
                        gpayBody.put("MerchantCode", paymentRequest.getMerchantCode());
                        gpayBody.put("Currency", paymentRequest.getCurrency());
                        gpayBody.put("Hash", hash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posts MerchantCode, Currency and Hash as JSON to gpayInfo. The reply
                    // supplies the networks, merchant and environment values that the payment data
                    // request needs.
                    Call<GooglePayParams> call = ApiClient.createRetrofit(serverType).create(PaymentApi.class).gpayInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gpayBody.toString()));
                    call.enqueue(new Callback<GooglePayParams>() {
                        @Override
                        public void onResponse(Call<GooglePayParams> call, Response<GooglePayParams> response) {
                            // With no body there are no parameters to build a sheet from, so the
                            // call is routed into onFailure and the activity cancels.
                            if (response.body() == null) {
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            Log.d("sada", new Gson().toJson(response.body()));
                            GooglePayParams resObj =  response.body();
                            // The amount uses the same Locale.US two-decimal format as the capture
                            // body. Every other argument comes from the server's GooglePayParams
                            // reply.
                            Optional<JSONObject> paymentDataRequest = GooglePayRequestBuilder.getPaymentDataRequest(String.format(Locale.US, "%.2f",paymentRequest.getTotal()),
                                    resObj.getApiVersion(),resObj.getApiVersionMinor(),resObj.getAllowedCardNetworks(),
                                    resObj.getCurrency(),resObj.getMerchantName(),
                                    resObj.getMerchantCode(),resObj.getProcessorName(),
                                    resObj.getMerchantCode(),resObj.getInstanceEnvironment(),
                                    resObj.getRequireCvc2(),resObj.getMerchantResponseDomain()
                            );
                            if(!paymentDataRequest.isPresent())
                            {
                                return;
                            }
                            PaymentsClient mPaymentsClient = GooglePayRequestBuilder.createPaymentsClient(IPayUnitedActivity.this);
                            PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequest.get().toString());
                            String json =  new Gson().toJson(request);
                            Log.d("data", json);
                            // Only a successfully parsed request opens the sheet.
                            if (request != null) {
                                // resolveTask shows the Google Pay sheet, and its outcome arrives
                                // in onActivityResult under GOOGLE_PAY_REQUEST_CODE, where the
                                // token is taken.
                                Task<PaymentData> task = mPaymentsClient.loadPaymentData(request);
                                AutoResolveHelper.resolveTask(task, IPayUnitedActivity.this, GOOGLE_PAY_REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onFailure(Call<GooglePayParams> call, Throwable t) {
                            // No Google Pay parameters: back to the caller unpaid, as from a closed sheet.
                            setResult(Activity.RESULT_CANCELED, new Intent());
                            finishWithResult();
                        }
                    });
                }


            }else
            {
                Log.d("sada", "calling initPayment");
                // Any other payment id goes to the web checkout.
                startPayment();

            }
    }

    /**
     * Handles only the batch sent under request code 0. If nothing was denied, the payment is
     * dispatched. Otherwise one denied permission decides which dialog appears: the last entry the
     * HashMap yields, whose order is unspecified. For example, with CAMERA and READ_PHONE_STATE
     * both denied, either one may be the permission checked for a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {

        if (requestCode == 0) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            int deniedPermissionCount = 0;
            String deniedPermission = null;

            for (int i = 0; i < grantResults.length; i++) {
                // Collect those who were not granted
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Only denied entries are stored, keyed by permission name, so permissions and
                    // grantResults are read by the same index.
                    perms.put(permissions[i], grantResults[i]);
                    deniedPermissionCount++;
                }
            }

            if (deniedPermissionCount == 0) {
                dispatchPayment();
            } else {
                // The loop keeps overwriting deniedPermission, so only the final entry survives.
                for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                    deniedPermission = entry.getKey();
                }
                // If permissions are permanently denied, just open Settings screen
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)) {
                    showPermissionRationale();
                } else {
                    showSettingsDialog();
                }
            }
        }
    }


    /**
     * Needs the activity's intent. It reads the device id before anything else so that
     * buildPostString can include it. It then re-reads the config, chooses the callback and
     * overwrites the config's payment id and env with the intent extras. For example, with no
     * PAYMENT_ID extra the id becomes 0 and buildPostString leaves PaymentId out, because it only
     * adds values above 0.
     */
    private void startPayment() {
        if (getIntent() != null) {
            readDeviceId();
            paymentRequest = (PaymentConfig) getIntent().getSerializableExtra("com.ipay.android.IPAY_PAYMENT");
            // The delegate's runtime type decides which handler family reports the outcome:
            // PaymentActionHandler for card replies, PaymentListener otherwise.
            if(getIntent().getSerializableExtra("com.paypal.android.RESULT_DELEGATE") instanceof PaymentActionHandler) {
                cardCallback = (PaymentActionHandler) getIntent().getSerializableExtra("com.paypal.android.RESULT_DELEGATE");
            } else {
                ewalletCallback = (PaymentListener) getIntent().getSerializableExtra("com.paypal.android.RESULT_DELEGATE");
            }

            Log.d("sada2", paymentRequest.getPaymentType());


            paySdkType = getIntent().getIntExtra("PAY_SDK", 0);
            paymentId = getIntent().getIntExtra("PAYMENT_ID", 0);
            int environment = getIntent().getIntExtra("ENVIRONMENT", 0);
            serverType = getIntent().getIntExtra("TYE_OF_SERVER", -1);
            // These overwritten values become the PaymentId and env fields of the post string.
            paymentRequest.setPaymentId(paymentId);
            paymentRequest.setEnv(environment);
            // Payment type "E" with scan mode "M" needs a barcode first. The scanner's result
            // comes back through onActivityResult, which then opens the web view with BarcodeNo.
            // Every other combination opens the web view at once.
            if (paymentRequest.getPaymentType().equals("E")) {
                if (paymentRequest.getScanMode().equals("M")) {
                    Intent scannerIntent = new Intent(IPayUnitedActivity.this, IPayUnitedScannerActivity.class);
                    scannerIntent.putExtra("PARAM_PAYMENT_ID", paymentId);
                    startActivityForResult(scannerIntent, SCANNER_REQUEST_CODE);
                } else {
                    PaymentWebView.create(IPayUnitedActivity.this)
                            .createWebView(buildPostString(), paySdkType, paymentRequest.getPaymentType(), paymentRequest.getScanMode(), serverType,
                                    new JsBridge());
                }
            } else {
                PaymentWebView.create(IPayUnitedActivity.this)
                        .createWebView(buildPostString(), paySdkType, paymentRequest.getPaymentType(), paymentRequest.getScanMode(), serverType,
                                new JsBridge());
            }
        }
    }

    public class JsBridge {
        public JsBridge() {
            Log.d(TAG, "IJavascriptHandler()");
        }

        @JavascriptInterface
        public void ActivateNextScreen(String responseString) {
            Log.d(TAG, "responseString: " + responseString);
            if (paymentRequest.getPaymentType().equals("V")) {
                handleResultCodeResponse(responseString);
            } else if (paymentRequest.getPaymentType().equals("E")) {
                handleEwalletResponse(responseString);
            } else {
                handleCardResponse(responseString);
            }
        }

        @JavascriptInterface
        public void allContent(String data) {
            if (data.contains("HTTP Status 500")) {
                // Payment id 4 reports through result extras with code "500". Otherwise the card
                // delegate gets the transaction fields from the last parsed reply ("" if none
                // came), or the e-wallet listener gets onError.
                if (paymentId == 4) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_RESULT_CODE", "500");
                    intent.putExtra("KEY_RESULT_MESSAGES", "HTTP 500 Internal Server Error\nTransaction is unsuccessful!");
                    setResult(Activity.RESULT_OK, intent);
                } else if (cardCallback != null) {
                    cardCallback.confirmPayment(transId, refNo, amount, remark,
                            "HTTP 500 Internal Server Error\nTransaction is unsuccessful!", null);

                    // No data intent is attached here; the outcome has already gone to the
                    // delegate.
                    setResult(Activity.RESULT_OK);
                } else {
                    ewalletCallback.onError("HTTP 500 Internal Server Error\nTransaction is unsuccessful!");
                    setResult(Activity.RESULT_OK);
                }
                finishWithResult();
            }
        }

        @JavascriptInterface
        public void sendToAndroid(String value) {
            // Uses the application context so the toast does not depend on this activity's window.
            Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a "key=value" string joined by "&" for the web checkout. Types "E", "P" and "C" get
     * the merchant, amount, customer and card field set. Type "V" gets the void fields. Any other
     * type adds no leading fields, so its string begins with "&TerminalID=". Terminal, user,
     * country, env, device and package fields follow for every type.
     */
    private String buildPostString() {
        // Holds null for an app not installed through a store, which becomes "na" below.
        String installerPackageName = getPackageManager().getInstallerPackageName(this.getPackageName());
        String storeNameStr = "";
        String imsiStr = "";
        String androidIdStr = "";
        String serial1Str = "";
        String serial2Str = "";
        String macStr = "";
        storeNameStr = installerPackageName;
        androidIdStr = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String postString = "";
        if (paymentRequest.getPaymentType().equals("E") || paymentRequest.getPaymentType().equals("P") ||
                paymentRequest.getPaymentType().equals("C")) {
            postString = "MerchantCode=" + paymentRequest.getMerchantCode();
            postString = postString + "&MerchantKey=" + paymentRequest.getMerchantKey();
            // PaymentId is added only when it is above 0, so an id of 0 from a missing PAYMENT_ID
            // extra is left out.
            if (paymentRequest.getPaymentId() > 0) {
                postString = postString + "&PaymentId=" + paymentRequest.getPaymentId();
            }
            postString = postString + "&RefNo=" + paymentRequest.getRefNo();
            // formatAmount always emits two decimals with a dot, e.g. 10 becomes "10.00".
            postString = postString + "&Amount=" + formatAmount(paymentRequest.getTotal().doubleValue());
            postString = postString + "&Currency=" + paymentRequest.getCurrency();
            postString = postString + "&ProdDesc=" + paymentRequest.getBillDesc();
            postString = postString + "&UserEmail=" + paymentRequest.getUserEmail();
            postString = postString + "&UserContact=" + paymentRequest.getUserContactNo();
            postString = postString + "&Remark=" + paymentRequest.getRemark();
            postString = postString + "&CCHolderName=" + paymentRequest.getCcHolderName();
            postString = postString + "&CCNo=" + paymentRequest.getCcNo();
            postString = postString + "&CCCVV=" + paymentRequest.getCcCvv();
            if (paymentRequest.getCcMonth() > 0) {
                postString = postString + "&CCMonth=" + paymentRequest.getCcMonth();
            }
            if (paymentRequest.getCcMonth() > 0) {
                postString = postString + "&CCYear=" + paymentRequest.getCcYear();
            }
            postString = postString + "&Lang=" + paymentRequest.getCharset();
            postString = postString + "&BackendURL=" + paymentRequest.getBackendUrl();
            postString = postString + "&ResponseURL=" + paymentRequest.getResponseUrl();
            postString = postString + "&ActionType=" + paymentRequest.getActionType();
            postString = postString + "&TokenId=" + paymentRequest.getTokenId();
            postString = postString + "&xfield1=" + paymentRequest.getExtraField1();
            postString = postString + "&xfield2=" + paymentRequest.getExtraField2();
            postString = postString + "&xfield3=" + paymentRequest.getSdkVersion();
            postString = postString + "&xfield4=" + paymentRequest.getDeviceModel();
            postString = postString + "&xfield5=" + paymentRequest.getDeviceId();
            postString = postString + "&googlePayToken=" + paymentRequest.getGooglePayToken();
            postString = postString + "&PromoCode=" + paymentRequest.getPromoCode();
            // FixPaymentID likewise appears only when it is positive.
            if (paymentRequest.getFixPaymentId() > 0) {
                postString = postString + "&FixPaymentID=" + paymentRequest.getFixPaymentId();
            }
            // BarcodeNo is filled by onActivityResult from the scanner before this runs, and only
            // for type "E" in scan mode "M".
            if (paymentRequest.getPaymentType().equals("E") && paymentRequest.getScanMode().equals("M")) {
                postString = postString + "&BarcodeNo=" + paymentRequest.getBarcodeNo();
            }
            if (paymentRequest.getPaymentType().equals("P")) {
                postString = postString + "&Plan=" + paymentRequest.getPlan();
            }
        } else if (paymentRequest.getPaymentType().equals("V")) {
            // The void string identifies the earlier transaction by CCTransId and carries PIN and
            // voidEnv instead of the card and customer fields.
            postString = "MerchantCode=" + paymentRequest.getMerchantCode();
            postString = postString + "&MerchantKey=" + paymentRequest.getMerchantKey();
            postString = postString + "&CCTransId=" + paymentRequest.getTransId();
            postString = postString + "&Amount=" + formatAmount(paymentRequest.getTotal().doubleValue());
            postString = postString + "&Currency=" + paymentRequest.getCurrency();
            postString = postString + "&PIN=" + paymentRequest.getPin();
            postString = postString + "&voidEnv=" + paymentRequest.getVoidEnv();
        }

        // Appended for every payment type, after either branch or none.
        postString = postString + "&TerminalID=" + paymentRequest.getTerminalId();
        postString = postString + "&UserName=" + paymentRequest.getUserName();
        postString = postString + "&Country=" + paymentRequest.getCountry();
        postString = postString + "&env=" + paymentRequest.getEnv();
        // Empty values are replaced with "na" so every key carries a value. For example, without
        // READ_PHONE_STATE imei stays null and the string carries "IMEIStr=na".
        if (TextUtils.isEmpty(storeNameStr)) {
            storeNameStr = "na";
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "na";
        }
        if (TextUtils.isEmpty(imsiStr)) {
            imsiStr = "na";
        }
        if (TextUtils.isEmpty(androidIdStr)) {
            androidIdStr = "na";
        }
        if (TextUtils.isEmpty(serial1Str)) {
            serial1Str = "na";
        }
        if (TextUtils.isEmpty(serial2Str)) {
            serial2Str = "na";
        }
        if (TextUtils.isEmpty(macStr)) {
            macStr = "na";
        }

        postString = postString + "&StoreNameStr=" + storeNameStr;
        postString = postString + "&IMEIStr=" + imei;
        postString = postString + "&IMSIStr=" + imsiStr;
        postString = postString + "&ANDROIDIDStr=" + androidIdStr;
        postString = postString + "&Serial1Str=" + serial1Str;
        postString = postString + "&Serial2Str=" + serial2Str;
        postString = postString + "&MACStr=" + macStr;
        serial1Str = "na";
        serial2Str = "na";

        postString = postString + "&Line1Str=" + serial1Str;
        postString = postString + "&SimSerialStr=" + serial2Str;

        String pName = null;
        String versionCode = null;
        String pvName = null;

        // Reads the host app's package name, numeric version code and version name, falling back
        // to "na" for null or blank values.
        PackageManager pManager = this.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(this.getPackageName(), 0);
            pName = pInfo.packageName;
            versionCode = "" + pInfo.versionCode;
            pvName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pName == null) {
            pName = "na";
        }
        if (pvName == null) {
            pvName = "na";
        }

        if (pName.trim().equalsIgnoreCase("")) {
            pName = "na";
        }
        if (versionCode.trim().equalsIgnoreCase("")) {
            versionCode = "na";
        }
        if (pvName.trim().equalsIgnoreCase("")) {
            pvName = "na";
        }

        postString = postString + "&pName=" + pName;
        postString = postString + "&pvCode=" + versionCode;
        postString = postString + "&pvName=" + pvName;
        postString = postString + "&sdk_versionCode=6";
        postString = postString + "&sdk_versionName=6";

        // Takes the package of this activity class, so it names the SDK package, unlike pName,
        // which names the host app.
        postString = postString + "&sdk_packageName=" + IPayUnitedActivity.class.getPackage().getName();

        return postString;
    }

    /**
     * Without READ_PHONE_STATE it returns early and imei keeps its previous value, null on first
     * use.
     */
    public void readDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        imei = telephonyManager.getDeviceId();
    }

    /**
     * Parses the reply into the shared fields and copies the card-binding ones into PaymentParams.
     * It then picks one delegate method: cancel text in errDesc (case-insensitive) comes first,
     * then Status "1" calls the delegate's startPayment (not this activity's) with authCode, and
     * anything else calls confirmPayment with errDesc. For example, "Status:1;ErrDesc:Customer
     * Cancel Transaction" ends in abortPayment. It always finishes with RESULT_OK and no data.
     */
    public void handleCardResponse(String responseString) {
        parseResponseParams(responseString);

        PaymentParams params = new PaymentParams();
        params.setActionType(actionType);
        params.setTokenId(tokenId);
        params.setCcName(ccName);
        params.setCcNo(ccNo);
        params.setBankName(bankName);
        params.setBankCountry(country);
        params.setBindCardErrDesc(bindCardErrDesc);

        if (errDesc.toLowerCase().indexOf("customer cancel transaction") > -1) {
            cardCallback.abortPayment(transId, refNo, amount, remark, errDesc, params);
        } else if (status.equalsIgnoreCase("1")) {
            cardCallback.startPayment(transId, refNo, amount, remark, authCode, params);
        } else {
            cardCallback.confirmPayment(transId, refNo, amount, remark, errDesc, params);
        }
        setResult(Activity.RESULT_OK);
        finishWithResult();
    }

    /**
     * Splits the reply on ";" and each piece on its first ":" only, so values may contain colons.
     * Key names are matched without regard to case, a key with no colon sets "", and unknown keys
     * are skipped. For example, "RefNo:R1;Remark:a:b;Foo:x;Status" sets refNo "R1", remark "a:b"
     * and status "", and ignores Foo.
     */
    private void parseResponseParams(String paramStr) {
        String paramsIndv[] = paramStr.split(";");
        for (int j = 0; j < paramsIndv.length; j++) {
            String dataIndv[] = paramsIndv[j].split(":", 2);
            String value = "";

            if (dataIndv.length > 1) {
                value = dataIndv[1];
            }
            if (dataIndv[0].equalsIgnoreCase("RefNo")) {
                this.refNo = value;
            } else if (dataIndv[0].equalsIgnoreCase("Amount")) {
                this.amount = value;
            } else if (dataIndv[0].equalsIgnoreCase("Remark")) {
                this.remark = value;
            } else if (dataIndv[0].equalsIgnoreCase("TransId")) {
                this.transId = value;
            } else if (dataIndv[0].equalsIgnoreCase("AuthCode")) {
                this.authCode = value;
            } else if (dataIndv[0].equalsIgnoreCase("Status")) {
                this.status = value;
            } else if (dataIndv[0].equalsIgnoreCase("ErrDesc")) {
                this.errDesc = value;
            } else if (dataIndv[0].equalsIgnoreCase("ActionType")) {
                this.actionType = value;
            } else if (dataIndv[0].equalsIgnoreCase("TokenId")) {
                this.tokenId = value;
            } else if (dataIndv[0].equalsIgnoreCase("CCName")) {
                this.ccName = value;
            } else if (dataIndv[0].equalsIgnoreCase("CCNo")) {
                this.ccNo = value;
            } else if (dataIndv[0].equalsIgnoreCase("S_bankName")) {
                this.bankName = value;
            } else if (dataIndv[0].equalsIgnoreCase("S_country")) {
                this.country = value;
            } else if (dataIndv[0].equalsIgnoreCase("BindCardErrDesc")) {
                this.bindCardErrDesc = value;
            }
        }
    }

    /**
     * Requires the ten keys listed below; if any is missing, the listener gets "Unknown Error!".
     * Other fields read with getString must also be present, or the JSONException turns into "JSON
     * Parser Error!". PromoCode and FixedPaymentId use optString and become "" when absent. Every
     * path ends with RESULT_OK and no data, because the outcome travels through the listener.
     */
    private void handleEwalletResponse(String responseString) {
        Log.d(TAG, "setEwalletResult - response: " + responseString);

        JSONObject response;

        try {
            response = new JSONObject(responseString);
            if (response.has("MerchantCode") && response.has("PaymentId") && response.has("RefNo") &&
                    response.has("Amount") && response.has("Currency") && response.has(
                    "Remark") && response.has("TransId") && response.has("Status") && response.has(
                    "ErrDesc") && response.has("Signature")) {

                PaymentDetails pPayment = new PaymentDetails();
                pPayment.setMerchantCode(response.getString("MerchantCode"));
                pPayment.setPaymentId(response.getString("PaymentId"));
                pPayment.setRefNo(response.getString("RefNo"));
                pPayment.setAmount(response.getString("Amount"));
                pPayment.setCurrency(response.getString("Currency"));
                pPayment.setRemark(response.getString("Remark"));
                pPayment.setTransId(response.getString("TransId"));
                pPayment.setStatus(response.getString("Status"));
                pPayment.setErrDesc(response.getString("ErrDesc"));
                pPayment.setBankMid(response.getString("BankMID"));
                pPayment.setSignature(response.getString("Signature"));
                pPayment.setActionType(response.getString("ActionType"));
                pPayment.setBindCardErrDesc(response.getString("BindCardErrDescc"));
                pPayment.setCcName(response.getString("CCName"));
                pPayment.setCcNo(response.getString("CCNo"));
                pPayment.setLang(response.getString("Lang"));
                pPayment.setPaymentType(response.getString("PaymentType"));
                pPayment.setRequery(response.getString("Requery"));
                pPayment.setBankName(response.getString("S_bankname"));
                pPayment.setBankCountry(response.getString("S_country"));
                pPayment.setTokenId(response.getString("TokenId"));
                pPayment.setXField1(response.getString("Xfield1"));
                pPayment.setTransStatus(response.getString("transStatus"));
                pPayment.setDiscount(response.getString("Discount"));
                pPayment.setPromoCode(response.optString("PromoCode"));
                pPayment.setFixPaymentId(response.optString("FixedPaymentId"));

                // httpCode and errorMessage are copied only when both are present.
                if (response.has("httpCode") && response.has("errorMessage")) {
                    pPayment.setHttpCode(response.getString("httpCode"));
                    pPayment.setErrorMessage(response.getString("errorMessage"));
                }

                // QRCode is required only in scan mode "U"; in other modes it is not read at all.
                if (paymentRequest.getScanMode().equals("U")) {
                    pPayment.setQrCode(response.getString("QRCode"));
                }

                // Goes on when at least one listed field is non-empty; otherwise the listener gets
                // "Unknown Error!".
                if (!TextUtils.isEmpty(pPayment.getActionType()) ||
                        !TextUtils.isEmpty(pPayment.getActionType()) ||
                        !TextUtils.isEmpty(pPayment.getAmount()) ||
                        !TextUtils.isEmpty(pPayment.getAuthCode()) ||
                        !TextUtils.isEmpty(pPayment.getBankMid()) ||
                        !TextUtils.isEmpty(pPayment.getBindCardErrDesc()) ||
                        !TextUtils.isEmpty(pPayment.getCcName()) ||
                        !TextUtils.isEmpty(pPayment.getCcNo()) ||
                        !TextUtils.isEmpty(pPayment.getCurrency()) ||
                        !TextUtils.isEmpty(pPayment.getErrDesc()) ||
                        !TextUtils.isEmpty(pPayment.getLang()) ||
                        !TextUtils.isEmpty(pPayment.getMerchantCode()) ||
                        !TextUtils.isEmpty(pPayment.getPaymentId()) ||
                        !TextUtils.isEmpty(pPayment.getPaymentType()) ||
                        !TextUtils.isEmpty(pPayment.getQrCode()) ||
                        !TextUtils.isEmpty(pPayment.getRefNo()) ||
                        !TextUtils.isEmpty(pPayment.getRemark()) ||
                        !TextUtils.isEmpty(pPayment.getBankName()) ||
                        !TextUtils.isEmpty(pPayment.getBankCountry()) ||
                        !TextUtils.isEmpty(pPayment.getSignature()) ||
                        !TextUtils.isEmpty(pPayment.getStatus()) ||
                        !TextUtils.isEmpty(pPayment.getTokenId()) ||
                        !TextUtils.isEmpty(pPayment.getTransId()) ||
                        !TextUtils.isEmpty(pPayment.getXField1()) ||
                        !TextUtils.isEmpty(pPayment.getPromoCode()) ||
                        !TextUtils.isEmpty(pPayment.getFixPaymentId()) ||
                        !TextUtils.isEmpty(pPayment.getTransStatus())) {

                    // The checks run in order. Cancel text in ErrDesc calls onPending even when
                    // Status is "1"; Status "1" calls onSuccess; httpCode "500" calls onError with
                    // errorMessage; anything else calls onFailure with the full details.
                    if (pPayment.getErrDesc().toLowerCase().indexOf("customer cancel transaction") > -1) {
                        ewalletCallback.onPending(pPayment);
                    }
                    else if (pPayment.getStatus().equals("1")) {
                        ewalletCallback.onSuccess(pPayment);

                    }
                    else if(pPayment.getHttpCode().equals("500")){
                        ewalletCallback.onError(pPayment.getErrorMessage());
                    }

                    else {
                        ewalletCallback.onFailure(pPayment);

                    }
                } else {
                    ewalletCallback.onError("Unknown Error!");
                }
            } else {
                ewalletCallback.onError("Unknown Error!");
            }
        } catch (JSONException e) {
            ewalletCallback.onError("JSON Parser Error!");
            e.printStackTrace();
        }

        setResult(Activity.RESULT_OK);
        finishWithResult();
    }

    /**
     * Reads result_code and uses "FAIL" itself as the message; any other code is looked up by
     * getResultMessage. When both httpCode and errorMessage exist, they replace the code and the
     * message. For example, result_code "1003" sends the msg_result_code_1003 text, while adding
     * httpCode "500" and errorMessage "x" sends "500" and "x".
     */
    private void handleResultCodeResponse(String responseString) {
        String resultCode = "";
        String resultMessages = "";
        JSONObject response;

        try {
            response = new JSONObject(responseString);
            resultCode = response.getString("result_code");

            Log.d(TAG, "result code: " + resultCode);
            resultMessages = resultCode.equals("FAIL") ? resultCode : getResultMessage(resultCode);
            if (response.has("httpCode") && response.has("errorMessage")) {
                resultCode = response.getString("httpCode");
                resultMessages = response.getString("errorMessage");
            }
            Intent intent = new Intent();
            intent.putExtra("KEY_RESULT_CODE", resultCode);
            intent.putExtra("KEY_RESULT_MESSAGES", resultMessages);
            setResult(Activity.RESULT_OK, intent);
            finishWithResult();
        } catch (JSONException e) {
            ewalletCallback.onError("JSON Parser Error!");
            e.printStackTrace();
        }
    }

    /**
     * DecimalFormat follows the default locale, so its decimal comma is turned into a dot. The
     * pattern has no grouping, so the only comma is the decimal one: 1234.5 under a comma locale
     * formats as "1234,50" and becomes "1234.50". DecimalFormat rounds half-even by default, so
     * 0.125 gives "0.12".
     */
    private String formatAmount(double amount) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(amount).replace(",", ".");
    }

    /**
     * Every exit path comes through here after setting its result. When
     * PaymentIntentBuilder.debugMode is on, the log dump is written synchronously before finish.
     */
    public void finishWithResult() {
        if (PaymentIntentBuilder.debugMode) {
            saveLogcat();
        }
        finish();
    }

    /**
     * Maps a numeric result code to its string resource. A code with no case returns "". For
     * example, "-401" maps to msg_result_code_minus_401 and "2" maps to "".
     */
    private String getResultMessage(String resultCode) {
        String resultMesages = "";
        switch (Integer.valueOf(resultCode)) {
            case 0:
                resultMesages = getResources().getString(R.string.msg_result_code_0);
                break;
            case 1:
                resultMesages = getResources().getString(R.string.msg_result_code_1);
                break;
            case 7:
                resultMesages = getResources().getString(R.string.msg_result_code_7);
                break;
            case 1003:
                resultMesages = getResources().getString(R.string.msg_result_code_1003);
                break;
            case 1004:
                resultMesages = getResources().getString(R.string.msg_result_code_1004);
                break;
            case 1005:
                resultMesages = getResources().getString(R.string.msg_result_code_1005);
                break;
            case 1011:
                resultMesages = getResources().getString(R.string.msg_result_code_1011);
                break;
            case 1012:
                resultMesages = getResources().getString(R.string.msg_result_code_1012);
                break;
            case 12:
                resultMesages = getResources().getString(R.string.msg_result_code_12);
                break;
            case 1010:
                resultMesages = getResources().getString(R.string.msg_result_code_1010);
                break;
            case 1001:
                resultMesages = getResources().getString(R.string.msg_result_code_1001);
                break;
            case 1002:
                resultMesages = getResources().getString(R.string.msg_result_code_1002);
                break;
            case 1006:
                resultMesages = getResources().getString(R.string.msg_result_code_1006);
                break;
            case 1007:
                resultMesages = getResources().getString(R.string.msg_result_code_1007);
                break;
            case 1008:
                resultMesages = getResources().getString(R.string.msg_result_code_1008);
                break;
            case 1009:
                resultMesages = getResources().getString(R.string.msg_result_code_1009);
                break;
            case 5:
                resultMesages = getResources().getString(R.string.msg_result_code_5);
                break;
            case 96:
                resultMesages = getResources().getString(R.string.msg_result_code_96);
                break;
            case 65:
                resultMesages = getResources().getString(R.string.msg_result_code_65);
                break;
            case 36:
                resultMesages = getResources().getString(R.string.msg_result_code_36);
                break;
            case 41:
                resultMesages = getResources().getString(R.string.msg_result_code_41);
                break;
            case 43:
                resultMesages = getResources().getString(R.string.msg_result_code_43);
                break;
            case 51:
                resultMesages = getResources().getString(R.string.msg_result_code_51);
                break;
            case 54:
                resultMesages = getResources().getString(R.string.msg_result_code_54);
                break;
            case 62:
                resultMesages = getResources().getString(R.string.msg_result_code_62);
                break;
            case 63:
                resultMesages = getResources().getString(R.string.msg_result_code_63);
                break;
            case 9999:
                resultMesages = getResources().getString(R.string.msg_result_code_9999);
                break;
            case 3:
                resultMesages = getResources().getString(R.string.msg_result_code_3);
                break;
            case 4:
                resultMesages = getResources().getString(R.string.msg_result_code_4);
                break;
            case 6:
                resultMesages = getResources().getString(R.string.msg_result_code_6);
                break;
            case 19:
                resultMesages = getResources().getString(R.string.msg_result_code_19);
                break;
            case 21:
                resultMesages = getResources().getString(R.string.msg_result_code_21);
                break;
            case 59:
                resultMesages = getResources().getString(R.string.msg_result_code_59);
                break;
            case 61:
                resultMesages = getResources().getString(R.string.msg_result_code_61);
                break;
            case 91:
                resultMesages = getResources().getString(R.string.msg_result_code_91);
                break;
            case -401:
                resultMesages = getResources().getString(R.string.msg_result_code_minus_401);
                break;
            case 13:
                resultMesages = getResources().getString(R.string.msg_result_code_13);
                break;
            case 14:
                resultMesages = getResources().getString(R.string.msg_result_code_14);
                break;
            case 15:
                resultMesages = getResources().getString(R.string.msg_result_code_15);
                break;
            case 20:
                resultMesages = getResources().getString(R.string.msg_result_code_20);
                break;
            case 22:
                resultMesages = getResources().getString(R.string.msg_result_code_22);
                break;
            case 30:
                resultMesages = getResources().getString(R.string.msg_result_code_30);
                break;
            case 33:
                resultMesages = getResources().getString(R.string.msg_result_code_33);
                break;
            case 34:
                resultMesages = getResources().getString(R.string.msg_result_code_34);
                break;
        }
        return resultMesages;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK with data, the scanned barcode is stored and the web checkout opens for
        // type "E" in scan mode "M". On RESULT_CANCELED the caller gets RESULT_CANCELED.
        if(requestCode == SCANNER_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String barcode = data.getStringExtra("SCANNER_RESULT");
                    data.getStringExtra("SCANNER_RESULT_FORMAT");
                    Log.d(TAG, "barcode: " + barcode);

                    if (paymentRequest.getPaymentType().equals("E")) {
                        if (paymentRequest.getScanMode().equals("M")) {
                            // The barcode has to be on paymentRequest before buildPostString runs,
                            // or BarcodeNo would carry the old value.
                            paymentRequest.setBarcodeNo(barcode);
                            PaymentWebView.create(IPayUnitedActivity.this)
                                    .createWebView(buildPostString(), paySdkType, paymentRequest.getPaymentType(),
                                            paymentRequest.getScanMode(), serverType, new JsBridge());
                        }
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finishWithResult();
            }
        }else if(requestCode == GOOGLE_PAY_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                // Stores the sheet's PaymentData JSON on paymentRequest as the Google Pay token,
                // then calls startPayment to continue to the web checkout.
                PaymentData paymentData = PaymentData.getFromIntent(data);
                try {
                    JSONObject jsonObject = new JSONObject(paymentData.toJson());
                    JSONObject paymentMethodData =  new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData");
                    String paymentToken =  paymentMethodData.getJSONObject("tokenizationData").getString("token");
                    new JSONObject().put("PaymentToken",paymentToken);
                    // The whole PaymentData JSON, not only the tokenization token, is what gets
                    // stored.
                    paymentRequest.setGooglePayToken(jsonObject.toString());
                    startPayment();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The payment sheet was closed unpaid: back to the caller, as from the scanner.
                setResult(Activity.RESULT_CANCELED, new Intent());
                finishWithResult();
            } else if (resultCode == AutoResolveHelper.RESULT_ERROR) {
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                Log.w("loadPaymentData failed", String.format("Error code: %d", status.getStatusCode()));
                Log.w("loadPaymentData failed", String.format("Errorgeessagfe: %s", status.getStatusMessage()));
                setResult(Activity.RESULT_CANCELED, new Intent());
                finishWithResult();
            }
        }
    }
}
