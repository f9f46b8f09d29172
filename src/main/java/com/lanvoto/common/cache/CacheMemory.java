/*
 * Keeps cache entries as object references in a map keyed by the encoded key, with no
 * serialization or data policy; the object written is the one later returned.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.cache.joggle.ICache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存操作引擎<br>
 */
public final class CacheMemory implements ICache {

    /**
     * 内存缓存
     */
    private Map<String, Object> mMemoryCache = null;

    /**
     * A ConcurrentHashMap with no size limit or eviction: callers lock per key only, so writes to
     * different keys reach the map at the same time.
     */
    public CacheMemory() {
        mMemoryCache = new ConcurrentHashMap<String, Object>();
    }


    public boolean containsKey(String base64Key) {

        // ConcurrentHashMap throws on a null key, so null is answered before lookup.
        if (base64Key == null) {
            return false;
        }
        return mMemoryCache.containsKey(base64Key);
    }


    public <T extends Serializable> T readToEntity(String base64Key) {

        if (base64Key == null) {
            return null;
        }

        // Unchecked cast: a stored value of another type fails only where the caller assigns it to
        // T.
        return (T) mMemoryCache.get(base64Key);
    }


    public String readToString(String base64Key) {

        if (base64Key == null) {
            return null;
        }

        return (String) mMemoryCache.get(base64Key);
    }


    public void write(String base64Key, Object data) {
        if (base64Key == null) {
            return;
        }

        // ConcurrentHashMap accepts no null values, so writing null removes the entry instead.
        if (data == null) {
            mMemoryCache.remove(base64Key);
        } else {
            mMemoryCache.put(base64Key, data);
        }
    }


    public void clear() {
        mMemoryCache.clear();
    }
}
