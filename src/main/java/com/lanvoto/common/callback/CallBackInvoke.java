package com.lanvoto.common.callback;

public class CallBackInvoke 
{
    /**
     * Returns null for every call, whatever target, key or data are given.
     */
    public static Object invoke(Class target, String key, Class<?>[] parameterTypes, Object ... data)
    {
        return null;
    }
}
