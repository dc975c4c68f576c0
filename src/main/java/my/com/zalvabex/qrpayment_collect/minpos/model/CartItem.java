/*
 * A plain pair of a ProductItem and its quantity, set and read through accessors with no checks,
 * so the quantity may be any int.
 */
package my.com.zalvabex.qrpayment_collect.minpos.model;

import my.com.zalvabex.qrpayment_collect.model.ProductItem;

public class CartItem {

    private ProductItem product;
    private int quantity;

    public ProductItem getProduct() {
        return product;
    }

    public void setProduct(ProductItem product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
