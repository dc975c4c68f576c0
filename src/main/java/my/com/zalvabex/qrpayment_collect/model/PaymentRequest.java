/*
 * Each field is filled by Gson from the JSON key in its SerializedName. The fields are public and
 * have no accessors, so callers read and write them directly. Amounts and dates are kept as the
 * strings the reply carries.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payment transaction information carried in an API response.
 */
public class PaymentRequest {

    @SerializedName("MerchantCode")
    @Expose
    public String merchantCode;

    @SerializedName("RefNo")
    @Expose
    public String refNo;

    /**
     * Kept as text, exactly as received, so any numeric parsing is left to the code that reads it.
     */
    @SerializedName("Amount")
    @Expose
    public String amount;

    @SerializedName("Currency")
    @Expose
    public String currency;

    @SerializedName("ProdDesc")
    @Expose
    public String prodDesc;

    @SerializedName("CustomerName")
    @Expose
    public String customerName;

    @SerializedName("Remark")
    @Expose
    public String remark;

    @SerializedName("Signature")
    @Expose
    public String signature;

    @SerializedName("ResponseURL")
    @Expose
    public String responseUrl;

    @SerializedName("BackendURL")
    @Expose
    public String backendUrl;

    @SerializedName("CustomerContact")
    @Expose
    public String customerContact;

    @SerializedName("CustomerEmail")
    @Expose
    public String customerEmail;

    @SerializedName("Lang")
    @Expose
    public String lang;

    @SerializedName("ConfirmID")
    @Expose
    public String confirmId;

    @SerializedName("CreateDate")
    @Expose
    public String createDate;

    /**
     * Integer, so a missing PaymentId stays null rather than becoming 0.
     */
    @SerializedName("PaymentId")
    @Expose
    public Integer paymentId;

    @SerializedName("PaymentType")
    @Expose
    public String paymentType;

    @SerializedName("OrderType")
    @Expose
    public String orderType;

    /**
     * A primitive int, so a reply without Status leaves 0, which cannot be told apart from an
     * explicit status of 0.
     */
    @SerializedName("Status")
    @Expose
    public int status;
}
