/*
 * Offers three clearing calls and a lookup from an int server id to an int key.
 */
package com.velnovio.proxy;

/**
 * Cached login state. getAccountKey gives the saved-account key of a server environment.
 */
public interface CacheService {
    void clear();

    void clearAll();

    void clearSession();

    int getAccountKey(int serverId);
}
