/*
 * Gson model of a configuration reply holding an error code and the merchant configuration, both
 * exposed through getters only.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @SerializedName("ErrorCode")
    @Expose
    private String errorCode;

    @SerializedName("Data")
    @Expose
    private MerchantConfig data;

    public String getErrorCode() {
        return errorCode;
    }

    public MerchantConfig getData() {
        return data;
    }
}
