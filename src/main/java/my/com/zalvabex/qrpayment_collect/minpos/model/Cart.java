/*
 * Holds the mini POS cart: a quantity per PaymentItem plus running totals of price and item count.
 * addProduct, removeProduct and clear update these totals together with the map. Each of the three
 * sends a local broadcast with the cart-changed action from the app resources, so screens
 * listening in the same process can refresh. The currency comes from the first product added; a
 * later product in another currency is logged and recorded as an error but is still added.
 */
package my.com.zalvabex.qrpayment_collect.minpos.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.error.ProductNotFoundException;
import my.com.zalvabex.qrpayment_collect.model.PaymentItem;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;

public class Cart implements Serializable {
    private static final String TAG = Cart.class.getSimpleName();

    /**
     * Keys merge into one entry only when PaymentItem's equals and hashCode treat them as the same
     * item.
     */
    private Map<PaymentItem, Integer> quantities = new HashMap<>();

    private BigDecimal totalPrice = BigDecimal.ZERO;
    private String currencyCode = "";
    private int totalQuantity = 0;
    private ArrayList<String> errors;


    public String getCurrencyCode() {
        return currencyCode;
    }

    private void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /* -----------------------------------------------------------------------------------------------------
     * Constructors
     * ----------------------------------------------------------------------------------------------------- */
    public Cart() {}

    public void addProduct(PaymentItem product, int qty) {
        if (this.quantities.containsKey(product)) {
            this.quantities.put(product, (this.quantities.get(product) + qty));
        } else {
            this.quantities.put(product, qty);
        }

        // Keep currency validity
        if (currencyCode == null || currencyCode.length() <= 0) {
            // Initiate currency from first product
            setCurrencyCode(product.getCurrencyCode());

        } else {
            if (!currencyCode.equals(product.getCurrencyCode())) {
                Log.e(TAG, "Your products's currency is conflicted");
                recordError("Your products's currency is conflicted with each others");
            }
        }

        // Adds unit amount times qty: adding 3 of an item at 2.50 adds 7.50 to the total and 3 to
        // the count.
        totalPrice = totalPrice.add(product.getAmount().multiply(BigDecimal.valueOf(qty)));
        totalQuantity += qty;

        // Notify data changed
        broadcastCartChanged();
    }

    public void removeProduct(PaymentItem product) throws ProductNotFoundException {
        if (!quantities.containsKey(product)) throw new ProductNotFoundException();

        int oldQty = this.quantities.get(product);
        this.quantities.remove(product);
        // The whole entry is removed, so its full quantity is subtracted at the argument's amount:
        // 3 at 2.50 takes 7.50 off the total.
        totalPrice = totalPrice.subtract(product.getAmount().multiply(BigDecimal.valueOf(oldQty)));
        totalQuantity -= oldQty;

        // Notify data changed
        broadcastCartChanged();
    }

    public void clear() {
        quantities.clear();
        totalPrice = BigDecimal.ZERO;
        totalQuantity = 0;

        // Notify data changed
        Intent intent = new Intent();
        intent.setAction(IPay88QRPayApplication.getAppContext().getResources().getString(R.string.broadcast_action_minipos_cartchanged));
        LocalBroadcastManager.getInstance(IPay88QRPayApplication.getAppContext()).sendBroadcast(intent);
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public Map<PaymentItem, Integer> getProductQuantities() {
        // A shallow copy: callers may change the returned map without touching the cart, but the
        // PaymentItem keys are shared.
        Map<PaymentItem, Integer> copy = new HashMap<>();
        copy.putAll(quantities);
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder cartPrintoutBuffer = new StringBuilder();
        for (Map.Entry<PaymentItem, Integer> entry : quantities.entrySet()) {
            // %f prints the BigDecimal amount with six decimals, so 2.5 shows as 2.500000; entries
            // follow HashMap iteration order.
            cartPrintoutBuffer.append(String.format("Product: %s, Unit Price: %f, Quantity: %d%n", entry.getKey().getName(), entry.getKey().getAmount(), entry.getValue()));
        }
        cartPrintoutBuffer.append(String.format("Total Quantity: %d, Total Price: %f", totalQuantity, totalPrice));
        return cartPrintoutBuffer.toString();
    }

    // Serializes every cart entry with its quantity into a JSON-style array
    public String toListString() {
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        for (Map.Entry<PaymentItem, Integer> entry : quantities.entrySet()) {
            // Each key is cast to ProductItem, so every entry must be one; an empty cart yields
            // "[]".
            buf.append(((ProductItem)entry.getKey()).toJson(entry.getValue(), ""));
            buf.append(",");
        }
        // Drop the trailing comma, if any entry was written
        if (!quantities.isEmpty()) {
            buf.deleteCharAt(buf.length() - 1);
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * The error list is created on first use.
     */
    private void recordError(String errorMsg) {
        if (errors == null) errors = new ArrayList<>();
        errors.add(errorMsg);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    private void broadcastCartChanged() {
        Intent intent = new Intent();
        intent.setAction(IPay88QRPayApplication.getAppContext().getResources().getString(R.string.broadcast_action_minipos_cartchanged));
        LocalBroadcastManager.getInstance(IPay88QRPayApplication.getAppContext()).sendBroadcast(intent);
    }
}
