/*
 * Unchecked exception that always carries a fixed message about a product missing from the
 * shopping cart.
 */
package my.com.zalvabex.qrpayment_collect.error;

public class ProductNotFoundException extends RuntimeException {
    public ProductNotFoundException() {
        super("Product is not found in the shopping cart.");
    }
}
