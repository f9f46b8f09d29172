/*
 * Combines an in-memory map with a disk folder into a two-level cache under per-key read-write
 * locks. Each key becomes Base64 of its default-charset bytes, used as memory key, file name and
 * lock key alike. Reads try memory first and go to disk only on a miss; a disk hit is not copied
 * into memory. Writes update memory, then disk, each under its own lock.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.cache.joggle.ICache;
import com.lanvoto.common.security.Base64Helper;

import java.io.Serializable;

/**
 * 内存与外部存储两级缓存<br>
 */
public final class EasyCacheConsole implements ICache {

    private final CacheMemory cacheMemory;

    private final CacheDisk cacheDisk;

    /**
     * Shared by both levels; a key's memory and file locks are separate, so a memory read never
     * waits on that key's disk I/O.
     */
    private final RwLockFactory rwLockFactory;

    /**
     * A null config fails fast; its cache path and data policy go only to the disk level, and a
     * null policy stores strings as raw bytes.
     */
    public EasyCacheConsole(CacheConfig config) {
        if (config == null) {
            throw new NullPointerException("config can not be null !!!");
        }

        cacheMemory = new CacheMemory();
        rwLockFactory = new RwLockFactory();

        cacheDisk = new CacheDisk(config.getCachePath());
        cacheDisk.setDataSavePolicy(config.getDataPolicy());
    }


    public <T extends Serializable> T readToEntity(String key) {
        return (T) read(key, false);
    }


    public String readToString(String key) {
        return (String) read(key, true);
    }


    /**
     * Returns null for a null key or when neither level holds it; withString picks the String or
     * entity reader at each level.
     */
    private Object read(String key, boolean withString) {
        if (key == null) {
            return null;
        }

        Object data = readMemory(key, withString); // 读取内存
        if (data == null) {
            String curBase64Key = Base64Helper.getHelper().encodeToString(key.getBytes());
            rwLockFactory.lockFileRead(curBase64Key); // 开啟读锁
            try {
                // A policy may throw on a file that holds an entity; the lock is released all the
                // same.
                if (withString) {
                    data = cacheDisk.readToString(curBase64Key);
                } else {
                    data = cacheDisk.readToEntity(curBase64Key);
                }
            } finally {
                rwLockFactory.unlockFileRead(curBase64Key); // 关闭读锁
            }
        }

        return data;
    }


    /**
     * Null is not a String, so it takes the second branch: both levels then get null, which
     * removes the key from memory and deletes its file.
     */
    public void write(String key, Object data) {

        if (data instanceof String) {
            write(key, (String) data, null);
        } else {
            write(key, null, (Serializable) data);
        }
    }


    public void clear() {
        clearMemory();
        clearDisk();
    }


    public void clearMemory() {
        cacheMemory.clear();
    }


    public void clearDisk() {
        cacheDisk.clear();
    }

    private void write(String key, String sData, Serializable objData) {
        if (key == null) {
            return;
        }

        // 写入内存
        writeMemory(key, sData, objData);

        String curBase64Key = Base64Helper.getHelper().encodeToString(key.getBytes());
        rwLockFactory.lockFileWrite(curBase64Key); // 开啟写锁

        // sData and objData are never both set; when both are null, the disk entry is deleted.
        if (sData != null) {
            cacheDisk.write(curBase64Key, sData);
        } else {
            cacheDisk.write(curBase64Key, objData);
        }

        rwLockFactory.unlockFileWrite(curBase64Key); // 关闭写锁
    }


    public <T extends Serializable> T readMemoryToEntity(String key) {
        return (T) readMemory(key, false);
    }


    public String readMemoryToString(String key) {
        return (String) readMemory(key, true);
    }

    /**
     * Takes only the memory read lock, so it never touches disk and can run while the same key's
     * file is being written.
     */
    private Object readMemory(String key, boolean withString) {
        if (key == null) {
            return null;
        }

        String curBase64Key = Base64Helper.getHelper().encodeToString(key.getBytes());

        rwLockFactory.lockMemoryRead(curBase64Key); // 开啟读锁
        Object data;
        try {
            // readToString throws ClassCastException when the key holds an entity; the lock is
            // released all the same.
            if (withString) {
                data = cacheMemory.readToString(curBase64Key);
            } else {
                data = cacheMemory.readToEntity(curBase64Key);
            }
        } finally {
            rwLockFactory.unlockMemoryRead(curBase64Key); // 关闭读锁
        }

        return data;
    }

    public void writeMemory(String key, Serializable obj) {
        writeMemory(key, null, obj);
    }


    public void writeMemory(String key, String sData) {
        writeMemory(key, sData, null);
    }

    /**
     * Public writeMemory updates memory only; the file keeps its older contents, which a read sees
     * again once memory is cleared.
     */
    private void writeMemory(String key, String sData, Serializable objData) {

        if (key == null) {
            return;
        }

        String curBase64Key = Base64Helper.getHelper().encodeToString(key.getBytes());

        rwLockFactory.lockMemoryWrite(curBase64Key); // 开啟写锁
        if (sData != null) {
            cacheMemory.write(curBase64Key, sData);
        } else {
            cacheMemory.write(curBase64Key, objData);
        }
        rwLockFactory.unlockMemoryWrite(curBase64Key); // 关闭写锁
    }
}
