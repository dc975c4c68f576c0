/*
 * Login screen for the payment app. On start it checks Google Play services, updates the security
 * provider and goes straight to the dashboard when a stored firebase token and authentication are
 * both present. Sign-in posts the user name, password, merchant code, device token and device id
 * through Volley. A zero error code saves the account fields in the "ipay88refs" preferences,
 * starts the MiniPOS update service and opens the dashboard. The help menu offers a password reset
 * or a support call, which needs the CALL_PHONE permission (request code 5). The inner
 * LoginRequest shares progressDialog, deviceToken and deviceId with the activity.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.ConfigResponse;
import my.com.zalvabex.qrpayment_collect.model.MerchantConfig;
import my.com.zalvabex.qrpayment_collect.util.DeviceIdUtils;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;
import my.com.zalvabex.qrpayment_collect.minpos.MiniPOSDBUpdateService;
import my.com.zalvabex.qrpayment_collect.ui.ActivityDashboard;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityLoginScreen extends LocalizationActivity {

    public static final String TAG = ActivityLoginScreen.class.getSimpleName();

    private static final String[] PHONE_STATE_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};

    @BindView(R.id.userid_edt_id)
    EditText mUserAccEdt;
    @BindView(R.id.password_edt_id)
    EditText mUserPassEdt;
    @BindView(R.id.merchantcode_edt_id)
    EditText loginMerchantCodeEdt;


    private SharedPreferences prefs;
    private String deviceToken, deviceId;
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        prefs = getApplicationContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);

        // May be null at this point. startLogin fetches the token again just before each request.
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        ButterKnife.bind(this);


        // Sent with each login and stored in preferences when login succeeds.
        deviceId = DeviceIdUtils.getDeviceId(this);


        /////// Install a new provider if needed
        if (checkPlayServices()) {
            try {
                // Updates the security provider used for network connections. Failures are printed
                // and the flow still reaches redirectIfLoggedIn.
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }

            redirectIfLoggedIn();
        } else {
            showPlayServicesError();
        }

    }

    private void redirectIfLoggedIn() {

        String firebaseToken = prefs.getString("firebase", "");
        String authentication = prefs.getString("authentication", "");

        // Both values must be non-empty. For example, a stored authentication with an empty
        // firebase token keeps the user on this screen.
        if (firebaseToken.length() > 0 && authentication.length() > 0) {
            Intent intent = new Intent(getApplicationContext(), ActivityDashboard.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    public boolean checkPlayServices() {

        GoogleApiAvailability gAvail = GoogleApiAvailability.getInstance();
        int result = gAvail.isGooglePlayServicesAvailable(getApplicationContext());

        // Any result other than SUCCESS returns false, and onCreate then shows its own error
        // dialog. A user-resolvable error also shows the Google dialog with request code 2404.
        if (result != ConnectionResult.SUCCESS) {
            if (gAvail.isUserResolvableError(result)) {
               gAvail.getErrorDialog(this, result, 2404).show();
            }

            return false;
        }
        return true;
    }

    private void showPlayServicesError() {
        com.afollestad.materialdialogs.MaterialDialog.Builder errBuilder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        errBuilder.content("Google Play Service not available");
        errBuilder.positiveText("OK");
        errBuilder.onPositive((dialog, action) -> onErrorDialogDismissed(dialog, action));
        errBuilder.show();
    }

    private void onErrorDialogDismissed(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        // Dismissing the Play services error closes the login screen.
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved language, defaulting to "en".
        super.attachBaseContext(my.com.zalvabex.qrpayment_collect.util.AppUtils.setAppLocale(newBase,
                newBase.getApplicationContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE).getString("language", "en")));
    }

    @OnClick(R.id.signin_btn)
    void loginBtnClick() {

        String userName = mUserAccEdt.getText().toString();
        String password = mUserPassEdt.getText().toString();
        String merchantCode = loginMerchantCodeEdt.getText().toString();

        // Only the user name and password are required. The merchant code may be empty and is sent
        // as it is.
        if (userName.length() == 0 || password.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.need_fill_all_info), Toast.LENGTH_LONG).show();
        } else {
            my.com.zalvabex.qrpayment_collect.util.AppUtils.hideKeyboard(this);
            startLogin(this, userName, password, merchantCode);
        }
    }

    @OnClick(R.id.needhelp_btn)
    void needHelpTvClick() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.helps));
        builder.setItems(getResources().getStringArray(R.array.help_items), (dialog, which) -> onHelpItemSelected(dialog, which));
        builder.create().show();
    }

    private void onHelpItemSelected(DialogInterface dialog, int which) {
        // Item index 0 opens the password reset request, and index 1 places a support call.
        switch (which) {
            case 0:
                Intent intent = new Intent(this, ActivityResetPasswordRequest.class);
                startActivity(intent);
                break;
            case 1:

                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                    // When the system says a rationale should be shown, no request is made and
                    // tapping the item does nothing further.
                    if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE")) {
                        // Request code 5 is the one onRequestPermissionsResult handles to place
                        // the call once permission is granted.
                        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 5);
                    }

                    return;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:+60300000000"));
                startActivity(callIntent);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startLogin(ActivityLoginScreen activity, String username, String password, String merchantCode) {

        deviceToken = FirebaseInstanceId.getInstance().getToken();

        // Replacing null with "" ensures the DeviceTokenId parameter always has a string value.
        if (deviceToken == null)
            deviceToken = "";

        new LoginRequest(activity, username, password, merchantCode).execute();
    }

    private void onLoginSuccess(Context context, ConfigResponse response) {

        SharedPreferences preferences = context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        // When the response has no data, nothing is saved, but the user is still taken to the
        // dashboard.
        if (response.getData() != null) {
            MerchantConfig config = response.getData();

            String authentication = config.getAuthentication();
            preferences.edit().putString("authentication", authentication).apply();
            preferences.edit().putString("curr_accname", config.getUserName()).apply();
            preferences.edit().putString("FullName", config.getUserName()).apply();
            preferences.edit().putString("merchantcode", config.getMerchantCode()).apply();
            preferences.edit().putString("image_profile", config.getImagePath()).apply();
            preferences.edit().putString("accountinfo", config.getDescription()).apply();
            preferences.edit().putString("country_code", config.getCountryCode()).apply();
            preferences.edit().putString("country_code2", config.getCountryCode2()).apply();
            preferences.edit().putString("xfield1", config.getXfield1()).apply();
            // The stored currency is overwritten only by a non-empty value, so an empty one keeps
            // the previous currency.
            if (!TextUtils.isEmpty(config.getCurrency()))
                preferences.edit().putString("currency", config.getCurrency()).apply();
            // A null token stored here removes the key. redirectIfLoggedIn then reads "" and will
            // not skip the login screen.
            preferences.edit().putString("firebase", FirebaseInstanceId.getInstance().getToken()).apply();
            preferences.edit().putString("device_id", deviceId).apply();
        }

        startMiniPosService();

        Toast.makeText(context, R.string.login_successful, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getApplicationContext(), ActivityDashboard.class));
        // Result code 2 tells a caller that started this screen for a result that login succeeded.
        setResult(2);
        finish();

    }

    private void showErrorDialog(int ecode, String emessage) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        // -999 marks a failed request and prefixes the unknown-cause message. Responses that reach
        // the server use -1 and show the message unchanged.
        if (-999 == ecode) {
            builder.setMessage(getResources().getString(R.string.err_msg_unknow_cause) + " " + emessage);
        } else {
            builder.setMessage(emessage);
        }
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions receives the same results before the call-permission handling below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        switch (requestCode) {
            case 5:

                // The call is placed only when the first result was granted. A SecurityException
                // is printed instead of crashing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:+60300000000"));
                        startActivity(callIntent);

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }


    private void startMiniPosService() {
        // Relies on the application's onCreate having set the static app context.
        Intent intent = new Intent(IPay88QRPayApplication.getAppContext(), MiniPOSDBUpdateService.class);
        startService(intent);
    }


    /**
     * An inner, non-static class. It uses the activity's progressDialog, deviceToken, deviceId,
     * resources and showErrorDialog.
     */
    private class LoginRequest {

        ActivityLoginScreen activity = null;

        String url = "";
        RequestQueue requestQueue;
        String userName;
        String password;
        String merchantCode;
        StringRequest request;

        LoginRequest(ActivityLoginScreen activity, String username, String password, String merchantCode) {

            this.activity = activity;
            requestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
            url = "https://qrpay.example/MobilePayApi/QrPayment/DoLogin";
            this.userName = username;
            this.password = password;
            this.merchantCode = merchantCode;

        }

        /**
         * Shows the progress dialog, queues the request and returns at once. The outcome arrives
         * later through handleResponse or handleError.
         */
        protected Void execute() {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.signin_message));
            if (!activity.isFinishing())
                progressDialog.show();


            request = new StringRequest(Request.Method.POST, url,
                    response -> handleResponse(response)
                    , error -> handleError(error)) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("UserName", userName);
                    params.put("UserPass", password);
                    params.put("MerchantCode", merchantCode);
                    params.put("DeviceTokenId", deviceToken);
                    params.put("DeviceId", deviceId);
                    params.put("foundation", "2");

                    return params;
                }
            };

            // 20000 ms timeout with 0 retries, so each sign-in makes exactly one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);

            return null;
        }

        private void handleResponse(String response) {
            if (response != null) {
                ConfigResponse configResponse = null;

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Date fields in the response are parsed with this pattern.
                gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                final Gson gson = gsonBuilder.create();
                // Gson returns null for an empty body, which the else branch handles. A body that
                // is not JSON (a proxy's web page) is handled as a failed request.
                try {
                    configResponse = gson.fromJson(response, ConfigResponse.class);
                } catch (JsonSyntaxException e) {
                    handleError(new ParseError(e));
                    return;
                }

                if (configResponse != null) {
                    // The code must be a numeric string. "0" means success, and any other number,
                    // such as "1", shows the wrong user name or password message.
                    String errorCode = configResponse.getErrorCode();
                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                    if (Integer.parseInt(errorCode) == 0) {

                        // The response carries the authentication token, so it is not logged
                        Log.e(TAG, "Login response received");

                        onLoginSuccess(activity, configResponse);
                    } else {
                        showErrorDialog(-1, getResources().getString(R.string.wrong_usname_or_pass));
                    }

                } else {
                    // An empty body makes Gson return null, which is treated like wrong
                    // credentials.
                    if (!activity.isFinishing())
                        progressDialog.dismiss();
                    showErrorDialog(-1, getResources().getString(R.string.wrong_usname_or_pass));
                }

            }
        }

        private void handleError(VolleyError error) {

            try {
                int errorCode = error.networkResponse.statusCode;
                String errorMsg = error.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Whatever the failure, the dialog is dismissed and the same generic message is
                // shown with code -999.
                progressDialog.dismiss();
                showErrorDialog(-999, getResources().getString(R.string.when_login_account));
            }
        }
    }

}
