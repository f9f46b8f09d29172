package com.lanvoto.common.cache.joggle;

import java.io.Serializable;

/**
 * <p>
 * 数据缓存的访问器
 * </p>
 * <p>
 * Function 写、读、清除缓存数据的方法
 * </p>
 */
public interface ICache
{   
    /**
     * T is inferred from the caller's assignment, so call sites need no explicit cast.
     */
    public <T extends Serializable> T readToEntity(String key);
    
    public String readToString(String key);

    public void write(String key, Object value);

    public void clear();
}
