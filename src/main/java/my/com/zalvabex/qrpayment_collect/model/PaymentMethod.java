/*
 * Describes one payment method: its id, currency code and instrument. Gson fills it from a reply,
 * and it is passed between Android components as a Parcelable. The parcel constructor and
 * writeToParcel carry the three fields in the same order.
 */
package my.com.zalvabex.qrpayment_collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethod implements Parcelable {

    /**
     * Integer rather than int, so a reply without PM_Id leaves it null instead of 0.
     */
    @SerializedName("PM_Id")
    @Expose
    public Integer paymentMethodId;
    @SerializedName("PM_CurrencyCode")
    @Expose
    public String currencyCode;
    @SerializedName("PM_Instrument")
    @Expose
    public String instrument;

    public PaymentMethod() {
    }

    /**
     * Read order must match writeToParcel. readValue gives back the null or Integer that
     * writeValue stored.
     */
    protected PaymentMethod(Parcel in) {
        paymentMethodId = (Integer) in.readValue(Integer.class.getClassLoader());
        currencyCode = in.readString();
        instrument = in.readString();
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeInt, because the id may be null and writeInt cannot carry a
        // null.
        dest.writeValue(paymentMethodId);
        dest.writeString(currencyCode);
        dest.writeString(instrument);
    }

}
