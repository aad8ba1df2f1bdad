/*
 * Uploads the file at path under folder parentDir and reports progress to the listener.
 */
package com.base.common;

/**
 * Sends a file's bytes to a cloud folder, reporting progress to the listener.
 */
public interface CloudUploadService {
    boolean upload(String path, int parentDir, UploadProgressListener listener);
}
