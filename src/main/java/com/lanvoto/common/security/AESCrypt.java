/*
 * Encrypts text with AES in CBC mode and packs the result as a 16-byte IV followed by the
 * ciphertext; decrypt splits that layout again. Both sides derive the same 32-byte key by hashing
 * the password, so only the password has to be shared.
 */
package com.lanvoto.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密<br>
 * 密钥为密码的 SHA-256 摘要，密文前 16 字节为随机的 IV
 */
public final class AESCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private AESCrypt() {
    }

    private static SecretKeySpec createKey(String password) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] encrypt(String password, String data) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A fresh random IV per call means the same text and password give different output each
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, createKey(password), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        // Example: 5 bytes of text pad to one 16-byte block, so the result is 16 + 16 = 32 bytes.
        byte[] result = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
        return result;
    }

    /**
     * null 返回 null
     */
    public static String decrypt(String password, byte[] data) throws Exception {
        if (data == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, createKey(password), new IvParameterSpec(data, 0, IV_SIZE));
        return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), StandardCharsets.UTF_8);
    }
}
