/*
 * Read-only Gson model of a merchant's configuration: merchant code, user name, authentication
 * string, currency, description, image path, two country codes and one extra field. Each field is
 * filled from the JSON key in its SerializedName. The fields are private and the class has no
 * setters, so their values come from deserialization.
 */
package my.com.zalvabex.qrpayment_collect.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MerchantConfig {

    /**
     * Gson matches these keys case-sensitively by default, so a reply that spells a key
     * differently leaves that field null.
     */
    @SerializedName("MerchantCode")
    @Expose
    private String merchantCode;
    @SerializedName("ImagePath")
    @Expose
    private String imagePath;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("Authentication")
    @Expose
    private String authentication;
    @SerializedName("Currency")
    @Expose
    private String currency;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("CountryCode")
    @Expose
    private String countryCode;
    /**
     * Filled from a separate key from CountryCode, so the two values can differ and either one can
     * be null on its own.
     */
    @SerializedName("CountryCode2")
    @Expose
    private String countryCode2;
    /**
     * Unlike the other keys, this one is all lowercase and must match the reply exactly.
     */
    @SerializedName("xfield1")
    @Expose
    private String xfield1;

    public String getUserName() {
        return userName;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getCurrency(){
        return currency;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getCountryCode(){
        return countryCode;
    }

    public String getCountryCode2(){
        return countryCode2;
    }

    public String getXfield1(){
        return xfield1;
    }
}
