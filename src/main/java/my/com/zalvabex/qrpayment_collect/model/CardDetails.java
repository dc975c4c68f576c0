/*
 * Holds a card's number, holder name and expiry as three strings and moves them between Android
 * components as a Parcelable.
 */
package my.com.zalvabex.qrpayment_collect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardDetails implements Parcelable {

    public String cardNumber;
    public String cardHolder;
    public String expiry;

    public CardDetails(){ }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other puts values into the wrong fields.
     */
    protected CardDetails(Parcel in) {
        cardNumber = in.readString();
        cardHolder = in.readString();
        expiry = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(cardHolder);
        dest.writeString(expiry);
    }

    public static final Parcelable.Creator<CardDetails> CREATOR = new Parcelable.Creator<CardDetails>() {
        @Override
        public CardDetails createFromParcel(Parcel parcel) {
            return new CardDetails(parcel);
        }

        @Override
        public CardDetails[] newArray(int i) {
            return new CardDetails[i];
        }
    };

}
