/*
 * Product record that Gson fills from JSON keys such as "ProductName" and "ProductPrice"; the
 * class is also Serializable. As a PaymentItem it offers its price as the amount, plus its name
 * and its currency code. Items sort by name ignoring case, while equals and hashCode compare only
 * productId. toJson turns one item, a quantity and a customer id into a JSON line-item string.
 */
package my.com.zalvabex.qrpayment_collect.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductItem implements Serializable, Comparable, PaymentItem{


    @SerializedName("ProductName") private String productName;
    @SerializedName("ProductId") private String productId;
    @SerializedName("ProductCode") private String productCode;
    @SerializedName("MerchantCode") private String merchantCode;
    @SerializedName("ProductPrice") private BigDecimal productPrice;
    @SerializedName("Currency") private String currency;
    @SerializedName("Description") private String description;
    @SerializedName("ImagesPath") private String imagesPath;

    /**
     * Starts at zero; no setter is shown, and toJson writes the value as it stands.
     */
    private BigDecimal discountAmount = new BigDecimal(0);

    /**
     * Kept as the Uri's text, because android.net.Uri is not Serializable and this class is.
     */
    private String imageUri;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Uri getImageUri() {
        // Parsed anew on each call; a null string gives a null Uri.
        return imageUri == null ? null : Uri.parse(imageUri);
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri == null ? null : imageUri.toString();
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    @Override
    public BigDecimal getAmount() {
        return productPrice;
    }

    @Override
    public String getName() {
        return productName;
    }

    @Override
    public String getCurrencyCode() {
        return currency;
    }


    public String toJson(int quantity,String customerId) {
        // Every value, numbers included, is wrapped in quotes and followed by a comma, except the
        // last; a null field shows up as the text "null".
        String productid = "\"" + this.getProductId() + "\",";
        String productQuantity = "\"" + quantity + "\",";
        // Price and Amount are rounded half-up to two places: price 3.455 gives "3.46", and with
        // quantity 2, 3.455 × 2 = 6.910 gives "6.91". A null price throws NullPointerException
        // here.
        String price ="\"" + this.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP) + "\",";
        String amount = "\"" + this.getAmount().multiply(new BigDecimal(String.valueOf(quantity)))
                .setScale(2, BigDecimal.ROUND_HALF_UP) + "\",";
        // The discount is written without rescaling, so the default shows as "0".
        String discountAmount = "\"" + this.getDiscountAmount() + "\",";
        String currency = "\"" + this.getCurrencyCode() + "\",";
        String mcode =  "\"" + this.getMerchantCode() + "\",";
        String customer = "\"" + customerId + "\"";

        return "{" +
                "\"ProductId\":" + productid + "" +
                "\"ProductQuantity\":" + productQuantity + "" +
                "\"Price\":" + price + "" +
                "\"Amount\":" + amount + "" +
                "\"DiscountAmount\":" + discountAmount + "" +
                "\"Currency\":" + currency + "" +
                "\"MerchantCode\":" + mcode + "" +
                "\"CustomerId\":" + customer +
                "}";
    }

    public String getDisplayName() {
        return productName;
    }

    public int compareByName(ProductItem another) {
        // Case-insensitive; throws NullPointerException if either name is null.
        return this.productName.compareToIgnoreCase(another.getProductName());
    }

    @Override
    public int compareTo(Object o) {
        // Any object that is not a ProductItem throws ClassCastException.
        ProductItem another = (ProductItem)o;
        return compareByName(another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Requires an exact class match, so a subclass instance never equals a plain ProductItem.
        if (o == null || getClass() != o.getClass())
            return false;

        // Equality rests on productId alone, which must be non-null here and in hashCode; items
        // with the same id are equal even if their names differ, so compareTo and equals can
        // disagree.
        return this.productId.equals(((ProductItem) o).productId);
    }

    @Override
    public int hashCode() {
        return productId.hashCode();
    }
}
