/*
 * Builds the password string sent to the server by salting the password with the phone number,
 * hashing it with MD5 and formatting the digest as lowercase hex through a private helper.
 */
package com.taltanix.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: 密码摘要 com.taltanix.lib.utils.MD5Utils
 */
public class MD5Utils {

    /**
     * 发送给服务器的密码: MD5(phone + password), 按 UTF-8 取字节, 32 位小写十六进制.
     * 手机号作盐放在密码前面; phone 为 null 时按字符串 "null" 拼接(Java 的字符串拼接规则).
     */
    public static String md5Psw(String phone, String password) {
        return md5(phone + password);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xFF turns the signed byte into 0..255 so %02x prints two digits: byte -1
                // becomes "ff" and byte 10 becomes "0a", so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
