/*
 * Holds the values of one capture request as a serializable bean: the environment, merchant code
 * and key, version, country, amount, transaction id, reference number, currency and signature.
 * Each value is only stored and returned by final getters and setters, with no checks and no link
 * between them. Env starts at 0 and every String starts null, so whoever builds the request must
 * set each field it needs before reading it.
 */
package my.com.cytania.ipayunitedsdk.pay.model;

import java.io.Serializable;

/**
 * Declared final, so no subclass can add fields or override the accessors.
 */
public final class CaptureReqObject implements Serializable {
    /**
     * Environment
     */
    private Integer Env = 0;

    /**
     * Merchant Code
     */
    private String MerchantCode;

    /**
     * Merchant Key
     */
    private String MerchantKey;

    /**
     * Version
     */
    private String Version;

    /**
     * Country Code
     */
    private String Country;

    /**
     * Amount
     */
    private String Amount;

    /**
     * Transaction Id
     */
    private String TransId;

    /**
     * Reference No
     */
    private String RefNo;

    /**
     * Currency Code
     */
    private String Currency;

    /**
     * Signature
     */
    private String Signature;

    /**
     * Amount is kept as text, and no numeric format is checked on either side.
     */
    public final String getAmount() {
        return Amount;
    }

    public final String getCountry() {
        return Country;
    }

    public final String getCurrency() {
        return Currency;
    }

    public final Integer getEnv() {
        return Env;
    }

    public final String getMerchantCode() {
        return MerchantCode;
    }

    /**
     * Returns the key exactly as it was set, with null until setMerchantKey is called.
     */
    public final String getMerchantKey() {
        return MerchantKey;
    }

    public final String getRefNo() {
        return RefNo;
    }

    public final String getSignature() {
        return Signature;
    }

    public final String getTransId() {
        return TransId;
    }

    public final String getVersion() {
        return Version;
    }

    public final void setAmount(String amount) {
        Amount = amount;
    }

    public final void setCountry(String country) {
        Country = country;
    }

    public final void setCurrency(String currency) {
        Currency = currency;
    }

    /**
     * Passing null replaces the 0 default, and unboxing the result of getEnv into an int would
     * then throw NullPointerException.
     */
    public final void setEnv(Integer env) {
        Env = env;
    }

    public final void setMerchantCode(String merchantCode) {
        MerchantCode = merchantCode;
    }

    public final void setMerchantKey(String merchantKey) {
        MerchantKey = merchantKey;
    }

    public final void setRefNo(String refNo) {
        RefNo = refNo;
    }

    public final void setSignature(String signature) {
        Signature = signature;
    }

    public final void setTransId(String transId) {
        TransId = transId;
    }

    public final void setVersion(String version) {
        Version = version;
    }
}
