/*
 * Holds the result details of a payment as thirty String fields: ids, amounts, status and error
 * texts, card and bank data, QR code and promotion data. Every field starts as "", and every
 * setter replaces its field without checks, so null can be stored. toString joins all the fields
 * into a multi-line dump. No conversion takes place, so numeric values such as paymentId or
 * discount stay text. Unlike PaymentConfig, the class is not Serializable.
 */
package my.com.cytania.ipayunitedsdk.pay.model;

/**
 * Model holding the details of a payment
 */
public class PaymentDetails {

    /**
     * The "" defaults make getters and toString give empty text, not null, for anything never set.
     */
    private String actionType = "";
    private String bindCardErrDesc = "";
    private String ccName = "";
    private String ccNo = "";
    private String lang = "";
    private String merchantCode = "";
    private String paymentId = "";
    private String paymentType = "";
    private String refNo = "";
    /**
     * Written by setRequery but has no getter here, so the value is only visible through toString.
     */
    private String requery = "";
    private String amount = "";
    private String currency = "";
    private String remark = "";
    /**
     * No setter exists in this class, so getAuthCode returns "" unless something outside these
     * setters sets it.
     */
    private String authCode = "";
    private String status = "";
    private String errDesc = "";
    private String signature = "";
    private String qrCode = "";
    private String bankName = "";
    private String bankCountry = "";
    private String tokenId = "";
    private String transId = "";
    private String xField1 = "";
    private String transStatus = "";
    private String bankMid = "";
    private String httpCode = "";
    private String errorMessage = "";
    private String discount = "";
    private String promoCode = "";
    /**
     * Kept as text here, while PaymentConfig keeps its fixPaymentId as an int.
     */
    private String fixPaymentId = "";

    public String getPaymentType() {
        return paymentType;
    }

    public String getDiscount() {
        return discount;
    }

    public String getRemark() {
        return remark;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getActionType() {
        return actionType;
    }

    public String getBindCardErrDesc() {
        return bindCardErrDesc;
    }

    public String getCcName() {
        return ccName;
    }

    public String getCcNo() {
        return ccNo;
    }

    public String getLang() {
        return lang;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCountry() {
        return bankCountry;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getXField1() {
        return xField1;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public String getBankMid() {
        return bankMid;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getFixPaymentId() {
        return fixPaymentId;
    }

    /**
     * Like every setter here, this stores null as given, and toString then prints "remark: null".
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setBankMid(String bankMid) {
        this.bankMid = bankMid;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setFixPaymentId(String fixPaymentId) {
        this.fixPaymentId = fixPaymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setBindCardErrDesc(String bindCardErrDesc) {
        this.bindCardErrDesc = bindCardErrDesc;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setCcNo(String ccNo) {
        this.ccNo = ccNo;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRequery(String requery) {
        this.requery = requery;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankCountry(String bankCountry) {
        this.bankCountry = bankCountry;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setXField1(String xField1) {
        this.xField1 = xField1;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getErrDesc() {
        return errDesc;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        return status;
    }

    public String getTransId() {
        return transId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    public void setHttpCode(String httpCode) {
        this.httpCode = httpCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    /**
     * Builds one "label: value" line per field, in concatenation order rather than declaration
     * order (bankMid appears after currency). Some labels differ from the field names: bankName
     * prints as "s_Bankname" and bankCountry as "s_Country". The last two labels have no space
     * after the colon, so a promo code ABC prints as "promoCode:ABC".
     */
    @Override
    public String toString() {
        // String concatenation turns a null field into the text "null" instead of throwing.
        return "actionType: " + actionType +
                "\nbindCardErrDescc: " + bindCardErrDesc +
                "\nccName: " + ccName +
                "\nccNo: " + ccNo +
                "\nlang: " + lang +
                "\nmerchantCode: " + merchantCode +
                "\npaymentId: " + paymentId +
                "\npaymentType: " + paymentType +
                "\nrefNo: " + refNo +
                "\nrequery: " + requery +
                "\namount: " + amount +
                "\ncurrency: " + currency +
                "\nBankMID: " + bankMid +
                "\nremark: " + remark +
                "\nauthCode: " + authCode +
                "\nstatus: " + status +
                "\nerrDesc: " + errDesc +
                "\nsignature: " + signature +
                "\nqrCode: " + qrCode +
                "\ns_Bankname: " + bankName +
                "\ns_Country: " + bankCountry +
                "\ntokenId: " + tokenId +
                "\ntransId: " + transId +
                "\nxField1: " + xField1 +
                "\ntransStatus: " + transStatus +
                "\nhttpCode: " + httpCode +
                "\ndiscount: " + discount +
                "\nerrorMessage: " + errorMessage +
                "\npromoCode:" + promoCode +
                "\nfixPaymentID:" + fixPaymentId;
    }
}
