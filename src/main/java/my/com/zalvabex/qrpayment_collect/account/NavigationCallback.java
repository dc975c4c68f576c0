/*
 * Callback for asking a screen to return to the previous one.
 */
package my.com.zalvabex.qrpayment_collect.account;

public interface NavigationCallback {
    void navigateBack();
}
