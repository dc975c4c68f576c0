/*
 * Lets a host activity learn when a fragment's view has been created.
 */
package my.com.zalvabex.qrpayment_collect.directpay.ui;

public interface FragmentCallback {
    void onViewReady();
}
