package my.com.cytania.ipayunitedsdk.pay;

import my.com.cytania.ipayunitedsdk.pay.model.PaymentDetails;

/**
 * Payment outcome callbacks. PaymentIntentBuilder casts implementations to Serializable, so a
 * listener that is not Serializable fails with ClassCastException.
 */
public interface PaymentListener {

    /**
     * Called when payment was successful.
     *
     * @param paymentDetails details of the processed transaction.
     */
    void onSuccess(PaymentDetails paymentDetails);

    /**
     * Called when payment was failed.
     *
     * @param paymentDetails details of the processed transaction.
     */
    void onFailure(PaymentDetails paymentDetails);

    /**
     * Called when payment was pending.
     *
     * @param paymentDetails details of the pending transaction.
     */
    void onPending(PaymentDetails paymentDetails);

    /**
     * Called when an error has occurred within IPay United SDK.
     *
     * @param exception The exception message that detailed the error.
     */
    void onError(String exception);

}
