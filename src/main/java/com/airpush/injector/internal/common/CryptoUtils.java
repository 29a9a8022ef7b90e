package com.airpush.injector.internal.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * Xors the data with the key's bytes, repeated; applying it twice gives the data back. A null
     * key counts as the text "null".
     */
    public static byte[] xor(byte[] data, String key) {
        byte[] k = String.valueOf(key).getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    /**
     * MD5 of the text followed by the salt, as 32 lower-case hex digits, so it can be part of a
     * table name.
     */
    public static String md5(String text, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest((text + salt).getBytes())));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
