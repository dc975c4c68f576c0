/*
 * Computes a hex HMAC-SHA256 signature. hmacSha256 first Base64-encodes both the key and the
 * plaintext without line breaks, then signs the Base64 text of the plaintext using the Base64 text
 * of the key. bytesToHex turns the 32-byte digest into 64 lowercase hex characters.
 */
package my.com.cytania.ipayunitedsdk.api;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String hmacSha256(String plaintext, String key) {
        try {
            String secret = android.util.Base64.encodeToString(key.getBytes("utf-8"), android.util.Base64.NO_WRAP);
            String data = android.util.Base64.encodeToString(plaintext.getBytes("utf-8"), android.util.Base64.NO_WRAP);

            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] hash = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
            return bytesToHex(hash);
        } catch (Exception e) {
            // Any failure, including a null argument, yields null instead of an exception.
            return null;
        }
    }
}
