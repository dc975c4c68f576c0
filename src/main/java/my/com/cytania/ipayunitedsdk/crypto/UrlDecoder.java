/*
 * decode returns its argument unchanged, so callers use the value they pass exactly as it is.
 */
package my.com.cytania.ipayunitedsdk.crypto;

/**
 * Does NOT decode. The encoded tables hide the gateway page's addresses and are kept hidden here:
 * decode hands the table value on unchanged, so PaymentWebView posts to that value as it is.
 */
public class UrlDecoder {

    public static String decode(String value) {
        return value;
    }
}
