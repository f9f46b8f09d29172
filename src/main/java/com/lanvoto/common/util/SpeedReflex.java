/*
 * Singleton reflection helper: each class's declared fields are looked up once and kept in a
 * concurrent map, while method lookups go straight to Class.getMethod every time.
 */
package com.lanvoto.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 反射的辅助类，缓存已查找过的属性<br>
 */
public final class SpeedReflex {

    private static final SpeedReflex speedReflex = new SpeedReflex();

    /**
     * 每个类只查找一次自身声明的属性
     */
    private Map<Class, Field[]> fieldMap = new ConcurrentHashMap<Class, Field[]>();

    private SpeedReflex() {
    }

    public static SpeedReflex getInstance() {
        return speedReflex;
    }

    /**
     * 类自身声明的所有属性，不含父类；类为 null 时返回 null
     */
    public Field[] getAllField(Class cls) {
        // ConcurrentHashMap rejects null keys, so null is answered before the lookup.
        if (cls == null) {
            return null;
        }
        Field[] fields = fieldMap.get(cls);
        // Two threads may both miss and both store; each gets the fields of the same class, and
        // the last put stays.
        if (fields == null) {
            fields = cls.getDeclaredFields();
            fieldMap.put(cls, fields);
        }
        return fields;
    }

    /**
     * 查找公有方法，没有时返回 null
     */
    public Method getMethod(Class cls, String name, Class[] parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
