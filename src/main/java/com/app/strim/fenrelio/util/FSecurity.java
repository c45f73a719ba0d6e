/*
 * Hashes strings to lowercase hex with SHA-512 or MD5, and encrypts or decrypts strings with
 * AES/CBC/PKCS5 padding, carrying the ciphertext as Base64 without line breaks. encrypt and
 * decrypt mirror each other, so both must get the same key and IV strings, which are taken as
 * UTF-8 bytes. The cipher methods catch every exception and return null. The hash methods return
 * null for null input.
 */
package com.app.strim.fenrelio.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FSecurity {

    /**
     * Gives 128 hex characters for any non-null input. getBytes uses the platform default charset.
     */
    public static String getSHA512Hash(String data) {
        String hash = null;
        if (data != null) {
            MessageDigest digester = null;
            try {
                digester = MessageDigest.getInstance("SHA-512");
            } catch (NoSuchAlgorithmException ex) {

            }
            digester.update(data.getBytes());
            byte[] hashBytes = digester.digest();

            if (hashBytes != null) {
                StringBuffer sb = new StringBuffer();
                for (int idx = 0; idx < hashBytes.length; ++idx) {
                    byte b = hashBytes[idx];
                    // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded
                    // pair: byte 0x0a becomes 0x10a, then "10a", then "0a".
                    sb.append(Integer.toString((b & 0xff) + 0x100, 16)
                            .substring(1));
                }
                hash = sb.toString();
            }
        }
        return hash;
    }

    /**
     * Same hex encoding as getSHA512Hash, giving 32 characters.
     */
    public static String getMd5Hash(String data) {
        String hash = null;
        if (data != null) {
            MessageDigest digester = null;
            try {
                digester = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ex) {

            }
            digester.update(data.getBytes());
            byte[] hashBytes = digester.digest();


            if (hashBytes != null) {
                StringBuffer sb = new StringBuffer();
                for (int idx = 0; idx < hashBytes.length; ++idx) {
                    byte b = hashBytes[idx];
                    sb.append(Integer.toString((b & 0xff) + 0x100, 16)
                            .substring(1));
                }
                hash = sb.toString();
            }
        }
        return hash;
    }

    public static String encrypt(String key, String initVector, String value) {
        try {
            // AES needs a key of 16, 24 or 32 bytes and a 16-byte IV. Other lengths throw here or
            // in init and end in a null result.
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The plaintext is encoded with the default charset, and decrypt rebuilds the string
            // with it too.
            byte[] encrypted = cipher.doFinal(value.getBytes());

            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String decrypt(String key, String initVector, String encrypted) {
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            // Expects Base64 as produced by encrypt. A wrong key or IV usually fails the padding
            // check, which gives null.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
