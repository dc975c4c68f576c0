/*
 * Translates the payment SDK's listener callbacks into UI state by writing static fields on
 * FragmentPayOptionEWallet and UserScanFragment, which other code reads afterwards. The callback
 * holds no payment state of its own, and getInstance hands out one shared object. Success and
 * failure also build a multi-line, tab-separated summary from the PaymentDetails.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import java.io.Serializable;

import my.com.zalvabex.qrpayment_collect.pay.ui.FragmentPayOptionEWallet;
import my.com.zalvabex.qrpayment_collect.ui.userscan.UserScanFragment;

/**
 * Reports outcomes through static fields of FragmentPayOptionEWallet and UserScanFragment.
 * resultCode is 1 from onSuccess, 0 from onFailure and onError, and 2 from onPending. Fields a
 * call does not set keep whatever an earlier call left.
 */
public class EWalletPaymentCallback implements Serializable, my.com.cytania.ipayunitedsdk.pay.PaymentListener {
    static EWalletPaymentCallback instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public  static EWalletPaymentCallback getInstance() {
        if (instance == null)
            instance = new EWalletPaymentCallback();

        return instance;
    }

    @Override
    public void onSuccess(my.com.cytania.ipayunitedsdk.pay.model.PaymentDetails details) {
        FragmentPayOptionEWallet.resultStatus = "SUCCESS";
        FragmentPayOptionEWallet.resultMessage = "You have successfully completed your transaction.";
        // refNo and txnId are both taken from getTransId; the RefNo value from the details appears
        // only in the summary text.
        FragmentPayOptionEWallet.refNo = details.getTransId();
        UserScanFragment.Companion.setTransactionStatus("SUCCESS");
        UserScanFragment.Companion.setErrorMessage("You have successfully completed your transaction.");
        UserScanFragment.Companion.setQrCodeContent(details.getQrCode());

        // Each line has the form "Key\t= value" and the last line has no newline. A null value
        // prints as "null" through string concatenation.
        String tempString = "";
        tempString = tempString + "TransId\t= " + details.getTransId() + "\n";
        tempString = tempString + "RefNo\t\t= " + details.getRefNo() + "\n";
        tempString = tempString + "Amount\t= " + details.getAmount() + "\n";
        tempString = tempString + "Remark\t= " + details.getRemark() + "\n";
        tempString = tempString + "AuthCode\t= " + details.getAuthCode();

        FragmentPayOptionEWallet.txnId = details.getTransId();
        FragmentPayOptionEWallet.resultSummary = tempString;
        FragmentPayOptionEWallet.resultCode = 1;
    }

    @Override
    public void onFailure(my.com.cytania.ipayunitedsdk.pay.model.PaymentDetails details) {
        FragmentPayOptionEWallet.resultStatus = "FAILURE";
        // The message is the SDK's error description. UserScanFragment gets that text as its QR
        // content, while its transaction status and error message are not touched here.
        FragmentPayOptionEWallet.resultMessage = details.getErrDesc();
        FragmentPayOptionEWallet.refNo = details.getTransId();
        UserScanFragment.Companion.setQrCodeContent(details.getErrDesc());

        String tempString = "";
        tempString = tempString + "TransId\t= " + details.getTransId() + "\n";
        tempString = tempString + "RefNo\t\t= " + details.getRefNo() + "\n";
        tempString = tempString + "Amount\t= " + details.getAmount() + "\n";
        tempString = tempString + "Remark\t= " + details.getRemark() + "\n";
        tempString = tempString + "ErrDesc\t= " + details.getErrDesc();

        FragmentPayOptionEWallet.resultSummary = tempString;
        FragmentPayOptionEWallet.resultCode = 0;
    }

    @Override
    public void onPending(my.com.cytania.ipayunitedsdk.pay.model.PaymentDetails details) {
        // Only the code and status change, so message, summary and refNo still hold what an
        // earlier callback wrote.
        FragmentPayOptionEWallet.resultCode = 2;
        FragmentPayOptionEWallet.resultStatus = "CANCEL";
    }

    @Override
    public void onError(String errDesc) {
        FragmentPayOptionEWallet.resultStatus = "FAILURE";
        FragmentPayOptionEWallet.resultSummary = errDesc;
        FragmentPayOptionEWallet.resultMessage = errDesc;
        // No PaymentDetails arrive with an error, so errDesc fills both summary and message, and
        // ipayTransaction is replaced by an empty PaymentParams.
        FragmentPayOptionEWallet.ipayTransaction = new my.com.cytania.ipayunitedsdk.pay.support.PaymentParams();
        UserScanFragment.Companion.setQrCodeContent(errDesc);
        FragmentPayOptionEWallet.resultCode = 0;
    }
}
