package com.lanvoto.common.callback;

import com.lanvoto.common.callback.joggle.ACBMethod;
import com.lanvoto.common.callback.joggle.ACBTarget;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class CallBackInvoke 
{
    /**
     * Calls the method declared in target whose @ACBMethod method() is key and whose parameter
     * types are parameterTypes (null means none), with data. A static method is called on no
     * instance, any other on a new instance made through the no-argument constructor of any access.
     * Returns what the method returns; null when target is null or not an @ACBTarget class, when
     * no such method is found, or when the call fails.
     */
    public static Object invoke(Class target, String key, Class<?>[] parameterTypes, Object ... data)
    {
        if (target == null || !target.isAnnotationPresent(ACBTarget.class))
            return null;
        Class<?>[] types = parameterTypes == null ? new Class<?>[0] : parameterTypes;
        try
        {
            for (Method method : target.getDeclaredMethods())
            {
                ACBMethod acbMethod = method.getAnnotation(ACBMethod.class);
                if (acbMethod == null || !acbMethod.method().equals(key)
                                || !Arrays.equals(method.getParameterTypes(), types))
                    continue;
                method.setAccessible(true);
                Object instance = null;
                if (!Modifier.isStatic(method.getModifiers()))
                {
                    Constructor constructor = target.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    instance = constructor.newInstance();
                }
                return method.invoke(instance, data);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
