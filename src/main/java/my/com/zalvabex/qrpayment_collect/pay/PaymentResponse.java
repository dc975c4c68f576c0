/*
 * A plain mutable holder for a payment screen's outcome. Setters store the callback, status,
 * message and summary, but only status and message have getters.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import my.com.cytania.ipayunitedsdk.pay.support.PaymentParams;

/**
 * Holder for a callback and the payment screen's result status, message and summary. The fields are
 * package-private, so code in this package can read them without the accessors.
 */
public class PaymentResponse {
    PaymentParams callback;
    String message;
    /**
     * Written only by setSummary and has no getter.
     */
    String summary;
    String status;

    /**
     * Every field stays null until its setter runs.
     */
    public PaymentResponse() {
    }

    public void setCallback(PaymentParams callback) {
        this.callback = callback;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
