/*
 * Single callback that receives a file name and its progress ratio.
 */
package com.base.common;

/**
 * Progress of one file's upload: 0 to 100, 100 when done, -999 when it failed.
 */
public interface UploadProgressListener {
    void onProgress(String file, float ratio);
}
