/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.velnovio.proxy;

public interface DefaultProvider {
}
