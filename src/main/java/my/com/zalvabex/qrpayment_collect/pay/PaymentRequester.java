/*
 * Runs a payment on the fragment path in a chain of network steps. resume creates the order
 * through the API client when the app's current tab is 1. onOrderCreated copies the returned order
 * into the PaymentRequest and hands it to the host, then fetchMerchantKey posts to GetMerchantKey.
 * onMerchantKeyReceived parses the reply as JSON and picks a launcher by channelId; each launcher
 * builds a PaymentConfig for the SDK's PaymentIntentBuilder and starts its screen for a result.
 * Request credentials come from the "ipay88refs" shared preferences, and checkTransactionStatus
 * can restart the chain from the key fetch.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.model.ApiResponse;
import my.com.zalvabex.qrpayment_collect.services.ApiServiceFactory;
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one payment: it creates the order, fetches the merchant key, then opens the payment
 * screen chosen by channelId. The constructor used decides which fields exist: the Activity one
 * sets only mActivity, and the fragment one sets host, mContext and mActivity (the host's
 * activity).
 */
public class PaymentRequester {


    public static final String TAG = PaymentRequester.class.getSimpleName();
    private int channelId;
    /**
     * Sent to the SDK as its environment. Both constructors set it to 2 for merchant code M03215
     * and to 1 for any other code.
     */
    private int paymentMode = 1;
    private Activity mActivity;
    private Context mContext;
    /**
     * Passed only to the SDK intent builders. The launches themselves use hostRequestCode, 1001 or
     * 1003.
     */
    private int requestCode = 102;
    private int hostRequestCode;
    private int permissionRequestCode;
    private CardDetails card;
    /**
     * Set only by the fragment constructor; createOrder reads the order's merchant code, order id,
     * currency, amount and product name from it.
     */
    private PaymentOrder request;
    /**
     * On the Activity path the caller supplies it; on the fragment path it starts empty and
     * onOrderCreated fills it. Every launcher and both POST bodies read from it.
     */
    private PaymentRequest payment;
    /**
     * Null on the Activity path. In that case resume does nothing, and startPayment and
     * startCardPayment build their intent but start no screen.
     */
    private PaymentSelectionFragment host;
    private SharedPreferences prefs;
    private String orderNo;
    /**
     * This and description are sent by every launcher as the config's payment type and scan mode
     * respectively.
     */
    private String referenceCode = "";
    private String description = "";

    /**
     * Sent as the PIN by startWalletPayment and startAppPayment. It stays null unless
     * setMerchantName is called first.
     */
    private String merchantName;

    public PaymentRequester(Activity activity, PaymentRequest request, CardDetails cardDetails, int hostRequestCode, int permissionRequestCode, int channelId, String referenceCode, String description) {
        this.payment = request;
        this.mActivity = activity;
        this.card = cardDetails;
        this.hostRequestCode = hostRequestCode;
        this.permissionRequestCode = permissionRequestCode;
        // Mode 0 is Context.MODE_PRIVATE. The fragment constructor opens the same preferences
        // file.
        this.prefs = activity.getSharedPreferences("ipay88refs", 0);
        this.channelId = channelId;
        // The supplied request must already carry a merchant code, or equalsIgnoreCase throws
        // NullPointerException.
        if (this.payment.getMerchantCode().equalsIgnoreCase("M03215")) {
            this.paymentMode = 2;
        } else {
            this.paymentMode = 1;
        }

        this.referenceCode = referenceCode;
        this.description = description;
    }

    public PaymentRequester(PaymentSelectionFragment paymentSelectionFragment, PaymentOrder paymentOrder, CardDetails cardDetails, int hostRequestCode, int permissionRequestCode, int channelId, String orderNo, String referenceCode, String description) {
        this.request = paymentOrder;
        this.host = paymentSelectionFragment;
        this.mContext = paymentSelectionFragment.getContext();
        this.mActivity = paymentSelectionFragment.getActivity();
        this.card = cardDetails;
        this.hostRequestCode = hostRequestCode;
        this.permissionRequestCode = permissionRequestCode;
        if (this.mContext != null) {
            this.prefs = this.mContext.getSharedPreferences("ipay88refs", 0);
        }

        this.channelId = channelId;
        // No order response exists yet on this path, so the mode is taken from the stored
        // merchantcode preference instead.
        if (this.prefs.getString("merchantcode", "").equalsIgnoreCase("M03215")) {
            this.paymentMode = 2;
        } else {
            this.paymentMode = 1;
        }

        // Starts empty; onOrderCreated fills it before any launcher or status check reads it.
        this.payment = new PaymentRequest();
        this.orderNo = orderNo;

        this.referenceCode = referenceCode;
        this.description = description;
    }

