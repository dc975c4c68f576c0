/*
 * Carries a payment order (merchant code, order id, amount, currency, product name and id, remark)
 * between screens as a Parcelable. It is built empty, from a PaymentRequest through from(), or
 * rebuilt from a Parcel through CREATOR, which hands the Parcel to the protected constructor.
 */
package my.com.zalvabex.qrpayment_collect.directpay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;

public class PaymentOrder implements Parcelable {

    /**
     * Android calls CREATOR to rebuild orders from a Parcel and to allocate arrays of them when
     * unparcelling.
     */
    public static final Parcelable.Creator<PaymentOrder> CREATOR = new Parcelable.Creator<PaymentOrder>() {
        @Override
        public PaymentOrder createFromParcel(Parcel source) {
            return new PaymentOrder(source);
        }

        @Override
        public PaymentOrder[] newArray(int size) {
            return new PaymentOrder[size];
        }
    };
    public String merchantCode;
    public String orderId;
    public BigDecimal amount;
    public String currency;
    public String productName;
    public String productId;
    public String remark;

    public PaymentOrder() {
    }

    /**
     * An order the server made (Mini POS, over-counter QR), in the fields the direct payment fills
     * for pay options: RefNo, product, remark, e-mail, amount.
     */
    public static PaymentOrder from(PaymentRequest transaction) {
        // Sets merchantCode from the request's RefNo, orderId from ProdDesc, currency from Remark
        // and productName from CustomerEmail; productId and remark stay null.
        PaymentOrder order = new PaymentOrder();
        order.merchantCode = transaction.getRefNo();
        order.orderId = transaction.getProdDesc();
        order.currency = transaction.getRemark();
        order.productName = transaction.getCustomerEmail();
        order.amount = transaction.getAmount();
        return order;
    }

    protected PaymentOrder(Parcel in) {
        this.merchantCode = in.readString();
        this.orderId = in.readString();
        // BigDecimal goes through the Serializable path because Parcel has no dedicated decimal
        // reader or writer.
        this.amount = (BigDecimal) in.readSerializable();
        this.currency = in.readString();
        this.productName = in.readString();
        this.productId = in.readString();
        this.remark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field, or
        // values land in the wrong fields when the order is rebuilt.
        dest.writeString(this.merchantCode);
        dest.writeString(this.orderId);
        dest.writeSerializable(this.amount);
        dest.writeString(this.currency);
        dest.writeString(this.productName);
        dest.writeString(this.productId);
        dest.writeString(this.remark);
    }
}
