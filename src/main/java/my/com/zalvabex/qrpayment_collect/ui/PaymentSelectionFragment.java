/*
 * Base fragment that holds a payment request and a listener for reporting results to its host
 * activity. onAttach casts the context, so the host must implement SelectionListener or attaching
 * throws ClassCastException.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;

public class PaymentSelectionFragment extends Fragment {

    public SelectionListener listener;

    public PaymentRequest paymentRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (SelectionListener) context;
    }

    public interface SelectionListener {
        void onPaymentResult(PaymentRequest paymentRequest);
        void onShowResultDetail();
    }
}
