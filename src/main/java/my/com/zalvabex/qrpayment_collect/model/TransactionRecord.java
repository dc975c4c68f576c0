/*
 * Gson model of one transaction in a list reply: ids, customer details, amount, currency, type,
 * status, void status, dates and descriptions. Each field is filled from the JSON key in its
 * SerializedName, and the fields are read directly because there are no accessors.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionRecord {

    @SerializedName("PayId")
    @Expose
    public String payId;

    @SerializedName("PaymentId")
    @Expose
    public Integer paymentId;

    @SerializedName("CustomerEmail")
    @Expose
    public String customerEmail;

    /**
     * A primitive int, so a missing Status reads as 0.
     */
    @SerializedName("Status")
    @Expose
    public int status;

    @SerializedName("RefNo")
    @Expose
    public String refNo;

    @SerializedName("TransId")
    @Expose
    public String transId;

    /**
     * A Double here, while other payment models keep Amount as a string; it is null when the key
     * is missing.
     */
    @SerializedName("Amount")
    @Expose
    public Double amount;

    @SerializedName("Currency")
    @Expose
    public String currency;

    @SerializedName("PaymentType")
    @Expose
    public String paymentType;

    /**
     * Kept as a string here, while PaymentResult maps the PaymentDate key to a long.
     */
    @SerializedName("PaymentDate")
    @Expose
    public String paymentDate;

    @SerializedName("OrderType")
    @Expose
    public String orderType;

    @SerializedName("ProdDesc")
    @Expose
    public String prodDesc;

    @SerializedName("CustomerName")
    @Expose
    public String customerName;

    @SerializedName("Remark")
    @Expose
    public String remark;

    @SerializedName("Discount")
    @Expose
    public String discount;

    @SerializedName("Description")
    @Expose
    public String description;

    /**
     * A primitive int, so a missing VoidStatus reads as 0.
     */
    @SerializedName("VoidStatus")
    @Expose
    public int voidStatus;

    /**
     * Integer, so it stays null when the reply has no TransactTimeMils key.
     */
    @SerializedName("TransactTimeMils")
    @Expose
    public Integer transactTimeMils;

}
