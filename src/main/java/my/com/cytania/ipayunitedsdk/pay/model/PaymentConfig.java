/*
 * Collects the settings for one payment as a serializable bean: merchant credentials, amount,
 * currency and country, customer contact, card data, callback URLs and scan or terminal data. Most
 * String setters pass their input through TextUtils.isEmpty and ignore null or "", so defaults
 * such as "MYR", "MY" and "ISO-8859-1" survive until a non-empty value replaces them. A value set
 * that way cannot be cleared back to empty. The remaining setters store whatever they get. No
 * accessor reads another field, so calls may come in any order.
 */
package my.com.cytania.ipayunitedsdk.pay.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Model holding the payment configuration
 */
public class PaymentConfig implements Serializable {


    /**
     * env, fixPaymentId, paymentId and ccYear start at 0. total, scanMode, voidEnv,
     * pin, paymentType and transId start null. Every other String starts empty or at one
     * of the defaults below.
     */
    private int env;
    /**
     * Starting these at "" means their getters return empty text rather than null while unset, and
     * the guarded setters keep them non-null because they ignore null.
     */
    private String merchantKey = "";
    private String merchantCode = "";
    private String refNo = "";
    /**
     * setCurrency(null) or setCurrency("") leaves "MYR" in place, while setCurrency("USD")
     * replaces it.
     */
    private String currency = "MYR";
    private String plan = "";

    private String billDesc = "";
    private String userName = "";
    private String userEmail = "";
    private String userContactNo = "";
    private String scanMode;
    private String ccHolderName = "";
    private String googlePayToken = "";

    /**
     * Boxed Double, so reading an unset total into a double unboxes null and throws
     * NullPointerException.
     */
    private Double total;
    private String remark = "";
    private String promoCode = "";
    private String tokenId = "";
    private String actionType = "";
    private String voidEnv;
    private String extraField1 = "";

    /**
     * Stays "ISO-8859-1" unless setCharset receives a non-empty name. The name is not checked
     * against the charsets the platform supports.
     */
    private String charset = "ISO-8859-1";
    private String country = "MY";
    private String ccNo = "";
    private String hashAlgorithm = "SHA256";
    private int fixPaymentId;

    private String pin;
    private String paymentType;
    private String extraField2 = "";
    private String responseUrl = "";

    private String backendUrl = "";
    private String transId;
    private String barcodeNo = "";
    private String terminalId = "";

    private String sdkVersion = "";
    private String deviceModel = "";
    private String deviceId = "";

    private String ccCvv = "";
    /**
     * The explicit 0 matches ccYear's implicit default, so both card date fields read 0 until set.
     */
    private int ccMonth = 0;

    private int paymentId;
    private int ccYear;


    /**
     * Values come only through setters. plan, tokenId, promoCode, actionType, sdkVersion,
     * deviceModel, deviceId and fixPaymentId have no setter here, so their getters return the initial
     * value unless deserialization sets them.
     */
    public PaymentConfig() {
    }

    public String getExtraField1() {
        return extraField1;
    }

    public String getBillDesc() {
        return billDesc;
    }

