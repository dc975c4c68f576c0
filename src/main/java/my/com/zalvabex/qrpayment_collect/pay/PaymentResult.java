/*
 * Keeps a numeric result, starting at 0, and the raw response JSON text. Nothing is cached, so
 * each getResponseObject or getTransId call parses the text again.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentResult {
    private int result;
    private String transactionId;
    private String responseCode;
    private String responseJson;

    public PaymentResult() {
        this.result = 0;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    /**
     * Returns null, after printing the error, when the text is unset or is not a JSON object.
     */
    public JSONObject getResponseObject() {
        JSONObject jsResult = null;

        try {
            jsResult = new JSONObject(this.responseJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsResult;
    }

    /**
     * Returns "" when the text is not valid JSON or lacks a TransId key. This reads the JSON, not
     * the transactionId field.
     */
    public String getTransId() {
        String transId = "";

        try {
            JSONObject result = new JSONObject(this.responseJson);
            transId = result.getString("TransId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return transId;
    }
}
