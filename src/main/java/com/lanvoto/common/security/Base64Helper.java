/*
 * Stateless singleton over the JDK URL-safe Base64 codec, converting between UTF-8 text and
 * encoded bytes; that alphabet uses '-' and '_' in place of '+' and '/'.
 */
package com.lanvoto.common.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 编解码<br>
 * 使用 URL 安全的字母表，编码结果可以直接作为文件名
 */
public final class Base64Helper {

    private static final Base64Helper helper = new Base64Helper();

    private Base64Helper() {
    }

    public static Base64Helper getHelper() {
        return helper;
    }

    /**
     * 文本编码为 Base64 数据
     */
    public byte[] encode(String data) {
        return Base64.getUrlEncoder().encode(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Base64 数据解码为文本，null 返回 null
     */
    public String decoder(byte[] data) {
        if (data == null) {
            return null;
        }
        // Input with characters outside the URL-safe alphabet makes the JDK decoder throw
        // IllegalArgumentException.
        return new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
    }

    public String encodeToString(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
