/*
 * Stores cache strings as Base64 through the shared Base64Helper and decodes them on read, so
 * stored data is encoded, not encrypted.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.cache.joggle.IDataPolicy;
import com.lanvoto.common.security.Base64Helper;

/**
 * 返回Base64的数据流
 *
 */
public class DefaultDataPolicy implements IDataPolicy {

    /**
     * 可以重写该方法实现自定义加密方式
     */
    @Override
    public byte[] onEncrypt(String data) {
        return Base64Helper.getHelper().encode(data);
    }

    /**
     * 可以重写该方法实现自定义解密方式
     */
    @Override
    public String onDecrypt(byte[] data) {
        return Base64Helper.getHelper().decoder(data);
    }

}
