/*
 * Holds one payment's merchant, customer and amount details plus the status fields the payment
 * screens exchange, and moves them between Android components as a Parcelable. fromJson fills an
 * instance from a server JSON object, copying only the known keys that are present. writeToParcel
 * and the Parcel constructor serialize every instance field in one fixed order. Both constructors
 * start from the same defaults: empty strings for sessionKey, paymentType, description, the two
 * extra fields and discount, 0 for status and payMode, and -1 for voidStatus. Every other field
 * starts null or 0.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest implements Parcelable {

    public static final String TAG = PaymentRequest.class.getSimpleName();

    private String merchantName;
    private String merchantCode;
    private String customerName;
    private String customerEmail;
    private String customerMobile;
    private String customerPostCode;
    private String customerContact;
    private String remark;
    private String createDate;
    private String prodDesc;
    private String signature;
    private String responseUrl;
    private String backendUrl;
    /**
     * Null unless set; fromJson never fills it, and DoPaymentThread sends TransId only when it is
     * non-null.
     */
    private String transId;
    private String extraInfo;
    private long timestamp;
    private String timeZone;
    // payment information
    private String refNo;
    private String paymentDate;
    /**
     * Null until set, and values from fromJson always carry two decimal places. It is parcelled
     * through Java serialization rather than as text.
     */
    private BigDecimal amount;
    private String currency;
    private String language;
    private String extraField1;
    private String extraField2;
    /**
     * Starts as "" rather than null, so a null check on it passes for a request whose discount was
     * never set.
     */
    private String discount;
    /**
     * These six fields are public and are also accessed directly, as DoPaymentThread does with
     * responseCode.
     */
    public String confirmId;
    /**
     * Filled from the JSON key "Status". The value 10 is the only one that lets fromJson read
     * VoidStatus.
     */
    public int status;
    public String payerId;
    /**
     * Neither constructor default nor fromJson sets this, so it stays 0 unless assigned directly
     * or restored from a Parcel. DoPaymentThread compares it with 373.
     */
    public int responseCode;
    public String sessionKey;
    public String paymentType;
    private String description;
    /**
     * This class has no setter for it, so only the Parcel constructor can give it a value other
     * than 0.
     */
    private int payMode;
    /**
     * Stays -1 until set; fromJson changes it only when Status is 10 and a VoidStatus key exists.
     */
    private int voidStatus;

    public PaymentRequest() {
        sessionKey = "";
        status = 0;
        paymentType = "";
        description = "";
        payMode = 0;
        voidStatus = -1;
        extraField1 = "";
        extraField2 = "";
        discount = "";
    }

    /**
     * Reads values in exactly the order and types that writeToParcel writes them. An added,
     * removed or reordered field on one side shifts every later read, for example an int read
     * where a String was written. The defaults at the top are all overwritten by the reads below,
     * so a null written for a String comes back as null, not as the default.
     */
    protected PaymentRequest(Parcel parcel) {
        this.sessionKey = "";
        this.status = 0;
        this.paymentType = "";
        this.description = "";
        this.payMode = 0;
        this.voidStatus = -1;
        this.extraField1 = "";
        this.extraField2 = "";
        this.discount = "";
        this.sessionKey = parcel.readString();
        this.responseCode = parcel.readInt();
        this.status = parcel.readInt();
        this.payerId = parcel.readString();
        this.paymentType = parcel.readString();
        this.confirmId = parcel.readString();
        this.merchantName = parcel.readString();
        this.merchantCode = parcel.readString();
        this.customerName = parcel.readString();
        this.customerEmail = parcel.readString();
        this.customerMobile = parcel.readString();
        this.customerPostCode = parcel.readString();
        this.customerContact = parcel.readString();
        this.remark = parcel.readString();
        this.createDate = parcel.readString();
        this.prodDesc = parcel.readString();
        this.signature = parcel.readString();
        this.responseUrl = parcel.readString();
        this.backendUrl = parcel.readString();
        this.description = parcel.readString();
        this.voidStatus = parcel.readInt();
        this.payMode = parcel.readInt();
        this.transId = parcel.readString();
        this.extraInfo = parcel.readString();
        this.timestamp = parcel.readLong();
        this.timeZone = parcel.readString();
        this.refNo = parcel.readString();
        this.paymentDate = parcel.readString();
        // The cast matches writeSerializable(amount) in writeToParcel; any other object in this
        // slot would throw ClassCastException.
        this.amount = (BigDecimal)parcel.readSerializable();
        this.currency = parcel.readString();
        this.language = parcel.readString();
        this.extraField1 = parcel.readString();
        this.extraField2 = parcel.readString();
        this.discount = parcel.readString();
    }

    /**
     * Never returns null: a null object gives a default instance. Keys are case-sensitive and are
     * read in the order below. Fields with no key here, such as TransId, Discount, paymentType and
     * description, keep their defaults.
     */
    public static PaymentRequest fromJson(JSONObject object) {
        PaymentRequest request = new PaymentRequest();
        if (null != object) {
            try {
                request = new PaymentRequest();
                if (object.has("ConfirmID")) {
                    request.setConfirmId(object.getString("ConfirmID"));
                }

                if (object.has("CustomerName")) {
                    request.setCustomerName(object.getString("CustomerName"));
                }

                if (object.has("CustomerEmail")) {
                    request.setCustomerEmail(object.getString("CustomerEmail"));
                }

                if (object.has("CreateDate")) {
                    request.setCreateDate(object.getString("CreateDate"));
                }

                // Amount is parsed, formatted with "#0.00", and then rebuilt as a BigDecimal from
                // that text, so it always has scale 2. For example, "10.5" becomes 10.50, and
                // "7.125" becomes 7.12 under DecimalFormat's default half-even rounding. Parsing
                // stops at the first character it cannot use, so "12.5abc" gives 12.50. The JSON's
                // "." is the decimal point whatever the device's locale, so US symbols are used.
                if (object.has("Amount")) {
                    DecimalFormat format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

                    try {
                        Number number = format.parse(object.getString("Amount"));
                        // Formatting and then rebuilding from the text fixes the scale at two. For
                        // example, 3 becomes 3.00, which compareTo treats as equal to 3 but equals
                        // does not.
                        request.setAmount(new BigDecimal(format.format(number)));
                    } catch (ParseException e) {
                        // Amount text with no leading number, such as "abc", throws here. amount
                        // stays null, and the remaining keys are still read because this try is
                        // nested.
                        e.printStackTrace();
                    }
                }

                if (object.has("Currency")) {
                    request.setCurrency(object.getString("Currency"));
                }

                if (object.has("MerchantCode")) {
                    request.setMerchantCode(object.getString("MerchantCode"));
                }

                if (object.has("RefNo")) {
                    request.setRefNo(object.getString("RefNo"));
                }

                if (object.has("ProdDesc")) {
                    request.setProdDesc(object.getString("ProdDesc"));
                }

                if (object.has("CustomerContact")) {
                    request.setCustomerContact(object.getString("CustomerContact"));
                }

                if (object.has("Remark")) {
                    request.setRemark(object.getString("Remark"));
                }

                if (object.has("Lang")) {
                    request.setLanguage(object.getString("Lang"));
                }

                if (object.has("Signature")) {
                    request.setSignature(object.getString("Signature"));
                }

                if (object.has("BackendURL")) {
                    request.setBackendUrl(object.getString("BackendURL"));
                }

                if (object.has("ResponseURL")) {
                    request.setResponseUrl(object.getString("ResponseURL"));
                }

                if (object.has("CustomerMobile")) {
                    request.setCustomerMobile(object.getString("CustomerMobile"));
                }

                if (object.has("CustomerPostCode")) {
                    request.setCustomerPostCode(object.getString("CustomerPostCode"));
                }

                if (object.has("xfield1")) {
                    request.setExtraField1(object.getString("xfield1"));
                }

                if (object.has("xfield2")) {
                    request.setExtraField2(object.getString("xfield2"));
                }

                if (object.has("Status")) {
                    request.status = object.getInt("Status");
                }

                // This is checked after Status is read. With no Status key, status stays 0, so
                // VoidStatus is ignored and voidStatus stays -1.
                if (10 == request.status) {
                    if (object.has("VoidStatus")) {
                        request.setVoidStatus(object.getInt("VoidStatus"));
                    }
                }
            } catch (JSONException e) {
                // A JSONException, for instance getInt on a non-numeric Status, stops reading the
                // remaining keys, but the partly filled request is still returned.
                e.printStackTrace();
            }

        }

        return request;
    }

    public String getDiscount() {
        return this.discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setCustomerPostCode(String customerPostCode) {
        this.customerPostCode = customerPostCode;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfirmId() {
        return this.confirmId;
    }

    public void setConfirmId(String confirmId) {
        this.confirmId = confirmId;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    /**
     * Stores the value as given, without the two-decimal formatting that fromJson applies.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getResponseUrl() {
        return this.responseUrl;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    public String getBackendUrl() {
        return this.backendUrl;
    }

    public void setBackendUrl(String backendUrl) {
        this.backendUrl = backendUrl;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCustomerContact() {
        return this.customerContact;
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    public String getProdDesc() {
        return this.prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public String getTransId() {
        return this.transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRefNo() {
        return this.refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getPaymentDate() {
        return this.paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantCode() {
        return this.merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return this.customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPayMode() {
        return this.payMode;
    }

    public String getExtraField1() {
        return this.extraField1;
    }

    public void setExtraField1(String extraField1) {
        this.extraField1 = extraField1;
    }

    public String getExtraField2() {
        return this.extraField2;
    }

    public void setExtraField2(String extraField2) {
        this.extraField2 = extraField2;
    }

    public int getVoidStatus() {
        return this.voidStatus;
    }

    public void setVoidStatus(int voidStatus) {
        this.voidStatus = voidStatus;
    }

    /**
     * 0 tells Android that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 34 instance fields. This order is the format the Parcel constructor reads back,
     * so any new field needs a write here and a read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionKey);
        dest.writeInt(this.responseCode);
        dest.writeInt(this.status);
        dest.writeString(this.payerId);
        dest.writeString(this.paymentType);
        dest.writeString(this.confirmId);
        dest.writeString(this.merchantName);
        dest.writeString(this.merchantCode);
        dest.writeString(this.customerName);
        dest.writeString(this.customerEmail);
        dest.writeString(this.customerMobile);
        dest.writeString(this.customerPostCode);
        dest.writeString(this.customerContact);
        dest.writeString(this.remark);
        dest.writeString(this.createDate);
        dest.writeString(this.prodDesc);
        dest.writeString(this.signature);
        dest.writeString(this.responseUrl);
        dest.writeString(this.backendUrl);
        dest.writeString(this.description);
        dest.writeInt(this.voidStatus);
        dest.writeInt(this.payMode);
        dest.writeString(this.transId);
        dest.writeString(this.extraInfo);
        dest.writeLong(this.timestamp);
        dest.writeString(this.timeZone);
        dest.writeString(this.refNo);
        dest.writeString(this.paymentDate);
        // BigDecimal goes through Java serialization, which keeps its exact digits and scale; for
        // example, 10.50 stays 10.50 rather than becoming 10.5.
        dest.writeSerializable(this.amount);
        dest.writeString(this.currency);
        dest.writeString(this.language);
        dest.writeString(this.extraField1);
        dest.writeString(this.extraField2);
        dest.writeString(this.discount);
    }

    /**
     * Android finds this field by the exact name CREATOR when rebuilding the object, for example
     * from an Intent extra. newArray supports typed arrays of requests.
     */
    public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };
}
