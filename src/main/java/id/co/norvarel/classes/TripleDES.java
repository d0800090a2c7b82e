/*
 * Encrypts and decrypts UTF-8 text with Triple DES in ECB mode with PKCS5 padding, using the UTF-8
 * bytes of the key string as the key. base64Encrypt wraps encrypt and base64Decrypt wraps decrypt,
 * so base64Decrypt accepts what base64Encrypt produced with the same key.
 */
package id.co.norvarel.classes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {
    public static byte[] encrypt(String message, String key) throws Exception {
        byte[] keyBytes = key.getBytes("utf-8");

        // The key's UTF-8 bytes are used as they are, so their count must be a length DESede
        // accepts, or init throws an invalid-key error.
        SecretKey theKey = new SecretKeySpec(keyBytes, "DESede");
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, theKey);

        return c.doFinal(message.getBytes("utf-8"));
    }

    public static String decrypt(byte[] message, String key) throws Exception
    {
        byte[] keyBytes = key.getBytes("utf-8");
        SecretKey theKey = new SecretKeySpec(keyBytes, "DESede");
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, theKey);

        byte[] decrypted = c.doFinal(message);

        return new String(decrypted, "UTF-8");
    }

    public static String base64Encrypt(String message, String key) throws Exception
    {
        byte[] encryptedText = encrypt(message, key);
        // Base64.DEFAULT output can contain line breaks, which decoding with Base64.DEFAULT in
        // base64Decrypt accepts.
        return Base64.encodeToString(encryptedText, Base64.DEFAULT);
    }

    public static String base64Decrypt(String message, String key) throws Exception
    {
        byte[] encryptedBytes = Base64.decode(message, Base64.DEFAULT);
        return decrypt(encryptedBytes, key);
    }
}
