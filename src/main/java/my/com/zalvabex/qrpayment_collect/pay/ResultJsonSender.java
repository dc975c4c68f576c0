/*
 * Implements the same SDK handler as PaymentResultCallback but records results in
 * PaymentResultStore instead of UI fields. Each callback stores its code, then postResult stores a
 * JSON object of its non-null arguments as the result data. Code, message and data go through
 * separate synchronized setters, so a reader between them can see the new code next to the
 * previous data. merchantCode and result are always passed null, so those keys never appear.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import my.com.cytania.ipayunitedsdk.pay.support.PaymentParams;
import my.com.cytania.ipayunitedsdk.pay.PaymentActionHandler;

/**
 * Stores outcomes in PaymentResultStore with the same codes as PaymentResultCallback: 1 from
 * startPayment, 0 from confirmPayment and 2 from abortPayment. Only confirmPayment updates the
 * message; the other two leave the previous message in place.
 */
class ResultJsonSender implements Serializable, PaymentActionHandler {
    ResultJsonSender() {
    }

    @Override
    public void startPayment(String transId, String refNo, String amount, String remark, String authCode, PaymentParams params) {
        PaymentResultStore.setResultCode(1);
        // The JSON gets TransId, RefNo, Amount, Remark and AuthCode, with no ErrDesc.
        postResult(transId, null, refNo, amount, remark, authCode, null, null);
    }

    @Override
    public void confirmPayment(String transId, String refNo, String amount, String remark, String errDesc, PaymentParams params) {
        PaymentResultStore.setResultCode(0);
        PaymentResultStore.setResultMessage(errDesc);
        postResult(transId, null, refNo, amount, remark, null, errDesc, null);
    }

    @Override
    public void abortPayment(String transId, String refNo, String amount, String remark, String errDesc, PaymentParams params) {
        PaymentResultStore.setResultCode(2);
        postResult(transId, null, refNo, amount, remark, null, errDesc, null);
    }

    /**
     * Each null argument is left out rather than stored as JSON null. For example, transId "T1"
     * and amount "5.00" with the rest null give {"TransId":"T1","Amount":"5.00"}, with amount kept
     * as a string.
     */
    private void postResult(String transId, String merchantCode, String refNo, String amount, String remark, String authCode, String errDesc, String result) {
        JSONObject jsResult = new JSONObject();

        try {
            if (transId != null) {
                jsResult.put("TransId", transId);
            }

            if (merchantCode != null) {
                jsResult.put("MerchantCode", merchantCode);
            }

            if (refNo != null) {
                jsResult.put("RefNo", refNo);
            }

            if (amount != null) {
                jsResult.put("Amount", amount);
            }

            if (remark != null) {
                jsResult.put("Remark", remark);
            }

            if (authCode != null) {
                jsResult.put("AuthCode", authCode);
            }

            if (errDesc != null) {
                jsResult.put("ErrDesc", errDesc);
            }

            if (result != null) {
                jsResult.put("Result", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs even if a put failed partway, storing whatever was added. With every argument
        // null, the stored text is "{}".
        PaymentResultStore.setResultData(jsResult.toString());
    }
}
