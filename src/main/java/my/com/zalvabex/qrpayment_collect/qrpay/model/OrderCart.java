/*
 * Holds scanned orders in an ArrayList and rejects a new item whose order id equals one already
 * held. It hands out the list itself rather than a copy.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.model;

import java.util.ArrayList;

/**
 * The scanned orders waiting to be paid together, in scan order. An order id is held at most
 * once.
 */
public class OrderCart {

    private ArrayList<OrderItem> items = new ArrayList<>();

    public OrderCart() {
    }

    /**
     * Returns 0 when the item was added, and -1 when an item with the same order id is already
     * in the cart (the cart is then left unchanged).
     */
    public int addItem(OrderItem item) {
        for (OrderItem existing : items) {
            // A stored item with a null id never matches, and equals(null) is false, so an item
            // with a null id is always added. For example, two scans of order "A1" return 0 and
            // then -1.
            if (existing.getOrderId() != null && existing.getOrderId().equals(item.getOrderId())) {
                return -1;
            }
        }
        items.add(item);
        return 0;
    }

    /**
     * The cart's own list, so an adapter built on it follows the cart after a notify call.
     */
    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
