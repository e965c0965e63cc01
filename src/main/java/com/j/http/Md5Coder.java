/*
 * One lazily made instance wraps a single MessageDigest. Both methods are synchronized because the
 * digest keeps state and must not be used by two threads at once; digest() also resets it for the
 * next call.
 */
package com.j.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text, for signing requests (HttpRestApi.sign).
 */
public class Md5Coder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static Md5Coder mInstance = null;

    /** Null only where the platform has no MD5. */
    public static synchronized Md5Coder getInstance() {
        // A failed lookup leaves mInstance null, so the next call tries again.
        if (mInstance == null) {
            try {
                mInstance = new Md5Coder(MessageDigest.getInstance("MD5"));
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        return mInstance;
    }

    private final MessageDigest mDigest;

    private Md5Coder(MessageDigest digest) {
        mDigest = digest;
    }

    /** The MD5 of the bytes as 32 lowercase hex digits. */
    public synchronized String encode(byte[] data) {
        byte[] digest = mDigest.digest(data);
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // High nibble first, so the byte 0x3c gives "3c". The mask drops the sign bits the
            // shift copies in from negative bytes.
            hex[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
            hex[2 * i + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(hex);
    }
}
