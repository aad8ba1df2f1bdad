/*
 * Declares no members; EmptyProvider extends it without adding any.
 */
package com.velnovio.proxy;

public interface TrackerProvider {
}
