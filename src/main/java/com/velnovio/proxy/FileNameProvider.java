/*
 * One method turning a URL and cwName into a file name, shaped by withPreX.
 */
package com.velnovio.proxy;

public interface FileNameProvider {
    String changeFileName(String realUrl, String cwName, boolean withPreX);
}
