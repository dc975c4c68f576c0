/*
 * Carries one payment's Google Pay settings: processor and merchant identifiers, environment, API
 * version, accepted card networks, currency, CVC requirement and merchant details. Each field
 * carries Gson annotations, so JSON keys such as GPProcessorName or RequireCVC2 map onto it. The
 * object is passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the twelve fields in the same order and with the same types, because a
 * Parcel holds only raw values and no field names.
 */
package my.com.cytania.ipayunitedsdk.googlepay;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GooglePayParams implements Parcelable {
    /*
    Additional constructor to allow deserialization
     */
    protected GooglePayParams(Parcel in) {
        // Reads must follow writeToParcel's order exactly. Inserting, removing or reordering one
        // read shifts every later field onto the wrong bytes.
        processorName = in.readString();
        merchantId = in.readString();
        instanceEnvironment = in.readString();
        apiVersion = in.readInt();
        apiVersionMinor = in.readInt();
        allowedCardNetworks = in.createStringArrayList();
        merchantCode = in.readString();
        currency = in.readString();
        errorCode = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any nonzero byte reads back as true.
        requireCvc2 = in.readByte() != 0;
        merchantName = in.readString();
        merchantResponseDomain = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel. newArray supplies typed
     * arrays for parcelled collections.
     */
    public static final Creator<GooglePayParams> CREATOR = new Creator<GooglePayParams>() {
        @Override
        public GooglePayParams createFromParcel(Parcel in) {
            return new GooglePayParams(in);
        }

        @Override
        public GooglePayParams[] newArray(int size) {
            return new GooglePayParams[size];
        }
    };

    public String getInstanceEnvironment() {
        return instanceEnvironment;
    }

    public String getProcessorName() {
        return processorName;
    }

    public int getApiVersion() {
        return this.apiVersion;
    }

    public int getApiVersionMinor() {
        return this.apiVersionMinor;
    }

    public List<String> getAllowedCardNetworks() {
        return this.allowedCardNetworks;
    }

    public String getMerchantCode() {
        return this.merchantCode;
    }

    public String getCurrency() {
        return this.currency;
    }

    public boolean getRequireCvc2() {
        return this.requireCvc2;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public String getMerchantResponseDomain() {
        return this.merchantResponseDomain;
    }

    /**
     * No-argument constructor, leaving every field at its Java default until a deserializer or
     * other code sets it.
     */
    public GooglePayParams() {
    }

    @SerializedName("GPProcessorName")
    @Expose
    private String processorName;

    @SerializedName("GPMerchantId")
    @Expose
    private String merchantId;

    @SerializedName("InstanceEnvironment")
    @Expose
    private String instanceEnvironment;

    @SerializedName("ApiVersion")
    @Expose
    private int apiVersion;

    @SerializedName("ApiVersionMinor")
    @Expose
    private int apiVersionMinor;

    @SerializedName("AllowedCardNetworks")
    @Expose
    private List<String> allowedCardNetworks;

    @SerializedName("MerchantCode")
    @Expose
    private String merchantCode;

    @SerializedName("Currency")
    @Expose
    private String currency;

    @SerializedName("ErrorCode")
    @Expose
    private String errorCode;

    @SerializedName("RequireCVC2")
    @Expose
    private boolean requireCvc2;

    @SerializedName("MerchantName")
    @Expose
    private String merchantName;

    @SerializedName("MerchantResponseDomain")
    @Expose
    private String merchantResponseDomain;

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout that the Parcel constructor reads back; keep both
        // lists aligned when adding a field.
        dest.writeString(processorName);
        dest.writeString(merchantId);
        dest.writeString(instanceEnvironment);
        dest.writeInt(apiVersion);
        dest.writeInt(apiVersionMinor);
        dest.writeStringList(allowedCardNetworks);
        dest.writeString(merchantCode);
        dest.writeString(currency);
        dest.writeString(errorCode);
        dest.writeByte((byte) (requireCvc2 ? 1 : 0));
        dest.writeString(merchantName);
        dest.writeString(merchantResponseDomain);
    }
}
