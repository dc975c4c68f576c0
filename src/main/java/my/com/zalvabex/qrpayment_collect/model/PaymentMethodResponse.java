/*
 * Gson model that unwraps the list of payment methods under the "Data" key; the list stays null
 * when a reply has no such key.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentMethodResponse {

    @SerializedName("Data")
    @Expose
    public ArrayList<PaymentMethod> paymentMethods = null;
}
