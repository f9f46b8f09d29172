/*
 * Immutable pair of a cache folder path and an optional string storage policy, handed to
 * EasyCacheConsole, which reads both through the two getters; the constructor only assigns them
 * and checks nothing.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.cache.joggle.IDataPolicy;

/**
 * 缓存配置<br>
 */
public final class CacheConfig {

    /**
     * 缓存目录
     */
    private final String cachePath;

    /**
     * 字符串的存储策略，为 null 时按明文存储
     */
    private final IDataPolicy dataPolicy;

    public CacheConfig(String cachePath, IDataPolicy dataPolicy) {
        this.cachePath = cachePath;
        this.dataPolicy = dataPolicy;
    }

    public String getCachePath() {
        return cachePath;
    }

    public IDataPolicy getDataPolicy() {
        return dataPolicy;
    }
}
