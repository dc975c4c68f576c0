/*
 * Runs a cash payment for a direct-pay order. The order is read from the fragment arguments when
 * the view is built. The pay button hands it to a PaymentRequester with request code 1808 and
 * permission code 3974, and the cancel button opens a confirmation screen through the activity.
 * When the 1808 screen answers RESULT_OK, the outcome is assembled from the public static fields.
 * It is then copied into the inherited paymentRequest, broadcast, and given to a DoPaymentThread.
 * A denied phone-state permission brings up a dialog that can ask for it again.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.pay.DoPaymentThread;
import my.com.zalvabex.qrpayment_collect.pay.PaymentResponse;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequester;
import my.com.zalvabex.qrpayment_collect.ui.ActivityConfirmCancelOrderSum;
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class CashPaymentFragment extends PaymentSelectionFragment
        implements View.OnClickListener {

    Button cancelButton;
    Button payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_payoption_cash, container, false);
        cancelButton = thisView.findViewById(R.id.btn_paycash_cancel);
        cancelButton.setOnClickListener(this);
        payButton = thisView.findViewById(R.id.btn_paycash_pay);
        payButton.setOnClickListener(this);
        loadOrderArgs();
        return thisView;
    }

    /**
     * getArguments() is used without a null check, so the fragment needs an arguments Bundle.
     * Without the "direct_pay_order" key, directOrder stays null and is passed as null to
     * PaymentRequester.
     */
    private void loadOrderArgs(){
        Bundle theArgs = getArguments();
        if (theArgs.containsKey("direct_pay_order")) {
            directOrder = theArgs.getParcelable("direct_pay_order");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_paycash_cancel:
                Intent cancelIntent = new Intent(getActivity().getApplicationContext(), ActivityConfirmCancelOrderSum.class);
                // Started through the activity, not the fragment, so the answer for 1281 goes to
                // the activity's onActivityResult and not to the one below.
                getActivity().startActivityForResult(cancelIntent, 1281);
                break;
            case R.id.btn_paycash_pay:
                // 1808 must match the code onActivityResult checks, and 3974 the one
                // onRequestPermissionsResult checks. paymentTask is kept because the permission
                // callback calls checkTransactionStatus on it.
                paymentTask = new PaymentRequester(this,directOrder,null, 1808,3974,6,"C","CA",null);
                paymentTask.resume();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an answered payment screen counts (the SDK's card flow answers RESULT_OK with no
        // Intent); a cancelled one is ignored entirely: no broadcast and no payment thread.
        if (requestCode == 1808 && resultCode == Activity.RESULT_OK) {
            // Status, message and summary are copied from the statics only when set. Each is reset
            // to null after use, so a later result cannot pick up a value left from this one.
            PaymentResponse pmData = new PaymentResponse();

            pmData.setCallback(ipayResult);
            if (resultStatus != null) {
                pmData.setStatus(resultStatus);
                resultStatus = null;
            }
            if (resultMessage != null) {
                pmData.setMessage(resultMessage);
                resultMessage = null;
            }
            if (resultSummary != null) {
                pmData.setSummary(resultSummary);
                resultSummary = null;
            }


            // paymentRequest is inherited. transId comes straight from the static field and may be
            // null here.
            paymentRequest.setTransId(transId);
            paymentRequest.setDescription(pmData.getMessage());
            paymentRequest.setPaymentType("C");

            ((ActivityPayOptions)getActivity()).setCurrentResult(paymentRequest);

            // Only "success", in any case, marks the payment successful.
            if(pmData.getStatus() != null && pmData.getStatus().equalsIgnoreCase("success")) {
                // 8 marks a successful payment
                paymentRequest.status = 8;
            }

            // Sent for every RESULT_OK answer, successful or not. setCurrentResult was called
            // before status could become 8.
            AppUtils.sendEndPayTransBroadcast(getActivity().getApplicationContext(),paymentRequest);

            DoPaymentThread payThread = null;
            // The payment thread runs only when a transaction id was set.
            if(transId != null){
                // CashPaymentFragment.resultCode names the static field. The bare resultCode in
                // this method is the parameter, which is RESULT_OK at this point.
                payThread = new DoPaymentThread(getActivity().getApplicationContext(), paymentRequest, CashPaymentFragment.resultCode);
            }
            if(payThread != null) {
                payThread.start();
            }

        }
    }

    /**
     * These statics are shared by every instance of the fragment, not held per fragment.
     */
    public static String transId;
    public static my.com.cytania.ipayunitedsdk.pay.support.PaymentParams ipayResult;
    public static int resultCode;
    public static String resultMessage;
    public static String resultSummary;
    public static String resultStatus;
    /**
     * Set only by the pay button. onRequestPermissionsResult dereferences it, so a 3974 answer
     * must come after pay was pressed.
     */
    private PaymentRequester paymentTask;
    private PaymentOrder directOrder;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant continues the same task. A denial shows a non-cancelable dialog where "No" only
        // dismisses and "yes" asks again, so the cycle can repeat.
        if(requestCode == 3974){
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                paymentTask.checkTransactionStatus();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle("Alert");
                builder.setMessage("For security reasons, we need to identify your device information. \n Please accept this permission for our application.");
                builder.setNegativeButton("No", (dialog, which) -> {dialog.dismiss();});
                builder.setPositiveButton("yes", (dialog, which) -> {requestPhonePermission(dialog, which);});
                builder.create().show();
            }
        }
    }

    private void requestPhonePermission(DialogInterface dialog, int which) {
        // Reuses 3974, the code onRequestPermissionsResult checks. Asked through the fragment, so
        // the answer comes back to this fragment rather than to the activity.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},3974);
    }


}
