/*
 * Looks up one payment by its confirm id and, on success, posts an OrderItem built from the reply
 * to a Handler. The constructor prepares the dialog and the request data, onPreExecute shows the
 * dialog, and doInBackground only enqueues a Volley POST. parseResponse or handleError then finish
 * the work on the main thread. Server error codes are turned into error dialogs or the error
 * activity instead of messages, so the handler hears of a lookup only on success (with an item) or
 * on a network error (with null). The handler is a static field shared by every instance.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.error.ErrorDialogLauncher;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderItem;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayScanner;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfoTask extends AsyncTask<Void, Void, Void> {
    String confirmId ;
    RequestQueue requestQueue ;
    StringRequest request ;
    ProgressDialog progressDialog ;
    SharedPreferences prefs ;
    String URL ;
    private static final String TAG = PaymentInfoTask.class.getSimpleName();
    /**
     * Static, so each constructor call replaces it, and a result from an earlier task that is
     * still running goes to the most recently given handler.
     */
    static Handler handler ;
    Activity activity ;

    public PaymentInfoTask(Activity activity, String confirmId, Handler handler){
        // The app's one queue: a queue of its own would start threads that are never stopped.
        this.requestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        this.URL = "https://api.qrpay.example/MobilePayApi/QrPayment/GetPaymentInfo";
        this.confirmId  = confirmId;
        this.prefs = activity.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        this.progressDialog = new ProgressDialog(activity) ;
        this.activity  =activity;
        PaymentInfoTask.handler = handler;
    }

    /**
     * Wraps the item as a Serializable under "qrorder"; null marks a network failure.
     */
    private static void sendResult(OrderItem data){
        Message message = handler.obtainMessage() ;
        Bundle bundle = new Bundle();
        bundle.putSerializable("qrorder",data);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(activity.getResources().getString(R.string.getting_payment_trans_info));
        this.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The lambdas run on the main thread when Volley delivers the reply; this method returns
        // right after enqueueing.
        this.request = new StringRequest(Request.Method.POST, this.URL, response -> parseResponse(response), error -> handleError(error)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params  = new HashMap<>() ;
                try{
                    params.put("ConfirmID", confirmId);
                    params.put("UserName", prefs.getString("curr_accname", ""));
                    params.put("Authentication", prefs .getString("authentication", ""));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds no headers of its own, so the request goes out with Volley's defaults.
                return super.getHeaders();
            }
        };
        this.requestQueue.add(this.request);
        return null;
    }


    private void parseResponse(String response){
        if(response != null && response.length() > 0 ) {
            try {
                JSONObject jObj = new JSONObject(response);
                // ErrorCode is compared as text, so "0" succeeds but "00" does not. A missing
                // ErrorCode throws JSONException and ends in the generic -999 error.
                if( jObj.getString("ErrorCode").equals(String.valueOf(0)) ) {
                    if(jObj.has("Data")){
                        // Data is read as text and parsed again, which accepts either a JSON
                        // string or a nested object, since getString returns an object's text
                        // form.
                        String jStr = jObj.getString("Data");
                        JSONObject dataObj = new JSONObject(jStr);
                        OrderItem item = new OrderItem();
                        if(dataObj.has("Amount")) {
                            // Parsing and then formatting through "#0.00" fixes the scale at two
                            // places, e.g. "7" becomes 7.00 and "12.5" becomes 12.50. The server's
                            // decimal point is a dot whatever the device's language.
                            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US)) ;
                            try {
                               Number nm =  df.parse(dataObj.getString("Amount")) ;
                               item.setAmount(new BigDecimal(df.format(nm)));
                            }catch(ParseException prex){
                                prex.printStackTrace();
                            }
                        }
                        // Each field is copied only if present, so absent ones keep OrderItem's
                        // defaults.
                        if(dataObj.has("CreateDate")) item.setCreateDate(dataObj.getString("CreateDate"));
                        if(dataObj.has("ConfirmID")) item.setOrderId(dataObj.getString("ConfirmID"));
                        if(dataObj.has("Currency")) item.setCurrency(dataObj.getString("Currency"));
                        if(dataObj.has("Status")) item.setStatus(dataObj.getInt("Status"));
                        PaymentInfoTask.sendResult(item);
                    }
                }else if(jObj.getString("ErrorCode").equals(String.valueOf(-101))){
                    ErrorDialogLauncher.startErrorActivity(activity.getApplicationContext(),2);
                }else if(jObj.getString("ErrorCode").equals(String.valueOf(-9))){
                    showError(-9);
                }
                else{
                    showError(-999);
                }
            }catch (JSONException jsoe){
                jsoe.printStackTrace();
                showError(-999);
            }
        }
        // Runs on every path, including an empty body, which produces neither a message nor a
        // dialog.
        progressDialog.dismiss();
    }

    /**
     * The scanner stops after each read code, so it scans again once the error is closed.
     */
    private void showError(int code){
        // The cast needs the task's activity to be an ActivityQRPayScanner.
        DialogUtils.showError(activity,1,code,null).setOnDismissListener(dialog -> ((ActivityQRPayScanner) activity).showScanner());
    }

    private void handleError(VolleyError error){
        // A network failure sends null, unlike server error codes, which send nothing.
        progressDialog.dismiss();
        PaymentInfoTask.sendResult(null);
    }


}
