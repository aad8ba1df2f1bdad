/*
 * Extends IHeader so that getInfo hands back exactly the map getHeaders returns.
 */
package com.velnovio.proxy;

import java.util.Map;

public interface ClientInfoProvider extends IHeader {
    // The same headers, as CourseWareView reads them.
    default Map<String, String> getInfo() {
        return getHeaders();
    }
}
