package my.com.zalvabex.qrpayment_collect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Query parameters passed between components as a Parcelable.
 */
public class TransactionParams implements Parcelable{

    public int pageNumber;
    public int pageSize;
    public String productCode;
    public String paymentType;
    public String agencyCode;
    public String transId;
    public String customerEmail;


    public TransactionParams() {
    }

    /**
     * The argument named customerEmail is stored in agencyCode, and the customerEmail field stays
     * null.
     */
    public TransactionParams(int pageNumber, int pageSize, String productCode, String paymentType, String customerEmail, String transId) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.productCode = productCode;
        this.paymentType = paymentType;
        this.agencyCode = customerEmail;
        this.transId = transId;
    }

    /**
     * The argument named customerEmail goes to agencyCode here as well. customerEmail2 fills
     * customerEmail.
     */
    public TransactionParams(int pageNumber, int pageSize, String productCode, String paymentType, String customerEmail, String transId, String customerEmail2) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.productCode = productCode;
        this.paymentType = paymentType;
        this.agencyCode = customerEmail;
        this.transId = transId;
        this.customerEmail = customerEmail2;
    }

    /**
     * Read order must match writeToParcel exactly: two ints, then five strings.
     */
    protected TransactionParams(Parcel in) {
        pageNumber = in.readInt();
        pageSize = in.readInt();
        productCode = in.readString();
        paymentType = in.readString();
        agencyCode = in.readString();
        transId = in.readString();
        customerEmail = in.readString();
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

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNumber);
        dest.writeInt(pageSize);
        dest.writeString(productCode);
        dest.writeString(paymentType);
        dest.writeString(agencyCode);
        dest.writeString(transId);
        dest.writeString(customerEmail);
    }

}