    public String getRemark() {
        return remark;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBackendUrl() {
        return backendUrl;
    }

    public int getPaymentId() {
        return paymentId;
    }

    /**
     * Returns null, not 0.0, unless setTotal was called.
     */
    public Double getTotal() {
        return total;
    }

    public String getUserContactNo() {
        return userContactNo;
    }

    public String getBarcodeNo() {
        return barcodeNo;
    }

    public String getTransId() {
        return transId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getPin() {
        return pin;
    }

    public String getGooglePayToken() {
        return googlePayToken;
    }

    public int getFixPaymentId() {
        return fixPaymentId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getScanMode() {
        return scanMode;
    }

    public String getPlan() {
        return plan;
    }

    public String getActionType() {
        return actionType;
    }


    public String getCharset() {
        return charset;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getVoidEnv() {
        return voidEnv;
    }

    public int getEnv() {
        return env;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public String getCcHolderName() {
        return ccHolderName;
    }

    public String getCcNo() {
        return ccNo;
    }

    public String getCcCvv() {
        return ccCvv;
    }

    public int getCcMonth() {
        return ccMonth;
    }

    public int getCcYear() {
        return ccYear;
    }

    public String getExtraField2() {
        return extraField2;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }


    /**
     * No check is made, so null, zero or negative totals are stored as given.
     */
    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so setRemark(null) keeps the earlier remark.
     * A single space is not empty and is stored.
     */
    public void setRemark(String remark) {
        if (!TextUtils.isEmpty(remark))
            this.remark = remark;
    }

    public void setBillDesc(String billDesc) {
        if (!TextUtils.isEmpty(billDesc))
            this.billDesc = billDesc;
    }

    /**
     * Unlike the guarded setters, this one stores null or empty as given. The same holds for
     * ccCvv, terminalId, pin, googlePayToken, paymentType and scanMode.
     */
    public void setVoidEnv(String voidEnv) {
        this.voidEnv = voidEnv;
    }

    public void setResponseUrl(String responseUrl) {
        if (!TextUtils.isEmpty(responseUrl))
            this.responseUrl = responseUrl;
    }

    public void setCcHolderName(String ccHolderName) {
        if (!TextUtils.isEmpty(ccHolderName))
            this.ccHolderName = ccHolderName;
    }

    public void setCcNo(String ccNo) {
        if (!TextUtils.isEmpty(ccNo))
            this.ccNo = ccNo;
    }

    /**
     * Unguarded, so passing null replaces the "" default and getCcCvv then returns null.
     */
    public void setCcCvv(String ccCvv) {
        this.ccCvv = ccCvv;
    }

    public void setExtraField1(String extraField1) {
        if (!TextUtils.isEmpty(extraField1))
            this.extraField1 = extraField1;
    }

    public void setExtraField2(String extraField2) {
        if (!TextUtils.isEmpty(extraField2))
            this.extraField2 = extraField2;
    }


    public void setBackendUrl(String backendUrl) {
        if (!TextUtils.isEmpty(backendUrl))
            this.backendUrl = backendUrl;
    }


    public void setUserName(String userName) {
        if (!TextUtils.isEmpty(userName))
            this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        if (!TextUtils.isEmpty(userEmail))
            this.userEmail = userEmail;
    }

    public void setUserContactNo(String userContactNo) {
        if (!TextUtils.isEmpty(userContactNo))
            this.userContactNo = userContactNo;
    }

    public void setBarcodeNo(String barcodeNo) {
        if (!TextUtils.isEmpty(barcodeNo))
            this.barcodeNo = barcodeNo;
    }

    /**
     * Guarded against empty input, but the field starts null, so getTransId returns null until
     * a non-empty name is set.
     */
    public void setTransId(String transId) {
        if (!TextUtils.isEmpty(transId))
            this.transId = transId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setGooglePayToken(String googlePayToken) {
        this.googlePayToken = googlePayToken;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setScanMode(String scanMode) {
        this.scanMode = scanMode;
    }

    /**
     * An empty argument keeps the current charset, so a bad name only surfaces wherever the
     * charset is later used.
     */
    public void setCharset(String charset) {
        if (!TextUtils.isEmpty(charset))
            this.charset = charset;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Any int is accepted, and 0 is also the value before this is called.
     */
    public void setEnv(int env) {
        this.env = env;
    }

    /**
     * No range check is made; zero or negative months are stored as they are.
     */
    public void setCcMonth(int ccMonth) {
        this.ccMonth = ccMonth;
    }

    /**
     * Stored as given; neither a two- nor a four-digit form is enforced.
     */
    public void setCcYear(int ccYear) {
        this.ccYear = ccYear;
    }

    /**
     * Stored unchecked.
     */
    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Default "MY"; an empty input keeps whatever country is currently stored.
     */
    public void setCountry(String country) {
        if (!TextUtils.isEmpty(country))
            this.country = country;
    }

    public void setCurrency(String currency) {
        if (!TextUtils.isEmpty(currency))
            this.currency = currency;
    }

    public void setMerchantCode(String merchantCode) {
        if (!TextUtils.isEmpty(merchantCode))
            this.merchantCode = merchantCode;
    }

    /**
     * Once a non-empty key is set it can only be replaced by another non-empty key, never cleared.
     */
    public void setMerchantKey(String merchantKey) {
        if (!TextUtils.isEmpty(merchantKey))
            this.merchantKey = merchantKey;
    }

    public void setRefNo(String refNo) {
        if (!TextUtils.isEmpty(refNo))
            this.refNo = refNo;
    }

}
