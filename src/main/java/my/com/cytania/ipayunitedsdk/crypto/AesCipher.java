/*
 * Encrypts text with AES in CBC mode using the key and IV fixed in the fields. encrypt pads the
 * text with spaces and runs the cipher made in the constructor; toHex renders the resulting bytes
 * as hex.
 */
package my.com.cytania.ipayunitedsdk.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;

    private String iv = "IV_PLACEHOLDER16";
    private String keyString = "KEY_PLACEHOLDER!";

    /**
     * If the cipher cannot be created, the error is only printed and cipher stays null. A later
     * encrypt then fails inside its try and is rethrown with the [encrypt] prefix.
     */
    public AesCipher() {
        ivSpec = new IvParameterSpec(iv.getBytes());
        keySpec = new SecretKeySpec(keyString.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    public static String toHex(byte bytes[]) {
        if (bytes == null) {
            return null;
        }

        String content = "";
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xFF) < 0x10) {
                content = content + "0";
            }
            content = content + Integer.toHexString(bytes[i] & 0xFF);
        }

        return content;
    }

    private static String padWithSpaces(String msg) {
        int l = msg.length();
        // Always adds 1 to 16 spaces: 5 chars get 11 to reach 16, while 16 chars get a full 16
        // more to reach 32.
        int pad = 16 - (l % 16);
        for (int i = 0; i < pad; i++) {
            msg += " ";
        }
        return msg;
    }

    public byte[] encrypt(String plaintext)
            throws Exception {
        if (plaintext == null || plaintext.length() == 0)
            throw new Exception("Empty string");
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS5Padding then adds one more block, so a 5-character ASCII string becomes 32
            // bytes of ciphertext.
            return (cipher.doFinal(padWithSpaces(plaintext).getBytes()));
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }
}
