/*
 * One getter returning request headers as name-to-value string pairs.
 */
package com.velnovio.proxy;

import java.util.Map;

/**
 * The ci-* request headers.
 */
public interface IHeader {
    Map<String, String> getHeaders();
}
