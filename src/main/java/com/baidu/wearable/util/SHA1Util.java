/*
 * Feeds key and then data into one digest, so the result is the SHA-1 of their concatenation.
 */
package com.baidu.wearable.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs request bodies: the SHA-1 of the key followed by the data (both UTF-8), as lowercase hex.
 */
public class SHA1Util {

    public static String sha1(String key, String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(key.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte is masked to 0..255 and printed as two digits, so the result is always
                // 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
