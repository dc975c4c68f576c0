// Stand-in for play-services-wallet's PaymentsClient: a payment service whose sheet answers unpaid (cancelled) unless a test has set an answer.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static PaymentData answer;

    PaymentsClient() {
    }

    /**
     * For tests only: the payment the sheet answers with from now on; null (the start) makes it answer cancelled.
     */
    public static synchronized void setAnswer(PaymentData paymentData) {
        answer = paymentData;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        synchronized (PaymentsClient.class) {
            return answer != null ? Tasks.forResult(answer) : Tasks.<PaymentData>forCanceled();
        }
    }
}
