/*
 * Gson model that reads the "ErrorMessage" field of a JSON error body into errorMessage.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("ErrorMessage") @Expose public String errorMessage;

}
