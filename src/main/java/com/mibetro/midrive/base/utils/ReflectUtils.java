package com.mibetro.midrive.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access by class name. Failures are logged and give null.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /**
     * Calls a method declared in className (or a superclass) on target; pass a null target for a
     * static method.
     */
    public static Object invokeMethod(String className, Object target, String methodName,
                                      Class<?>[] parameterTypes, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = findMethod(clazz, methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            LogUtils.w(TAG, "invokeMethod " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }

    /** Reads a field declared in className (or a superclass); pass a null target for a static field. */
    public static Object getFieldValue(String className, Object target, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = findField(clazz, fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            LogUtils.w(TAG, "getFieldValue " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // keep looking in the superclass
            }
        }
        return clazz.getMethod(name, parameterTypes);
    }

    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // keep looking in the superclass
            }
        }
        return clazz.getField(name);
    }
}
