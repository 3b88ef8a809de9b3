/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both directions build their key from the caller's string through
 * buildKeySpec and use the same fixed IV. Text can therefore only be decrypted with the same key
 * string that encrypted it. Any exception is logged under the "SUN" tag and reported to the caller
 * as an empty string instead of being thrown. getSecretKey joins the results of three private
 * helpers into one key string.
 */
package com.syvafen.filecleaner.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import com.syvafen.filecleaner.utils.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * substring(8, 24) keeps 16 characters, the 16-byte block size that CBC needs for its IV. It
     * is computed once, when the class loads.
     */
    private final static String iv = Md5Utils.md5("bcurd_2022").substring(8, 24);
    public static String transformation = "AES/CBC/PKCS5Padding";

    public static String decrypt(String data, String key) {
        try {
            // The input is Base64-decoded before decryption. Malformed Base64, a wrong key or
            // damaged ciphertext throws inside this try, so the method ends at the empty-string
            // return below.
            byte[] decodedData = new BASE64Decoder().decodeBuffer(data);
            SecretKeySpec secretKeySpec = buildKeySpec(key);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] dataBytes = cipher.doFinal(decodedData);
            return new String(dataBytes, "UTF-8");
        } catch (Exception e) {
            LogUtils.error("SUN", "aes解密失败");
        }
        return "";
    }

    public static String encrypt(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = buildKeySpec(key);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,
                    new IvParameterSpec(iv.getBytes()));
            // Plaintext is encoded as UTF-8 to match the UTF-8 decoding in decrypt, so non-ASCII
            // text round-trips.
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            return new BASE64Encoder().encode(encrypted);
        } catch (Exception e) {
            LogUtils.error("SUN", "aes加密失败");
        }
        return "";
    }

    private static String getKeyPrefix() {
        String ndkVersion = "abcd";
        return ndkVersion;
    }

    private static String getKeySuffix() {
        String androidVersion = "nnnnnn";
        return androidVersion;
    }

    /**
     * Appends the decimal numbers 1 through nums. For example, middle(3) gives "123". Past 9 the
     * result grows by two characters per number, so middle(11) gives "1234567891011".
     */
    private static String middle(int nums) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= nums; i++) {
            sb.append(i);
        }
        return sb.toString();
    }

    public static String getSecretKey() {
        return new StringBuffer().append(getKeyPrefix()).append(getKeySuffix()).append(middle(6)).toString();
    }

    /**
     * Always produces a 128-bit AES key. Key bytes in the platform default charset are copied up
     * to 16. Longer keys are cut off, and shorter ones are left padded with zero bytes: a 5-byte
     * key becomes those 5 bytes followed by 11 zeros.
     */
    private static SecretKeySpec buildKeySpec(String key) throws Exception {
        byte[] bytes = key.getBytes();
        byte[] oskey = new byte[128 / 8];

        int i = 0;
        while (i < bytes.length && i < oskey.length) {
            oskey[i] = (byte) bytes[i];
            i++;
        }
        SecretKeySpec key_spec = new SecretKeySpec(oskey, "AES");
        return key_spec;
    }
}
