package my.com.zalvabex.qrpayment_collect.pay;

/**
 * Process-wide last payment result. Setters are package-private, so only this package writes. Each
 * accessor locks the class on its own. resultCode starts at 0, the same value
 * ResultJsonSender.confirmPayment stores.
 */
public class PaymentResultStore {
    private static String resultMessage = "";
    private static int resultCode;
    private static String resultData = "";

    public static synchronized int getResultCode() {
        return resultCode;
    }

    static synchronized void setResultCode(int code) {
        resultCode = code;
    }

    public static synchronized String getResultMessage() {
        return resultMessage;
    }

    static synchronized void setResultMessage(String message) {
        resultMessage = message;
    }

    public static synchronized String getResultData() {
        return resultData;
    }

    static synchronized void setResultData(String data) {
        resultData = data;
    }
}
