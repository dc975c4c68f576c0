/*
 * Carries the fields of a capture response: status, transaction and reference ids, merchant code,
 * amount, currency, version, signature and three kinds of error data. Every field is a String that
 * starts null, and the final getters and setters store and return it with no checks or conversion.
 * Anything not set by whoever fills the response reads back as null.
 */
package my.com.cytania.ipayunitedsdk.pay.model;

import java.io.Serializable;

/**
 * Response Object
 */

public final class CaptureResObject implements Serializable {

    /**
     * Signature
     */
    private String Signature;
    /**
     * Status
     */
    private String Status;
    /**
     * TransId
     */
    private String TransId;
    /**
     * MerchantCode
     */
    private String MerchantCode;
    /**
     * Amount
     */
    private String Amount;
    /**
     * Currency
     */
    private String Currency;
    /**
     * Version
     */
    private String Version;
    /**
     * ErrDesc
     */
    private String ErrDesc;

    /**
     * These three have no doc comment but work like the rest: null until set. HttpCode is kept as
     * text, so a code such as 200 comes back as "200" and a caller must parse it to compare it as
     * a number.
     */
    private String RefNo;
    private String ErrMsg;
    private String HttpCode;

    public final String getAmount() {
        return Amount;
    }

    public final String getCurrency() {
        return Currency;
    }

    /**
     * ErrDesc and ErrMsg are separate fields, and setting one leaves the other unchanged.
     */
    public final String getErrDesc() {
        return ErrDesc;
    }

    public final String getErrMsg() {
        return ErrMsg;
    }

    public final String getHttpCode() {
        return HttpCode;
    }

    public final String getMerchantCode() {
        return MerchantCode;
    }

    public final String getRefNo() {
        return RefNo;
    }

    public final String getSignature() {
        return Signature;
    }

    public final String getStatus() {
        return Status;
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

    public final void setCurrency(String currency) {
        Currency = currency;
    }

    public final void setErrDesc(String errDesc) {
        ErrDesc = errDesc;
    }

    public final void setErrMsg(String errMsg) {
        ErrMsg = errMsg;
    }

    public final void setHttpCode(String httpCode) {
        HttpCode = httpCode;
    }

    public final void setMerchantCode(String merchantCode) {
        MerchantCode = merchantCode;
    }

    public final void setRefNo(String refNo) {
        RefNo = refNo;
    }

    public final void setSignature(String signature) {
        Signature = signature;
    }

    public final void setStatus(String status) {
        Status = status;
    }

    public final void setTransId(String transId) {
        TransId = transId;
    }

    public final void setVersion(String version) {
        Version = version;
    }
}
