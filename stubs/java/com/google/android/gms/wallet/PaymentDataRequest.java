// Stand-in for play-services-wallet's PaymentDataRequest: the request given to the payment sheet (the stand-in's sheet answers unpaid whatever it asks).
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        // The JSON is ignored.
        return new PaymentDataRequest();
    }
}
