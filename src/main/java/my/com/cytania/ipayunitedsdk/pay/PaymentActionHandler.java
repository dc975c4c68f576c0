/*
 * Contract for a payment in three steps (start, confirm, abort). Each step receives the same
 * payload, data type, signature, signature type, requester and PaymentParams. Implementations
 * passed through PaymentIntentBuilder must also be Serializable.
 */
package my.com.cytania.ipayunitedsdk.pay;

import my.com.cytania.ipayunitedsdk.pay.support.PaymentParams;

public interface PaymentActionHandler {

    void startPayment(String data, String dataType, String signature, String signType, String requester, PaymentParams paymentParams);

    void confirmPayment(String data, String dataType, String signature, String signType, String requester, PaymentParams paymentParams);

    void abortPayment(String data, String dataType, String signature, String signType, String requester, PaymentParams paymentParams);

}
