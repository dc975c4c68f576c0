/*
 * A plain serializable record of one scanned order: id, creation date string, amount, currency and
 * an int status, each with a getter and setter and no validation.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One scanned over-counter order, as read by PaymentInfoTask. A status of 8 means already paid.
 */
public class OrderItem implements Serializable {

    /**
     * The key OrderCart compares to reject a second scan of the same order.
     */
    private String orderId;
    private String createDate;
    /**
     * May be null; nothing here checks it.
     */
    private BigDecimal amount;
    private String currency;
    /**
     * Zero until setStatus runs.
     */
    private int status;

    public OrderItem() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
