/*
 * Keeps one shared instance per Class key in a concurrent map, so the supplier is called only when
 * no instance is stored yet.
 */
package com.calmefen.api.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class SingletonUtil {
    private static final ConcurrentHashMap<Class<?>, Object> instances = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> clazz, Supplier<T> supplier) {
        // A supplier exception becomes a RuntimeException and stores nothing, so a later call
        // retries; a null result is also not stored.
        return (T) instances.computeIfAbsent(clazz, k -> {
                    try {
                        return supplier.get();
                    } catch (Exception e) {
                        throw new RuntimeException("Error creating instance of " + clazz.getName(), e);
                    }
                });
    }

    // Private constructor to prevent instantiation of the utility class
    private SingletonUtil() {
    }
}
