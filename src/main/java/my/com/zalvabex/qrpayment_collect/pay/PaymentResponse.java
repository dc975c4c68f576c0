package my.com.zalvabex.qrpayment_collect.pay;

import my.com.cytania.ipayunitedsdk.pay.support.PaymentParams;

/**
 * Holder for a callback, response code, response JSON and transaction id. The fields are
 * package-private, so code in this package can read them without the accessors.
 */
public class PaymentResponse {
    PaymentParams callback;
    String responseCode;
    String responseJson;
    String transactionId;

    public PaymentResponse() {
    }

    public void setCallback(PaymentParams callback) {
        this.callback = callback;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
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
}