    /**
     * Shows a progress dialog that onOrderCreated or onOrderError dismisses. The amount is sent as
     * its String.valueOf text.
     */
    private void createOrder() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Create Order...");
        progressDialog.show();

        String currency = prefs.getString("currency", "");
        String amount = String.valueOf(this.request.amount);
        String accountName = prefs.getString("curr_accname", "");
        String authentication = prefs.getString("authentication", "");

        // The call is subscribed on an io thread and observed on the Android main thread. This
        // lets both callbacks dismiss the dialog and show toasts.
        new ApiServiceFactory().createClient()
                .createOrder(
                        this.request.merchantCode,
                        this.request.orderId,
                        this.request.currency,
                        amount,
                        currency,
                        accountName,
                        authentication,
                        "Customer",
                        this.request.productName,
                        orderNo,
                        "",
                        channelId
                )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> onOrderCreated(progressDialog, response),
                        error -> onOrderError(progressDialog, error)
                );

    }


    private void onOrderCreated(final ProgressDialog progressDialog, final ApiResponse apiResponse) throws Exception {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // errorCode is compared as text with "0". Any other code, or a null data, ends the flow
        // here with only a log line: the host is not told and no merchant key is fetched.
        if (!apiResponse.errorCode.equalsIgnoreCase(String.valueOf(0)) || apiResponse.data == null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.d("errorMessage", apiResponse.errorMessage);
            return;
        }

        my.com.zalvabex.qrpayment_collect.model.PaymentRequest paymentRequest = apiResponse.data;
        // DecimalFormat.parse accepts any text that begins with a number, so it only screens out
        // text it cannot start parsing. On ParseException the amount is left unchanged. Otherwise
        // the full text becomes a BigDecimal with scale 2 and rounding mode 4 (ROUND_HALF_UP), so
        // "10.005" becomes 10.01. Text such as "12abc" passes the parse, yet new BigDecimal throws
        // NumberFormatException, which this catch does not handle.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        try {
            decimalFormat.parse(paymentRequest.amount);
            payment.setAmount(new BigDecimal(paymentRequest.amount).setScale(2, 4));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        payment.setConfirmId(paymentRequest.confirmId);
        payment.setCreateDate(paymentRequest.createDate);
        payment.setMerchantCode(paymentRequest.merchantCode);
        // The order's paymentId is kept in responseCode, and its paymentType and status are copied
        // straight into public fields.
        payment.responseCode = paymentRequest.paymentId;
        payment.paymentType = paymentRequest.paymentType;
        payment.setRefNo(paymentRequest.refNo);
        payment.setCurrency(paymentRequest.currency);
        payment.setProdDesc(paymentRequest.prodDesc);
        payment.setCustomerName(paymentRequest.customerName);
        payment.setCustomerEmail(paymentRequest.customerEmail);
        payment.setCustomerEmail(paymentRequest.customerEmail);
        payment.setCustomerContact(paymentRequest.customerContact);
        payment.setRemark(paymentRequest.remark);
        payment.setLanguage(paymentRequest.lang);
        payment.setSignature(paymentRequest.signature);
        payment.setResponseUrl(paymentRequest.responseUrl);
        payment.setBackendUrl(paymentRequest.backendUrl);
        payment.status = paymentRequest.status;

        // The host's listener receives the filled request before the merchant key is fetched, and
        // host.paymentRequest keeps it. host is always set here, because createOrder is reached
        // only through resume, which requires it.
        host.listener.onPaymentResult(payment);
        host.paymentRequest = payment;
        fetchMerchantKey();
    }

    private void onOrderError(final ProgressDialog progressDialog, Throwable error) throws Exception {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(mContext, error.getMessage(),Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the server for the payment's status. Any non-null reply, whatever its content, triggers
     * a new merchant-key fetch and so opens the payment screen again. Errors only show a toast.
     */
    public void checkTransactionStatus() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qrpay.example/MobilePayApi/QrPayment/GetTransactionStatus",
                response -> onTransactionStatus(response),
                error -> onTransactionStatusError(error)) {
            @Override
            protected Map<String, String> getParams() {
                // Field m joins authentication, account name and confirm id with "|". With "A",
                // "T1" and "99" it is "A|T1|99". An empty string is sent for any missing
                // preference.
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("m", prefs.getString("authentication", "") + '|' + prefs.getString("curr_accname", "") + '|' + payment.getConfirmId());
                return hashMap;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);

    }

    private void onTransactionStatus(String response) {
        if (response != null) {
            fetchMerchantKey();
        }
    }

    private void onTransactionStatusError(VolleyError error) {
        Toast.makeText(this.mContext, error.getMessage(),Toast.LENGTH_SHORT).show();
    }

    /**
     * Its reply decides which payment screen opens. It runs after a successful order or a status
     * reply, and can also be called directly once payment holds a merchant code.
     */
    public void fetchMerchantKey() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://qrpay.example/MobilePayApi/QrPayment/GetMerchantKey",
                response -> onMerchantKeyReceived(response),
                error -> ignoreError(error)) {

            @Override
            protected Map<String, String> getParams() {

                // Field m is authentication, account name and merchant code joined with "|", for
                // example "A|T1|M1".
                Map<String, String> hashMap = new HashMap<>();
                StringBuilder sb = new StringBuilder();
                sb.append(prefs.getString("authentication", ""));
                sb.append("|");
                sb.append(prefs.getString("curr_accname", ""));
                sb.append("|");
                sb.append(payment.getMerchantCode());
                hashMap.put("m", sb.toString());
                return hashMap;
            }
        };
        VolleySingleton.getInstance(mContext).getRequestQueue().add(stringRequest);
    }

    /**
     * Failures of the merchant-key request end here without any message, so no payment screen
     * opens and the user is not told.
     */
    private static void ignoreError(VolleyError error) {

    }

    private void onMerchantKeyReceived(String response) {
        // A null or empty reply is ignored. Any other reply must be a JSON object whose "Data" key
        // each launcher reads as the merchant key. A reply that is not JSON is only printed by the
        // outer catch.
        if(response!=null && response.length()>0){

            JSONObject json;
            try {
                json= new JSONObject(response);
                // Routing by channelId: 4 goes to startAppPayment; 336, 337, 234 and 233 go to
                // startPayment; 1 and 2 go to startCardPayment; 10 and 11 go to
                // startWalletPayment. Every other id also falls through to startPayment.
                if(4 == this.channelId){
                    startAppPayment(json);
                }else {
                    if (336 == this.channelId || 337 == this.channelId || 234 == this.channelId || 233 == this.channelId) {
                        startPayment(json);
                    }else {
                        if (1 == this.channelId || 2 == this.channelId) {
                            try {
                                // startCardPayment lets a missing "Data" key escape as
                                // JSONException; it is caught and printed here, and no screen
                                // opens.
                                startCardPayment(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            if ( 10 == this.channelId || 11 == this.channelId) {
                                startWalletPayment(json);
                            } else {
                                startPayment(json);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Launched from mActivity with request code 1003 (the host's activity on the fragment path). A
     * missing "Data" key is only logged, and setMerchantKey is skipped. The setMerchantName value
     * and the account name preference go to separate config fields.
     */
    private void startWalletPayment(JSONObject json) {

        my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig paymentConfig = new my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig();
        paymentConfig.setPaymentType(this.referenceCode);
        paymentConfig.setScanMode(this.description);
        paymentConfig.setMerchantCode(this.payment.getMerchantCode());
        try {
            paymentConfig.setMerchantKey(json.getString("Data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SDK transaction id is the request's extra info, and the total is converted to
        // double.
        paymentConfig.setTransId(this.payment.getExtraInfo());
        paymentConfig.setTotal(this.payment.getAmount().doubleValue());
        paymentConfig.setCurrency(this.payment.getCurrency());
        paymentConfig.setCountry(this.prefs.getString("country_code2", ""));
        String accountName = this.prefs.getString("curr_accname", "");
        paymentConfig.setPin(merchantName);
        // Unlike startAppPayment, this config carries the channel id as its payment id and
        // paymentMode as its environment.
        paymentConfig.setPaymentId(this.channelId);
        paymentConfig.setUserName(accountName);
        paymentConfig.setVoidEnv("directpay");
        paymentConfig.setEnv(this.paymentMode);

        // createIntent takes no listener or handler here; the builder gets requestCode, the
        // channel id and two fixed 1 values.
        Intent createIntent = my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder.getInstance().createIntent(paymentConfig, this.mActivity, this.requestCode, this.channelId, 1, 1);
        mActivity.startActivityForResult(createIntent, 1003);

    }

    /**
     * All config work sits in one try, so a missing "Data" key skips the launch entirely. The
     * wallet and app launchers launch anyway without a key.
     */
    private void startPayment(JSONObject json) {

        try {
            my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig paymentConfig = new my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig();
            paymentConfig.setPaymentType(this.referenceCode);
            paymentConfig.setScanMode(this.description);
            paymentConfig.setMerchantCode(this.payment.getMerchantCode());
            paymentConfig.setMerchantKey(json.getString("Data"));
            paymentConfig.setPaymentId(this.channelId);
            paymentConfig.setCurrency(this.payment.getCurrency());
            paymentConfig.setRefNo(this.payment.getRefNo());
            paymentConfig.setTotal(this.payment.getAmount().doubleValue());
            paymentConfig.setBillDesc(this.payment.getProdDesc());
            paymentConfig.setUserName(this.payment.getCustomerName());
            // An empty customer email, or the literal text "null", is replaced by a fixed
            // placeholder address. The contact number below gets the same treatment with a fixed
            // placeholder number.
            if (TextUtils.isEmpty(this.payment.getCustomerEmail()) || "null".equals(this.payment.getCustomerEmail())) {
                paymentConfig.setUserEmail("customer@example.com");
            } else {
                paymentConfig.setUserEmail(this.payment.getCustomerEmail());
            }
            if (TextUtils.isEmpty(this.payment.getCustomerContact()) || "null".equals(this.payment.getCustomerContact())) {
                paymentConfig.setUserContactNo("0123456789");
            } else {
                paymentConfig.setUserContactNo(this.payment.getCustomerContact());
            }
            paymentConfig.setRemark(this.payment.getRemark());
            paymentConfig.setCharset(this.payment.getLanguage());
            paymentConfig.setCountry(this.prefs.getString("country_code2", ""));
            paymentConfig.setBackendUrl(this.payment.getBackendUrl());
            paymentConfig.setResponseUrl(this.payment.getResponseUrl());
            // Here ExtraField1 comes from the xfield1 preference, while startCardPayment takes it
            // from the request.
            paymentConfig.setExtraField1(this.prefs.getString("xfield1", ""));
            paymentConfig.setExtraField2(this.payment.getExtraField2());
            // The terminal id sent is the account name preference.
            paymentConfig.setTerminalId(this.prefs.getString("curr_accname", ""));
            // The result goes to the shared EWalletPaymentCallback instance. The screen opens only
            // when host is set, and it uses hostRequestCode.
            Intent createIntentWithListener = my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder.getInstance().createIntentWithListener(paymentConfig, this.mContext, EWalletPaymentCallback.getInstance(), this.requestCode, this.channelId, this.paymentMode, 1);
            // Google Pay (522) and cash (6) end in the SDK's card flow, which answers a handler:
            // ResultJsonSender fills PaymentResultStore for the card screen, PaymentResultCallback
            // the cash screen's fields.
            if (522 == this.channelId || 6 == this.channelId) {
                createIntentWithListener = my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder.getInstance().createIntentWithHandler(paymentConfig, this.mContext, 522 == this.channelId ? new ResultJsonSender() : new PaymentResultCallback(), this.requestCode, this.channelId, this.paymentMode, 1);
            }
            if (this.host != null) {
                this.host.startActivityForResult(createIntentWithListener, this.hostRequestCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other launchers, this one passes the application context to the builder, sets no
     * payment id or environment on the config, and launches from mActivity with request code 1001.
     * That lets it run on the Activity path, where host is null. A missing "Data" key only leaves
     * the merchant key unset.
     */
    private void startAppPayment(JSONObject json) {

        my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig paymentConfig = new my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig();
        paymentConfig.setPaymentType(this.referenceCode);
        paymentConfig.setScanMode(this.description);
        paymentConfig.setMerchantCode(this.payment.getMerchantCode());
        try {
            paymentConfig.setMerchantKey(json.getString("Data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paymentConfig.setTransId(this.payment.getExtraInfo());
        paymentConfig.setTotal(this.payment.getAmount().doubleValue());
        paymentConfig.setCurrency(this.payment.getCurrency());
        paymentConfig.setCountry(this.prefs.getString("country_code2", ""));
        String accountName = this.prefs.getString("curr_accname", "");
        paymentConfig.setPin(this.merchantName);
        paymentConfig.setUserName(accountName);
        paymentConfig.setVoidEnv("directpay");
        Intent createIntent = my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder.getInstance().createIntentWithHandler(paymentConfig, this.mActivity.getApplicationContext(), new PaymentResultCallback(), this.requestCode, this.channelId, this.paymentMode, 1);
        this.mActivity.startActivityForResult(createIntent, 1001);

    }

    /**
     * Card holder, number, CVV, month and year come from the CardDetails given to the constructor,
     * which must be non-null here. A card whose expiry was never set sends month and year as 0.
     */
    private void startCardPayment(JSONObject json) throws JSONException {

        my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig paymentConfig = new my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig();
        paymentConfig.setPaymentType(this.referenceCode);
        paymentConfig.setScanMode(this.description);
        paymentConfig.setMerchantCode(this.payment.getMerchantCode());
        paymentConfig.setMerchantKey(json.getString("Data"));
        paymentConfig.setPaymentId(this.channelId);
        paymentConfig.setCurrency(this.payment.getCurrency());
        paymentConfig.setRefNo(this.payment.getRefNo());
        paymentConfig.setTotal(this.payment.getAmount().doubleValue());
        paymentConfig.setBillDesc(this.payment.getProdDesc());
        paymentConfig.setUserName(this.payment.getCustomerName());
        paymentConfig.setRemark(this.payment.getRemark());
        paymentConfig.setCcHolderName(this.card.getCardName());
        paymentConfig.setCcMonth(this.card.getMonth());
        paymentConfig.setCcNo(this.card.getCardNumber());
        paymentConfig.setCcCvv(this.card.getCvv());
        paymentConfig.setCcYear(this.card.getYear());
        // Same placeholder substitution as in startPayment, for an empty or literal "null" email
        // and contact number.
        if (TextUtils.isEmpty(this.payment.getCustomerEmail()) || "null".equals(this.payment.getCustomerEmail())) {
            paymentConfig.setUserEmail("customer@example.com");
        } else {
            paymentConfig.setUserEmail(this.payment.getCustomerEmail());
        }
        if (TextUtils.isEmpty(this.payment.getCustomerContact()) || "null".equals(this.payment.getCustomerContact())) {
            paymentConfig.setUserContactNo("0123456789");
        } else {
            paymentConfig.setUserContactNo(this.payment.getCustomerContact());
        }
        paymentConfig.setCharset(this.payment.getLanguage());
        paymentConfig.setCountry(this.prefs.getString("country_code2", ""));
        paymentConfig.setBackendUrl(this.payment.getBackendUrl());
        paymentConfig.setResponseUrl(this.payment.getResponseUrl());
        paymentConfig.setExtraField1(this.payment.getExtraField1());
        paymentConfig.setExtraField2(this.payment.getExtraField2());
        this.requestCode = 102;
        // Results go to a new ResultJsonSender, the same handler startPayment uses for channel
        // 522, and the screen opens only when host is set.
        Intent createIntentWithHandler = my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder.getInstance().createIntentWithHandler(paymentConfig, this.mContext, new ResultJsonSender(), this.requestCode, this.channelId, this.paymentMode, 1);
        if (this.host != null) {
            this.host.startActivityForResult(createIntentWithHandler, this.hostRequestCode);
        }

    }

    /**
     * Entry point for the fragment path; it does nothing for an instance built from an Activity.
     * Each call can create a fresh order, so calling it twice on tab 1 starts two orders.
     */
    public void resume() {
        if (this.host != null) {
            createOrderIfAllowed();
        }
    }

    private void createOrderIfAllowed() {
        // Orders are created only while the application's current tab is 1. host must still be
        // attached, since its activity is read here.
        if (((IPay88QRPayApplication) this.host.getActivity().getApplication()).getCurrentTab() == 1) {
            createOrder();
        }
    }

    /**
     * For the wallet and app launchers to send the name as the PIN, this must be called before the
     * merchant-key reply arrives.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
