/*
 * Holds one OrderCart in a static field, recreating it whenever the field is null.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderCart;

public class CartHolder {
  private static OrderCart instance = new OrderCart();

  public static OrderCart getCart() {
    if(instance == null) {
      instance = new OrderCart();
    }
    return instance;
  }
}
