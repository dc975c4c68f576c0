/*
 * Holds a payer's merchant code, name, email, phone, postal address, country and description as
 * string properties. Each is read and written through its own getter and setter, with no checks or
 * conversion.
 */
package my.com.zalvabex.qrpayment_collect.pay;

public class PayerDetails {

    /**
     * No constructor is declared, so every field starts null, and its getter returns null until
     * the matching setter runs.
     */
    private String merchantCode;

    private String name;

    private String email;

    private String phone;

    private String address;

    private String state;

    private String city;

    /**
     * Kept as text, so a postcode with leading zeros keeps them.
     */
    private String postcode;

    private String country;

    /**
     * Free text; nothing here limits its length or content.
     */
    private String description;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
