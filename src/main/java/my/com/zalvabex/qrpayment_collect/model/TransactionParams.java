/*
 * Built either with the six-argument constructor, which leaves paymentMethod unset, or with the
 * seven-argument one, or rebuilt from a Parcel. The parcel constructor and writeToParcel carry all
 * seven fields in one fixed order: two ints, then five strings. Getters cover only some fields, so
 * agencyCode and transId are read through the public fields.
 */
package my.com.zalvabex.qrpayment_collect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One e-wallet option of the pay options' lists (payment method id, icon, name and payment
 * type), passed between components as a Parcelable.
 */
public class TransactionParams implements Parcelable{

    public int paymentId;
    public int iconResId;
    public String ewalletName;
    public String paymentType;
    public String agencyCode;
    public String transId;
    public String paymentMethod;


    /**
     * Leaves both ints at 0 and all strings null until the public fields are set directly.
     */
    public TransactionParams() {
    }

    /**
     * paymentMethod stays null.
     */
    public TransactionParams(int paymentId, int iconResId, String ewalletName, String paymentType, String agencyCode, String transId) {
        this.paymentId = paymentId;
        this.iconResId = iconResId;
        this.ewalletName = ewalletName;
        this.paymentType = paymentType;
        this.agencyCode = agencyCode;
        this.transId = transId;
    }

    /**
     * The same, with the payment method's name as the user scan shows it.
     */
    public TransactionParams(int paymentId, int iconResId, String ewalletName, String paymentType, String agencyCode, String transId, String paymentMethod) {
        this.paymentId = paymentId;
        this.iconResId = iconResId;
        this.ewalletName = ewalletName;
        this.paymentType = paymentType;
        this.agencyCode = agencyCode;
        this.transId = transId;
        this.paymentMethod = paymentMethod;
    }

    /**
     * Reads the seven values in the exact order writeToParcel writes them; a mismatch silently
     * shifts the strings into the wrong fields.
     */
    protected TransactionParams(Parcel in) {
        paymentId = in.readInt();
        iconResId = in.readInt();
        ewalletName = in.readString();
        paymentType = in.readString();
        agencyCode = in.readString();
        transId = in.readString();
        // readString gives back the null that writeString stored, so an option built with the
        // six-argument constructor still has a null paymentMethod after the round trip.
        paymentMethod = in.readString();
    }

    public static final Parcelable.Creator<TransactionParams> CREATOR = new Parcelable.Creator<TransactionParams>() {
        @Override
        public TransactionParams createFromParcel(Parcel in) {
            return new TransactionParams(in);
        }

        @Override
        public TransactionParams[] newArray(int size) {
            return new TransactionParams[size];
        }
    };

    public int getPaymentId() {
        return paymentId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getEwalletName() {
        return ewalletName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the parcel constructor: paymentId, iconResId, then the five
        // strings ending with paymentMethod.
        dest.writeInt(paymentId);
        dest.writeInt(iconResId);
        dest.writeString(ewalletName);
        dest.writeString(paymentType);
        dest.writeString(agencyCode);
        dest.writeString(transId);
        dest.writeString(paymentMethod);
    }

}
