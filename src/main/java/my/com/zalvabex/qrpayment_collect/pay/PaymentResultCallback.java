/*
 * Implements the SDK's PaymentActionHandler by copying each of its three callbacks into static
 * fields of CashPaymentFragment. These are the status, the message, the transId, the SDK's
 * PaymentParams and a tab-separated text summary of the arguments. Every method writes resultCode
 * last, after the other fields. The class has no fields, so being Serializable carries no state.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import java.io.Serializable;

import my.com.zalvabex.qrpayment_collect.pay.ui.CashPaymentFragment;
import my.com.cytania.ipayunitedsdk.pay.support.PaymentParams;
import my.com.cytania.ipayunitedsdk.pay.PaymentActionHandler;

/**
 * Hands each outcome to CashPaymentFragment through static fields, so every call overwrites what
 * the previous call stored. resultCode is set to 1 in startPayment, 0 in confirmPayment and 2 in
 * abortPayment, with resultStatus
 * "SUCCESS", "FAILURE" and "CANCELED" respectively.
 */
public class PaymentResultCallback implements Serializable, PaymentActionHandler {
    public PaymentResultCallback() {
    }

    @Override
    public void startPayment(String transId, String refNo, String amount, String remark, String authCode, PaymentParams params) {
        String tempString = "";
        CashPaymentFragment.resultStatus = "SUCCESS";
        CashPaymentFragment.resultMessage = "You have successfully completed your transaction.";
        CashPaymentFragment.transId = transId;
        tempString = tempString + "TransId\t= " + transId + "\n";
        tempString = tempString + "RefNo\t\t= " + refNo + "\n";
        tempString = tempString + "Amount\t= " + amount + "\n";
        tempString = tempString + "Remark\t= " + remark + "\n";
        tempString = tempString + "AuthCode\t= " + authCode;
        CashPaymentFragment.resultSummary = tempString;
        CashPaymentFragment.ipayResult = params;
        CashPaymentFragment.resultCode = 1;
    }

    @Override
    public void confirmPayment(String transId, String refNo, String amount, String remark, String errDesc, PaymentParams params) {
        String tempString = "";
        CashPaymentFragment.resultStatus = "FAILURE";
        // resultMessage carries errDesc here instead of a fixed message.
        CashPaymentFragment.resultMessage = errDesc;
        CashPaymentFragment.transId = transId;
        tempString = tempString + "TransId\t= " + transId + "\n";
        tempString = tempString + "RefNo\t\t= " + refNo + "\n";
        tempString = tempString + "Amount\t= " + amount + "\n";
        tempString = tempString + "Remark\t= " + remark + "\n";
        // The summary ends with ErrDesc in place of AuthCode, because this callback receives
        // errDesc instead of an auth code.
        tempString = tempString + "ErrDesc\t= " + errDesc;
        CashPaymentFragment.resultSummary = tempString;
        CashPaymentFragment.ipayResult = params;
        CashPaymentFragment.resultCode = 0;
    }

    @Override
    public void abortPayment(String transId, String refNo, String amount, String remark, String errDesc, PaymentParams params) {
        String tempString = "";
        CashPaymentFragment.resultStatus = "CANCELED";
        CashPaymentFragment.resultMessage = "The transaction has been cancelled.";
        CashPaymentFragment.transId = transId;
        tempString = tempString + "TransId\t= " + transId + "\n";
        tempString = tempString + "RefNo\t\t= " + refNo + "\n";
        tempString = tempString + "Amount\t= " + amount + "\n";
        tempString = tempString + "Remark\t= " + remark + "\n";
        tempString = tempString + "ErrDesc\t= " + errDesc;
        CashPaymentFragment.resultSummary = tempString;
        CashPaymentFragment.ipayResult = params;
        CashPaymentFragment.resultCode = 2;
    }
}
