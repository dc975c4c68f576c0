/*
 * Reports a payment's final state to the server as a form-encoded Volley POST. The constructor
 * captures the PaymentRequest, its confirmId, the caller's resultCode and a private
 * SharedPreferences file. run() only builds the request and puts it on a shared queue, so the
 * thread ends without waiting for the network. The form fields are produced later, when Volley
 * asks for the body. They combine the stored account name and authentication, the request's
 * fields, and a status derived from resultCode.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

public class DoPaymentThread extends Thread {

    private Context mContext;
    private PaymentRequest paymentRequest;
    private String confirmId;
    private int resultCode;
    private SharedPreferences prefs;

    public DoPaymentThread(Context context, PaymentRequest paymentRequest, int resultCode) {
        this.paymentRequest = paymentRequest;
        // confirmId is read once here, but the other request fields are read only when Volley
        // builds the body. Later changes to the PaymentRequest therefore reach every sent field
        // except ConfirmID.
        this.confirmId = this.paymentRequest.getConfirmId();
        this.resultCode = resultCode;
        this.mContext = context;
        this.prefs = this.mContext
                .getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
    }

    @Override
    public void run() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://qrsvr.example/MobilePayApi/QrPayment/DoPayment",
                DoPaymentThread::onResponse,
                DoPaymentThread::onErrorResponse) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                try {
                    map.put("ConfirmID", confirmId);
                    // A missing preference entry is sent as an empty string rather than left out.
                    map.put("UserName", prefs.getString("curr_accname", ""));
                    map.put("Authentication", prefs.getString("authentication", ""));
                    map.put("paymentType", paymentRequest.getPaymentType());
                    map.put("description", paymentRequest.getDescription());

                    // TransId and Discount are left out only when null. Discount starts as "" in
                    // PaymentRequest, so it is usually sent as an empty value.
                    if (null != paymentRequest.getTransId()) {
                        map.put("TransId", paymentRequest.getTransId());
                    }

                    if (null != paymentRequest.getDiscount()) {
                        map.put("Discount", paymentRequest.getDiscount());
                    }

                    // status by resultCode: 0 and any unknown value give 9. A value of 1 gives 22
                    // when responseCode is 373 and 8 otherwise. A value of 2 gives 7.
                    switch (resultCode) {
                        case 0: {
                            map.put("status", String.valueOf(9));
                            break;
                        }
                        case 1: {
                            if (373 == paymentRequest.responseCode) {
                                map.put("status", String.valueOf(22));
                            } else {
                                map.put("status", String.valueOf(8));
                            }
                            break;
                        }
                        case 2: {
                            map.put("status", String.valueOf(7));
                            break;
                        }
                        default: {
                            map.put("status", String.valueOf(9));
                            break;
                        }
                    }

                } catch (Exception e) {
                    // Any exception while filling the map is only printed, and the fields added
                    // before it are still sent.
                    e.printStackTrace();
                }
                return map;
            }
        };

        RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        // The timeout is 20000 ms with zero retries and a backoff multiplier of 1.0, so a slow
        // server gets one attempt and Volley does not post the same ConfirmID twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0F));
        requestQueue.add(request);

    }

    private static void onResponse(String response) {
    }
    private static void onErrorResponse(VolleyError error) {
    }
}
