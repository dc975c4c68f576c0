/*
 * Sends every order id in the shared cart to the create-order endpoint as one POST and hands the
 * outcome to the caller's Handler. onPreExecute shows a blocking progress dialog on the UI thread.
 * doInBackground only builds the Volley request and enqueues it, and the response or error
 * callback, which Volley delivers on the main thread, closes the dialog and posts a Message. The
 * Message's Bundle carries a PaymentRequest under "ptrans", or null when the server refuses the
 * order, the body is not valid JSON or the network fails. The cart is read from CartHolder when
 * the task is constructed, not when it runs.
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
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderCart;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderItem;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = CreateOrderTask.class.getSimpleName();
    OrderCart cart;
    Activity activity;
    String url ;
    RequestQueue requestQueue;
    StringRequest request;
    ProgressDialog progressDialog ;
    SharedPreferences prefs ;
    Handler handler;
    public CreateOrderTask (Activity activity,Handler handler){
        this.activity = activity;
        // The app's one queue: a queue of its own would start threads that are never stopped.
        requestQueue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        url  = "https://api.qrpay.example/MobilePayApi/QrPayment/QrCodeCreateOrder";
        // The account name and authentication token come from this preferences file when Volley
        // builds the body; a missing key is sent as an empty string.
        prefs = this.activity.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        cart = CartHolder.getCart();

        this.handler  = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled, so the user stays on the screen until one of the Volley
        // callbacks dismisses it.
        progressDialog  = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Order processing ...");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<OrderItem> items = this.cart.getItems();

        // Order ids joined with '|' separators
        StringBuilder sb = new StringBuilder();
        // Each id is followed by a separator, so ids "101" and "102" give "101|102|", and an empty
        // cart gives an empty string.
        for(OrderItem item : items){
            sb.append(item.getOrderId());
            sb.append("|");
        }

        // Only the request object is built here. The network call happens later on Volley's
        // threads, so this method returns at once and the task finishing says nothing about the
        // order's outcome.
        request = new StringRequest(Request.Method.POST, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }
            public void parseResponse(String resp){
                Log.e(TAG,"Create Over Counter Order response: "+resp) ;
                if(resp!=null && resp.length() > 0){
                    try{
                        JSONObject jsonObj = new JSONObject(resp);
                        // Success needs ErrorCode to be present, non-null and numerically 0, so
                        // both "0" and "00" pass, plus a Data member; any other valid JSON
                        // delivers null.
                        if (jsonObj.has("ErrorCode") && !jsonObj.isNull("ErrorCode") &&
                                Integer.parseInt(jsonObj.getString("ErrorCode")) == 0 &&
                                jsonObj.has("Data") ){
                            PaymentRequest trans = PaymentRequest.fromJson(jsonObj.getJSONObject("Data"));
                            deliverResult(trans);
                        }else{
                            deliverResult(null);
                        }
                    }catch(JSONException jsone){
                        jsone.printStackTrace();
                        deliverResult(null);
                    }
                }
                // An empty body sends no message, but the dialog is closed on every response path.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            // A network failure closes the dialog and delivers null, as a refused order does.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"Create Over Counter Order had error ") ;
                progressDialog.dismiss();
                deliverResult(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                try{
                    params.put("listId",sb.toString());
                    params.put("UserName", prefs.getString("curr_accname", ""));
                    params.put("Authentication", prefs.getString("authentication", ""));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return params;
            }
        };
        requestQueue.add(request);
        return null;
    }


    /**
     * Posts on the caller's handler, so the result is read on that handler's thread; a null value
     * in the Bundle marks a failure.
     */
    private void deliverResult(PaymentRequest data){
        Message message = handler.obtainMessage()  ;
        Bundle bundle = new Bundle();
        bundle.putParcelable("ptrans",data);
        message.setData(bundle);
        CreateOrderTask.this.handler.sendMessage(message);
    }
}
