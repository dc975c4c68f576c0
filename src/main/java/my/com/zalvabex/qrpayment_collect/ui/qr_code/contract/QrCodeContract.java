/*
 * Defines the QR screen's contract: a view that can display the QR code, and a Startable presenter
 * contract that adds nothing.
 */
package my.com.zalvabex.qrpayment_collect.ui.qr_code.contract;

import my.com.zalvabex.qrpayment_collect.BaseView;
import my.com.zalvabex.qrpayment_collect.Startable;
import my.com.zalvabex.qrpayment_collect.ui.qr_code.presenter.QrCodePresenter;

public interface QrCodeContract {

    interface QrCodeView extends BaseView<QrCodePresenter> {
        void showQrCode();
    }

    interface QrCodePresenterContract extends Startable {

    }
}
