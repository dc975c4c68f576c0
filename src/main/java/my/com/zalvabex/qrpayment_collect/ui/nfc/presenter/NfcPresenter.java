/*
 * Holds the NFC view and, while it is being constructed, registers itself with that view through
 * attachPresenter.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc.presenter;

import my.com.zalvabex.qrpayment_collect.ui.nfc.contract.NfcContract;

public class NfcPresenter {

    NfcContract.NfcView view;

    public NfcPresenter(NfcContract.NfcView view){
        this.view =view;
        view.attachPresenter(this);
    }
}
