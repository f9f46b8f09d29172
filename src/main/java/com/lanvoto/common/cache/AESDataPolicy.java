/*
 * Encrypts cache strings with AES on write and decrypts stored bytes on read; any AESCrypt
 * exception is printed and yields null.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.cache.joggle.IDataPolicy;
import com.lanvoto.common.security.AESCrypt;

/**
 * 返回经过AES加密的数据流
 *
 */
public class AESDataPolicy implements IDataPolicy {

    /**
     * The same value keys both directions, so bytes written with it can only be read back with it.
     */
    private static final String AES_PWD = "AES_PASSWORD_PLACEHOLDER";

    /**
     * 可以重写该方法实现自定义加密方式
     */
    @Override
    public byte[] onEncrypt(String data) {
        try {
            return AESCrypt.encrypt(AES_PWD, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 可以重写该方法实现自定义解密方式
     */
    @Override
    public String onDecrypt(byte[] data) {
        try {
            return AESCrypt.decrypt(AES_PWD, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
