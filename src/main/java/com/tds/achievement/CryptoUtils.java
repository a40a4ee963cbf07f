/*
 * Turns cache text into an EncryptData of alias and serialized string, and back again. Decryption
 * rebuilds the key from the alias, so the alias must travel with the data.
 */
package com.tds.achievement;

import android.content.Context;
import android.util.Base64;

import com.tds.common.log.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the achievement caches with AES-GCM. The key of an alias is the SHA-256 of the app's
 * package name and the alias; a file that was altered or made under another key decrypts to null.
 * The stored form is base64(iv) + ":" + base64(ciphertext and tag).
 */
class CryptoUtils {
    private static final String TAG = "CryptoUtils";
    private static final Logger log = Logger.get("achievement_log");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * Built once with the first Context's package name; contexts passed to later getInstance calls
     * are ignored.
     */
    private static CryptoUtils instance;

    private final String packageName;
    private final SecureRandom random = new SecureRandom();

    private CryptoUtils(Context context) {
        packageName = context.getPackageName();
    }

    static synchronized CryptoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoUtils(context);
        }
        return instance;
    }

    /**
     * @return the encrypted text, or null when encryption fails
     */
    EncryptData aesEncrypt(String alias, String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random 12-byte IV on each call, so equal texts encrypt differently; GCM
            // requires that an IV never repeat under one key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(alias), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // base64 never contains ':', so the colon splits cleanly; a 12-byte IV always encodes
            // to 16 characters.
            return new EncryptData(alias, Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            log.e(TAG, e);
            return null;
        }
    }

    /**
     * @return the plain text, or null when the data is malformed, altered or under another key
     */
    String aesDecrypt(EncryptData data) {
        // Limit -1 keeps a trailing empty part. "abc:" therefore gives two parts and still ends in
        // null through the catch below, while "a:b:c" gives three parts and returns null here.
        String[] parts = data.serialized.split(":", -1);
        if (parts.length != 2) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(data.alias),
                    new GCMParameterSpec(TAG_BITS, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log.e(TAG, e);
            return null;
        }
    }

    private SecretKeySpec key(String alias) throws GeneralSecurityException {
        // SHA-256 yields 32 bytes, so the key is AES-256, and the same package and alias always
        // give the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((packageName + ":" + alias).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    static class EncryptData {
        final String alias;
        final String serialized;

        EncryptData(String alias, String serialized) {
            this.alias = alias;
            this.serialized = serialized;
        }

        @Override
        public String toString() {
            // Returns only the serialized form, without the alias.
            return serialized;
        }
    }
}
