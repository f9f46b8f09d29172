/*
 * Stores each cache entry as one file named by its key inside a single folder. Strings are written
 * as bytes, passed through the optional data policy when one is set, while any other value goes
 * through Java serialization and skips the policy, so the reader used must match how the entry was
 * written. Writing null deletes the entry's file.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.cache.joggle.ICache;
import com.lanvoto.common.cache.joggle.IDataPolicy;
import com.lanvoto.common.log.LogDog;
import com.lanvoto.common.storage.FileHelper;
import com.lanvoto.common.util.StringEnvoy;

import java.io.File;
import java.io.Serializable;

/**
 * 外部存储操作引擎<br>
 */
public final class CacheDisk implements ICache {

    /**
     * 缓存目录
     */
    private String mCachePath;

    /**
     * Null means strings are stored as their raw bytes; set through setDataSavePolicy.
     */
    private IDataPolicy mDataSavePolicy = null;

    /**
     * If the path is empty or the folder can neither be found nor created, mCachePath stays null
     * and the key-based methods do nothing, returning false or null.
     */
    public CacheDisk(String cachePath) {

        if (StringEnvoy.isEmpty(cachePath)) {
            LogDog.e("cachePath is null !");
            return;
        }
        File folder = new File(cachePath);
        boolean isExist = folder.exists();
        if (!isExist) {
            isExist = folder.mkdirs();
        }

        if (isExist) {
            if (cachePath.endsWith("/")) {
                mCachePath = cachePath;
            } else {
                // The separator lets mCachePath + key, as in write, name a file inside the folder:
                // "/data/cache" becomes "/data/cache/".
                mCachePath = cachePath + File.separator;
            }
        } else {
            LogDog.e("Failed to create directory = " + cachePath);
        }
    }


    public boolean containsKey(String base64Key) {

        if (base64Key == null || mCachePath == null) {
            return false;
        }

        File file = new File(mCachePath, base64Key);
        return file.exists();
    }


    public <T extends Serializable> T readToEntity(String base64Key) {

        if (base64Key == null || mCachePath == null) {
            return null;
        }

        return (T) SerializableUtils.readFile(mCachePath, base64Key);
    }


    public String readToString(String base64Key) {
        if (base64Key == null || mCachePath == null) {
            return null;
        }
        byte[] data = FileHelper.readFile(mCachePath, base64Key);
        if (mDataSavePolicy != null) {
            return mDataSavePolicy.onDecrypt(data);
        } else {
            // Uses the platform default charset, as write's getBytes does, so the round trip
            // matches on one platform.
            return data != null ? new String(data) : null;
        }
    }


    public void write(String base64Key, Object data) {

        if (base64Key == null || mCachePath == null) {
            return;
        }
        if (data == null) {
            FileHelper.delFile(mCachePath + base64Key);
            return;
        }

        if (data instanceof String) {
            if (mDataSavePolicy != null) {
                byte[] dataBytes = mDataSavePolicy.onEncrypt((String) data);
                FileHelper.writeFileMemMap(mCachePath, base64Key, dataBytes);
            } else {
                FileHelper.writeFileMemMap(mCachePath, base64Key, ((String) data)
                        .getBytes());
            }
        } else {
            // A value that is neither String nor Serializable throws ClassCastException here.
            SerializableUtils.writeFile(mCachePath, base64Key, (Serializable) data);
        }
    }


    public void clear() {
        FileHelper.delFile(mCachePath);
    }

    public void setDataSavePolicy(IDataPolicy dataSavePolicy) {
        mDataSavePolicy = dataSavePolicy;
    }

}
