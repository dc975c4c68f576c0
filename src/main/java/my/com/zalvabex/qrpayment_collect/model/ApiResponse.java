/*
 * Gson model of an API reply: an error code and an error message, plus payment request data under
 * the "Data" key.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("ErrorCode")
    @Expose
    public String errorCode;

    @SerializedName("ErrorMessage")
    @Expose
    public String errorMessage;

    @SerializedName("Data")
    @Expose
    public PaymentRequest data;

}
