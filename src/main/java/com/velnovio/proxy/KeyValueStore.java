package com.velnovio.proxy;

/**
 * Key-value store for strings, ints, longs and booleans. The int, long and boolean getters take a
 * default value argument, while getString takes none.
 */
public interface KeyValueStore {
    void putString(String key, String value);
    String getString(String key);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putBoolean(String key, boolean value);
    int getInt(String key, int defaultValue);
    boolean getBoolean(String key, boolean defaultValue);
    long getLong(String key, long defaultValue);
}
