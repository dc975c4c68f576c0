/*
 * Gson model that reads the "ErrMsg" field of a JSON error body into errMsg.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorMessageResponse {

    @SerializedName("ErrMsg") @Expose public String errMsg;

}
