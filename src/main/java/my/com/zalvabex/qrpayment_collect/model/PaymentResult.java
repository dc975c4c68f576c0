/*
 * Describes the outcome of one payment: merchant and reference, payment and transaction ids,
 * currency, amount, date, product description, status and discount. Gson fills it from a reply,
 * and it crosses Android components as a Parcelable. The parcel constructor and writeToParcel must
 * list the fields in one shared order, which differs from the order they are declared in.
 */
package my.com.zalvabex.qrpayment_collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResult implements Parcelable {
    @SerializedName("MerchantCode")
    @Expose
    public String merchantCode;

    /**
     * Merchant's reference number for this transaction
     */
    @SerializedName("RefNo")
    @Expose
    public String refNo;

    /**
     * A primitive int, so a reply without PaymentId yields 0.
     */
    @SerializedName("PaymentId")
    @Expose
    public int paymentId;

    @SerializedName("TransId")
    @Expose
    public String transId;

    @SerializedName("Currency")
    @Expose
    public String currency;

    @SerializedName("Amount")
    @Expose
    public String amount;

    /**
     * A long, so a missing PaymentDate becomes 0 rather than null.
     */
    @SerializedName("PaymentDate")
    @Expose
    public long paymentDate;

    @SerializedName("ProdDesc")
    @Expose
    public String prodDesc;

    /**
     * Integer, so a missing status stays null. That is why the parcel code uses writeValue and
     * readValue for it rather than the int methods.
     */
    @SerializedName("Status")
    @Expose
    public Integer status;

    @SerializedName("Discount")
    @Expose
    public String discount;

    public PaymentResult() {
    }
    /**
     * refNo is read before merchantCode, the reverse of the declaration order, to match
     * writeToParcel. Any field added or moved must change in both places at once.
     */
    protected PaymentResult(Parcel in) {
        refNo = in.readString();
        merchantCode = in.readString();
        paymentId = in.readInt();
        transId = in.readString();
        currency = in.readString();
        amount = in.readString();
        paymentDate = in.readLong();
        prodDesc = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        discount = in.readString();
    }

    public static final Creator<PaymentResult> CREATOR = new Creator<PaymentResult>() {
        @Override
        public PaymentResult createFromParcel(Parcel in) {
            return new PaymentResult(in);
        }

        @Override
        public PaymentResult[] newArray(int size) {
            return new PaymentResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same ten values, in the same order, that the parcel constructor reads.
        dest.writeString(refNo);
        dest.writeString(merchantCode);
        dest.writeInt(paymentId);
        dest.writeString(transId);
        dest.writeString(currency);
        dest.writeString(amount);
        dest.writeLong(paymentDate);
        dest.writeString(prodDesc);
        dest.writeValue(status);
        dest.writeString(discount);
    }

}
