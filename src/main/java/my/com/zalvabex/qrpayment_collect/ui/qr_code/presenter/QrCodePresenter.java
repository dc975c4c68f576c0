/*
 * Presenter for the QR screen: it attaches itself to the view on construction, loadQrCode simply
 * asks the view to show the code, and start does nothing.
 */
package my.com.zalvabex.qrpayment_collect.ui.qr_code.presenter;

import my.com.zalvabex.qrpayment_collect.ui.qr_code.contract.QrCodeContract;

public class QrCodePresenter implements QrCodeContract.QrCodePresenterContract {

    private QrCodeContract.QrCodeView view;

    public QrCodePresenter(QrCodeContract.QrCodeView view){
        this.view = view;
        this.view.attachPresenter(this);
    }

    public void loadQrCode(){
        view.showQrCode();
    }

    @Override
    public void start() {

    }
}
