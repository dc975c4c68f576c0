/*
 * Shows the outcome of one PaymentResult as a coloured headline and an info line, with a close
 * button. onCreate builds the layout and then updateView fills it. A null result dismisses the
 * dialog at once.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PaymentResult;

public class PaymentResultDialog extends Dialog implements View.OnClickListener {

    PaymentResult paymentResult;

    Context context;
    TextView delegateText;
    TextView infoText;
    ImageView closeButton;

    public PaymentResultDialog(Context context, PaymentResult paymentResult) {
        super(context);
        this.context=context;
        this.paymentResult = paymentResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order is required. The
        // transparent background leaves only the layout's own drawing visible.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_sdkpayment_result);
        delegateText=findViewById(R.id.payment_result_delegate);
        infoText=findViewById(R.id.payment_result_info);
        closeButton=findViewById(R.id.payment_result_close_button);
        closeButton.setOnClickListener(this);
        updateView();
    }

    private void updateView(){
        if(paymentResult != null) {
            // The transaction id is shown first, but codes 1, 0, 2 and 4 overwrite it with a
            // headline. Any other code keeps the id, and the info line keeps its layout text.
            delegateText.setText(paymentResult.getTransactionId());
            // result codes: 0 failed, 1 success, 2 cancelled, 4 connection error
            switch (paymentResult.getResult()) {
                case 1:
                    delegateText.setText(context.getResources().getString(R.string.have_successfully_completed_transaction));
                    delegateText.setTextColor(context.getResources().getColor(R.color.green1));
                    infoText.setText(context.getResources().getString(R.string.have_successfully_completed_transaction));
                    break;
                case 0:
                    delegateText.setText(context.getResources().getString(R.string.payment_has_been_failed));
                    delegateText.setTextColor(context.getResources().getColor(R.color.red1));
                    // On failure the info line shows the result's response code instead of a fixed
                    // message.
                    infoText.setText(paymentResult.getResponseCode());
                    break;
                case 2:
                    delegateText.setText(context.getResources().getString(R.string.transaction_has_been_cancelled));
                    delegateText.setTextColor(context.getResources().getColor(R.color.red1));
                    infoText.setText(context.getResources().getString(R.string.transaction_has_been_cancelled));
                    break;
                case 4:
                    delegateText.setText("Connection Error");
                    delegateText.setTextColor(context.getResources().getColor(R.color.red1));
                    infoText.setText("Connection problem with payment page.");
                    break;
            }
        }else {
            dismiss();
        }

    }

    @Override
    public void onClick(View view) {
        // Only the close button dismisses the dialog through this listener.
        if(view.getId() == R.id.payment_result_close_button){
            dismiss();
        }
    }


}
