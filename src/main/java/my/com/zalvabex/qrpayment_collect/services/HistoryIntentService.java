/*
 * Pages the user's payment history from a server into the local PaymentHistoryHelper store. An
 * ACTION_FETCH_HISTORY intent makes onHandleIntent build a HistoryPageFetcher for nextPage, which
 * POSTs the stored account name and authentication through the shared Volley queue. handleResponse
 * turns each record into a PaymentRequest and saves it, and stores the total count and sync time.
 * It requests the next page while allPagesLoaded is false. nextPage and allPagesLoaded belong to
 * the service instance and are shared by every fetcher it creates.
 */
package my.com.zalvabex.qrpayment_collect.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.db.PaymentHistoryHelper;
import my.com.zalvabex.qrpayment_collect.util.PreferenceHelper;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryIntentService extends IntentService {
    /**
     * onHandleIntent matches actions with equals, so senders must use exactly this string.
     */
    public static final String ACTION_FETCH_HISTORY = ".ipay88.qrpayment.services.action.ACTION_FETCH_HISTORY";
    public static final String ACTION_BAZ = "my.com.cytania.qrpayment.services.action.BAZ";

    public static final String EXTRA_PARAM1 = "my.com.cytania.qrpayment.services.extra.PARAM1";
    public static final String EXTRA_PARAM2 = "my.com.cytania.qrpayment.services.extra.PARAM2";
    /**
     * Starts at 1 and is incremented before each follow-up request, so pages go 1, 2, 3 in order.
     */
    private int nextPage = 1;
    /**
     * Read in handleResponse, where while it is false every page with records requests the next
     * one.
     */
    private boolean allPagesLoaded;


    public HistoryIntentService() {
        super("HistoryIntentService");
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FETCH_HISTORY.equals(action)) {
                // This uses the field's current value, so a later intent on the same instance
                // continues from where paging stopped rather than from page 1.
                loadHistoryPage(nextPage);
            } else if (ACTION_BAZ.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleCustomAction(param1, param2);
            }
        }
    }

    private void loadHistoryPage(final int pageNumber){
        Log.d(this.getClass().getSimpleName(), "Load history page: "+pageNumber);
        // execute only queues the request and returns, and all further work happens in the Volley
        // callbacks.
        HistoryPageFetcher fetcher = new HistoryPageFetcher(this, pageNumber);
        fetcher.execute();
    }

    /**
     * Handle custom service action in the background thread.
     */
    private void handleCustomAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Fetches one history page. The constructor prepares the queue, prefs and URL, execute sends
     * the POST, and handleResponse stores the result and may chain the next page.
     */
    private class HistoryPageFetcher {

        int pageNumber;
        int totalRecords;
        String apiUrl = "";
        Context context;
        RequestQueue requestQueue;
        SharedPreferences prefs;
        StringRequest request;

        HistoryPageFetcher(Context context, int pageNumber){
            this.context = context;
            this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
            // Clearing empties the cache of the shared queue, which affects every request that
            // goes through VolleySingleton, not just this one.
            this.requestQueue.getCache().clear();
            this.prefs = this.context.getSharedPreferences(
                    "ipay88refs", Context.MODE_PRIVATE);
            this.pageNumber = pageNumber;

            apiUrl = "https://qrsvr.example/MobilePayApi/QrPayment/GetHistPaymentByUser";
        }

        private PaymentRequest parsePayment(JSONObject jsonObj) throws JSONException {
            PaymentRequest payment = new PaymentRequest();
            // Each field is set only when its key is present and not null, so absent keys leave
            // PaymentRequest's default value.
            if (!jsonObj.isNull("CustomerName")) {
                payment.setCustomerName(jsonObj.getString("CustomerName"));
            }
            if (!jsonObj.isNull("AgencyCode")) {
                payment.setMerchantName(jsonObj.getString("AgencyCode"));
            }
            if (!jsonObj.isNull("PaymentType")) {
                payment.setPaymentType(jsonObj.getString("PaymentType"));
            }
            if (!jsonObj.isNull("TransId")) {
                // "TransId" fills extraInfo, while the separate "TransactID" key below fills
                // transId.
                payment.setExtraInfo(jsonObj.getString("TransId"));
            }
            if (!jsonObj.isNull("Amount")) {
                // Formatting through "#0.00" fixes two decimals, e.g. "7.5" becomes 7.50 and
                // "12.349" becomes 12.35. Locale.US keeps '.' as the separator on any device
                // locale, as the server's amount and BigDecimal read it. Any failure leaves the
                // amount unset and is only logged.
                DecimalFormat formatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                try {
                    Number parsed = formatter.parse(jsonObj.getString("Amount"));
                    String formatted = formatter.format(parsed);
                    payment.setAmount(new BigDecimal(formatted));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (!jsonObj.isNull("CreateDate")) {
                payment.setCreateDate(jsonObj.getString("CreateDate"));
            }
            if (!jsonObj.isNull("Currency")) {
                payment.setCurrency(jsonObj.getString("Currency"));
            }
            if (!jsonObj.isNull("CustomerEmail")) {
                payment.setCustomerEmail(jsonObj.getString("CustomerEmail"));
            }
            if (!jsonObj.isNull("MerchantCode")) {
                payment.setMerchantCode(jsonObj.getString("MerchantCode"));
            }
            // OrderDate overwrites what CreateDate set, keeping only the part before "T", so an
            // ISO timestamp keeps just its date part.
            if(!jsonObj.isNull("OrderDate"))
                payment.setCreateDate(jsonObj.getString("OrderDate").split("T")[0]);

            if(!jsonObj.isNull("PaymentDate"))
                payment.setPaymentDate(jsonObj.getString("PaymentDate").split("T")[0]);
            if(!jsonObj.isNull("RefNo"))
                payment.setRefNo(jsonObj.getString("RefNo"));
            if(!jsonObj.isNull("Remark"))
                payment.setRemark(jsonObj.getString("Remark"));
            // A non-numeric Status makes getInt throw out of parsePayment, and handleResponse's
            // per-record catch then skips the whole record.
            if(!jsonObj.isNull("Status"))
                payment.status = jsonObj.getInt("Status");
            if(!jsonObj.isNull("TransactID"))
                payment.setTransId(jsonObj.getString("TransactID"));
            if(!jsonObj.isNull("ProdDesc"))
                payment.setProdDesc(jsonObj.getString("ProdDesc"));
            if(!jsonObj.isNull("Description"))
                payment.setDescription(jsonObj.getString("Description"));
            // Unlike Status, a bad TransactTimeMils is caught here, and the record is kept without
            // a timestamp.
            if(!jsonObj.isNull("TransactTimeMils"))
                try {
                    payment.setTimestamp(jsonObj.getLong("TransactTimeMils"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if(!jsonObj.isNull("SvrUtcOffset"))
                payment.setTimeZone(jsonObj.getString("SvrUtcOffset"));

            return payment;
        }

        protected void execute() {
            Log.d(this.getClass().getSimpleName(), "request api history page "+pageNumber);
            request = new StringRequest(
                Request.Method.POST,
                apiUrl,
                response -> this.handleResponse(response),
                error -> this.onError(error))
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("UserName", prefs.getString("curr_accname", ""));
                    params.put("Authentication", prefs.getString("authentication", ""));
                    params.put("pageNumber", String.valueOf(pageNumber));
                    // Fifteen records per page, combined with pageNumber, select which window the
                    // server returns.
                    params.put("pageSize", "15");
                    params.put("PaymentType", "");
                    params.put("OrderType", "OTC|MNP|DRP");
                    return params;
                }
            };
            // A 20-second timeout with zero retries, so a timed-out POST is not sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        }

        private void onError(VolleyError error) {

        }

        private void handleResponse(String response) {
            try {
                JSONObject jsonResponse=new JSONObject(response);
                // Records are handled only when ErrorCode is present and reads as "0", and
                // getString turns a numeric 0 into "0".
                if (!jsonResponse.isNull("ErrorCode"))
                {
                    if (jsonResponse.getString("ErrorCode").equals(String.valueOf(0))) {
                        if (jsonResponse.has("TotalRecord")) {
                            totalRecords = jsonResponse.getInt("TotalRecord");
                            PreferenceHelper.putInt(this.context, "pref_total_record_num", totalRecords);
                        }
                        if (jsonResponse.has("Data")) {
                            JSONArray data = jsonResponse.getJSONArray("Data");
                            // An empty Data array ends the chain: no next page is requested and
                            // the sync time is not updated.
                            if(data != null && data.length() > 0) {
                                int count = data.length();
                                PaymentHistoryHelper historyHelper = PaymentHistoryHelper.getInstance(this.context);
                                for (int i = 0; i < count; i++) {
                                    // The try sits inside the loop, so one malformed record is
                                    // skipped while the rest of the page is still saved.
                                    try {
                                        historyHelper.savePayment(parsePayment(data.getJSONObject(i)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(!allPagesLoaded){
                                    // The pre-increment updates the shared field first, so after
                                    // page 1 this requests page 2. The next request is queued
                                    // before the sync time below is written.
                                    loadHistoryPage(++nextPage);
                                }
                                // This is written after every page with records, so it marks the
                                // last page that returned data.
                                PreferenceHelper.putLong(this.context, "pref_last_sync_history", System.currentTimeMillis());
                            }
                        }
                    }else if (jsonResponse.getString("ErrorCode").equals(String.valueOf(-10))) {

                    }
                }
            } catch (JSONException e) {
                // A body that is not valid JSON ends the paging chain here.
                e.printStackTrace();
            }
        }

    }
}
