/*
 * Signs a message with HMAC-SHA256 under a secret, both taken as UTF-8 bytes, and returns the
 * 32-byte tag as 64 lowercase hex characters.
 */
package com.taltanix.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 签名 com.taltanix.lib.utils.SignUtil
 */
public class SignUtil {

    /**
     * HMAC-SHA256(message, secret), UTF-8 字节, 小写十六进制
     */
    public static String sha256_HMAC(String message, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null secret or message fails at getBytes with NullPointerException before any
            // signing happens.
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xFF keeps each byte positive, so every byte prints as exactly two
                // hex digits.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Checked crypto failures are rethrown as IllegalStateException, so callers handle no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
