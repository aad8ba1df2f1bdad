/*
 * Declares no members; an implementor takes on no methods or behaviour.
 */
package com.velnovio.proxy;

public interface EnvService {
}
