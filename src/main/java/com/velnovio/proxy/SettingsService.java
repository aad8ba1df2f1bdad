/*
 * Declares no members; implementing it adds no methods to a class.
 */
package com.velnovio.proxy;

public interface SettingsService {
}
