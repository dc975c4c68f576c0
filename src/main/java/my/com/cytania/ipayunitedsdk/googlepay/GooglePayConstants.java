/*
 * Fixed Google Pay request values: accepted card networks, auth methods, shipping countries, and
 * gateway and tokenization parameter maps. Other code reads them directly as public static fields.
 */
package my.com.cytania.ipayunitedsdk.googlepay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GooglePayConstants {
    // Supported Card Networks
    public static final List<String> allowedCardNetworks = Arrays.asList("AMEX", "MASTERCARD", "VISA");

    // Supported AUTH Methods
    public static final List<String> allowedAuthMethods = Arrays.asList("PAN_ONLY");

    // Countries allowed for Shipping
    public static final List<String> allowedCountryCodes = Arrays.asList("MY");

    /**
     * Double-brace initialization creates an anonymous HashMap subclass. Here final fixes only the
     * reference, so any caller can still put or remove entries.
     */
    public static final HashMap<String, String> gatewayParams = new HashMap<String, String>() {{
        put("gateway", "ipay88");
        put("gatewayMerchantId", "paymentGatewayMerchantId");
    }};


    public static final HashMap<String,String> tokenizationParams = new HashMap<String, String>() {{
        put("protocolVersion","ECv2");
        put("publicKey", "REPLACE_ME");
    }};
}
