/*
 * Encrypts and decrypts UTF-8 strings with DES. Both directions build their cipher through
 * getCipher from the key string, so a text decrypts only with the key it was encrypted with.
 */
package com.calneno.huatuoyouyue.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding. The key is the first 8 bytes of the key string (UTF-8); the cipher text is
 * Base64 without line breaks.
 */
public class DES {

    private static Cipher getCipher(int mode, String key) throws Exception {
        byte[] keyBytes = new byte[8];
        // A key shorter than 8 UTF-8 bytes makes arraycopy throw. Bytes after the eighth are
        // ignored, so keys that share their first 8 bytes act the same.
        System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
        return cipher;
    }

    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        byte[] data = getCipher(Cipher.ENCRYPT_MODE, encryptKey).doFinal(encryptString.getBytes("UTF-8"));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decryptDES(String decryptString, String decryptKey) throws Exception {
        byte[] data = getCipher(Cipher.DECRYPT_MODE, decryptKey).doFinal(Base64.decode(decryptString, Base64.NO_WRAP));
        return new String(data, "UTF-8");
    }
}
