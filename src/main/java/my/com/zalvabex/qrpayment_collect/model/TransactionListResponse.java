/*
 * Gson model of a transaction list reply: a total record count plus the transaction records under
 * "Data"; both stay null when their keys are missing.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionListResponse {

    public TransactionListResponse() {
    }

    @SerializedName("TotalRecord")
    @Expose
    public Integer totalRecord;

    @SerializedName("Data")
    @Expose
    public List<TransactionRecord> data;

}
