/*
 * Sends the current cart to the MiniPos create-order endpoint and reports the outcome to the
 * caller's Handler. onPreExecute shows a blocking progress dialog, doInBackground only enqueues a
 * Volley POST on the shared queue, and the response or error listener later dismisses the dialog.
 * A successful reply is copied into a PaymentRequest by parseTransaction, and sendResult posts it
 * in a Message whose Bundle carries "postrans" and "posstate" (0 created, -1 failed). The handler
 * and the parsed transaction are static, so every instance shares them.
 */
package my.com.zalvabex.qrpayment_collect.minpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Void, Void> {
    
    public static String TAG = CreateOrderTask.class.getSimpleName();
    
    private Activity activity;
    private Cart orderCart;
    /**
     * Static and overwritten by each constructor call, so results from any instance go to the
     * handler given most recently.
     */
    private static Handler handler;
    private SharedPreferences prefs;
    /**
     * Static and shared across instances; parseTransaction replaces it with a new object only on
     * the success path.
     */
    private static PaymentRequest transaction;
    private ProgressDialog progressDialog;
    
    
    public CreateOrderTask(Activity activity, Handler handler, Cart orderCart){
        
        this.activity = activity;
        this.orderCart = orderCart;
        CreateOrderTask.handler = handler;
        // Preference file holding the account name and authentication token that getParams sends
        // with the order.
        prefs = this.activity.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
    }
    
    
    /**
     * Copies each key present in Data into a new PaymentRequest, leaving absent keys unset, then
     * reports state 0. A false flag or null object reports -1 instead. A JSONException raised
     * while copying stops parsing, and no message is sent.
     */
    private static void parseTransaction(boolean isSuccess, JSONObject jObj) {
        
        if(isSuccess){
            
            if(jObj != null){
                
                try{
                    
                    transaction = new PaymentRequest();
                    
                    if(jObj.has("ConfirmID")){
                        transaction.setConfirmId(jObj.getString("ConfirmID"));
                    }
                    
                    if(jObj.has("CustomerName")){
                        transaction.setCustomerName(jObj.getString("CustomerName"));
                    }
                    
                    if(jObj.has("CustomerEmail")){
                        transaction.setCustomerEmail(jObj.getString("CustomerEmail"));
                    }
                    if(jObj.has("CreateDate")){
                        transaction.setCreateDate(jObj.getString("CreateDate"));
                    }

                    // Amount is normalised to two decimals. For example, "12.5" parses to 12.5, is
                    // formatted as "12.50", and becomes a BigDecimal with scale 2. If parsing
                    // fails, only the amount stays unset and the order is still reported.
                    if(jObj.has("Amount")){
                        DecimalFormat df = new DecimalFormat("#0.00");

                        Number number = null;
                        try {
                            number = df.parse(jObj.getString("Amount"));
                            transaction.setAmount(new BigDecimal(df.format(number)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                    if(jObj.has("Currency")){
                        transaction.setCurrency(jObj.getString("Currency"));
                    }

                    if(jObj.has("MerchantCode")){
                        transaction.setMerchantCode(jObj.getString("MerchantCode"));
                    }

                    if(jObj.has("RefNo")){
                        transaction.setRefNo(jObj.getString("RefNo"));
                    }

                    // getString gives the text "null" for a JSON null, so that text counts as
                    // absent. Either way the description falls back to RefNo when RefNo exists.
                    if(jObj.has("ProdDesc") && !jObj.getString("ProdDesc").equalsIgnoreCase("null")){
                        transaction.setProdDesc(jObj.getString("ProdDesc"));
                    }else{
                        if(jObj.has("RefNo")){
                            transaction.setProdDesc(jObj.getString("RefNo"));
                        }
                    }

                    if(jObj.has("CustomerContact")){
                        transaction.setCustomerContact(jObj.getString("CustomerContact"));
                    }

                    if(jObj.has("Remark")){
                        transaction.setRemark(jObj.getString("Remark"));
                    }

                    if(jObj.has("Lang")){
                        transaction.setLanguage(jObj.getString("Lang"));
                    }

                    if(jObj.has("Signature")){
                        transaction.setSignature(jObj.getString("Signature"));
                    }

                    if(jObj.has("BackendURL")){
                        transaction.setBackendUrl(jObj.getString("BackendURL"));
                    }

                    if(jObj.has("ResponseURL")){
                        transaction.setResponseUrl(jObj.getString("ResponseURL"));
                    }

                    if(jObj.has("CustomerMobile")){
                        transaction.setCustomerMobile(jObj.getString("CustomerMobile"));
                    }

                    if(jObj.has("CustomerPostCode")){
                        transaction.setCustomerPostCode(jObj.getString("CustomerPostCode"));
                    }
                    
                    // 0 = order created, -1 = failed
                    sendResult(0, transaction);
                    
                }catch(JSONException e){
                    e.printStackTrace();
                }
                
            }else{
                sendResult(-1, transaction);
            }
        }else{
            sendResult(-1, transaction);
        }
    }
    
    /**
     * Needs the static handler to be set, which the constructor does. obtainMessage takes a
     * message from the handler's pool, and the receiver reads the Bundle by the two keys written
     * here.
     */
    private static void sendResult(int state, PaymentRequest transaction){
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putParcelable("postrans", transaction);
        b.putInt("posstate", state);
        msg.setData(b);

        handler.sendMessage(msg);
    }
    
    
    /**
     * Runs on the UI thread before the request is queued. The dialog cannot be cancelled by the
     * user, so only handleResponse or handleError closes it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Initializing transaction...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Only enqueues the request and returns at once. The task therefore ends before the server
     * answers, and the result arrives through the Volley listeners.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        
        sendRequest();

        return null;
    }
    
    
    protected Void sendRequest(){
        
        // The app's shared queue, so no order leaves a queue of its own with threads behind.
        final RequestQueue queue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String SUBMIT_URL = "https://qrsvr.payments.example/MobilePayApi/MiniPos/MiniPos_CreateOrder";

        final StringRequest createOrderRequest = new StringRequest(StringRequest.Method.POST, SUBMIT_URL,
                (String response) -> handleResponse(response),
                error -> handleError(error)){
            // Form fields of the POST. The customer fields are always sent empty, and missing
            // credentials are sent as empty strings.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                // The order lines are serialised by the cart itself.
                params.put("lstOrder", orderCart.toListString());
                params.put("description", "");
                params.put("Currency", orderCart.getCurrencyCode());
                params.put("customerName", "");
                params.put("customerEmail", "");
                params.put("customerAddress","");
                params.put("mobilePhone","");
                params.put("postCode","");
                params.put("UserName", prefs.getString("curr_accname", ""));
                params.put("Authentication", prefs.getString("authentication", ""));
                return params;
            }
        };
        
        // 20-second timeout with zero retries, so a timed-out create-order POST is not sent again
        // by Volley.
        createOrderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        queue.add(createOrderRequest);
        
        return null;
    }
    
    /**
     * Sends -1 for an empty body, unparsable JSON, a non-zero ErrorCode, or missing or
     * non-positive ConfirmID. A reply without ErrorCode sends no message at all.
     */
    private void handleResponse(String response){
        
        if(response != null && response.length() > 0){

            try {

                JSONObject orderResponse = new JSONObject(response);


                if(orderResponse.has("ErrorCode")){
                    
                    // ErrorCode 0 means success. Data must then carry a ConfirmID greater than 0
                    // before the order is parsed; without one the order is reported as failed.
                    if(Integer.parseInt(orderResponse.getString("ErrorCode")) == 0){

                        if(orderResponse.has("Data")){

                            JSONObject jObj = orderResponse.getJSONObject("Data");
                            if((jObj.has("ConfirmID")) && (jObj.getLong("ConfirmID")>0)){

                                parseTransaction(true, jObj);

                            }else{

                                parseTransaction(false, null);
                            }
                        }else{
                            
                            parseTransaction(false, null);
                        }
                    }else{
                        
                        parseTransaction(false, null);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                parseTransaction(false, null);
            }

        }else{
            parseTransaction(false, null);
        }
        
        // Reached on every branch above, including the JSON catch, so the dialog always closes
        // once a response arrives.
        progressDialog.dismiss();
    }
    
    /**
     * Closes the dialog first, then reports any non-null Volley error (timeout, HTTP or network
     * failure) as state -1.
     */
    private void handleError(VolleyError error){
        
        progressDialog.dismiss();
        
        if(error != null){
            parseTransaction(false, null);
        }
    }
}
