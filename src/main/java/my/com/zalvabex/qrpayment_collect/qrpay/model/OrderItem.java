package my.com.zalvabex.qrpayment_collect.qrpay.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One scanned over-counter order, as read by PaymentInfoTask. itemName carries the order's
 * creation date and transType its status (8 = already paid).
 */
public class OrderItem implements Serializable {

    private String orderId;
    private String itemName;
    private BigDecimal amount;
    private String currency;
    private int transType;

    public OrderItem() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }
}
