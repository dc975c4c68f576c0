/*
 * Declares the NFC screen's view, a base view typed to NfcPresenter that adds no methods of its
 * own.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc.contract;

import my.com.zalvabex.qrpayment_collect.BaseView;
import my.com.zalvabex.qrpayment_collect.ui.nfc.presenter.NfcPresenter;

public interface NfcContract {

    interface NfcView extends BaseView<NfcPresenter> {

    }

}
