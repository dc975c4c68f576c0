package my.com.zalvabex.qrpayment_collect.pay;

import java.io.Serializable;

import my.com.zalvabex.qrpayment_collect.pay.ui.FragmentPayOptionEWallet;
import my.com.zalvabex.qrpayment_collect.ui.userscan.UserScanFragment2;

/**
 * Reports outcomes through static fields of FragmentPayOptionEWallet and UserScanFragment2.
 * paymentType is 1 from a, 0 from b and onError, and 2 from c. Fields a call does not set keep
 * whatever an earlier call left.
 */
public class EWalletPaymentCallback implements Serializable, my.com.cytania.ipayunitedsdk.pay.a_2 {
    static EWalletPaymentCallback instance;

    /**
     * Returns one shared instance, created on first use.
     */
    public  static EWalletPaymentCallback getInstance() {
        if (instance == null)
            instance = new EWalletPaymentCallback();

        return instance;
    }

    @Override
    public void a(my.com.cytania.ipayunitedsdk.pay.model.a_2 details) {
        FragmentPayOptionEWallet.extraData = "SUCCESS";
        FragmentPayOptionEWallet.extraInfo1 = "You have successfully completed your transaction.";
        FragmentPayOptionEWallet.refNo = details.getTransId();
        UserScanFragment2.Companion.setPaymentStatus("SUCCESS");
        UserScanFragment2.Companion.setPaymentMessage("You have successfully completed your transaction.");
        UserScanFragment2.Companion.setPaymentDetail(details.Sb());

        String tempString = "";
        tempString = tempString + "TransId\t= " + details.getTransId() + "\n";
        tempString = tempString + "RefNo\t\t= " + details.getRefNo() + "\n";
        tempString = tempString + "Amount\t= " + details.getAmount() + "\n";
        tempString = tempString + "Remark\t= " + details.Pw() + "\n";
        tempString = tempString + "AuthCode\t= " + details.Sa();

        FragmentPayOptionEWallet.txnId = details.Pg();
        FragmentPayOptionEWallet.extraInfo2 = tempString;
        FragmentPayOptionEWallet.paymentType = 1;
    }

    @Override
    public void b(my.com.cytania.ipayunitedsdk.pay.model.a_2 details) {
        FragmentPayOptionEWallet.extraData = "FAILURE";
        FragmentPayOptionEWallet.extraInfo1 = details.getErrDesc();
        FragmentPayOptionEWallet.refNo = details.getTransId();
        UserScanFragment2.Companion.setPaymentDetail(details.getErrDesc());

        String tempString = "";
        tempString = tempString + "TransId\t= " + details.getTransId() + "\n";
        tempString = tempString + "RefNo\t\t= " + details.getRefNo() + "\n";
        tempString = tempString + "Amount\t= " + details.getAmount() + "\n";
        tempString = tempString + "Remark\t= " + details.Pw() + "\n";
        tempString = tempString + "ErrDesc\t= " + details.getErrDesc();

        FragmentPayOptionEWallet.extraInfo2 = tempString;
        FragmentPayOptionEWallet.paymentType = 0;
    }

    @Override
    public void c(my.com.cytania.ipayunitedsdk.pay.model.a_2 details) {
        FragmentPayOptionEWallet.paymentType = 2;
        FragmentPayOptionEWallet.extraData = "CANCEL";
    }

    @Override
    public void onError(String errDesc) {
        FragmentPayOptionEWallet.extraData = "FAILURE";
        FragmentPayOptionEWallet.extraInfo2 = errDesc;
        FragmentPayOptionEWallet.extraInfo1 = errDesc;
        FragmentPayOptionEWallet.ipayTransaction = new my.com.cytania.ipayunitedsdk.pay.a.a_2();
        UserScanFragment2.Companion.setPaymentDetail(errDesc);
        FragmentPayOptionEWallet.paymentType = 0;
    }
}
