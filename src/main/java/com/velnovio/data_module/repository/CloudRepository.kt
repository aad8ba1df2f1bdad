/*
 * Suspend wrappers for the cloud drive, each returning safeApiCall's ApiResponse; the service is
 * built on first use and kept for this repository's life.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.CloudDiverFile

/**
 * 云盘: 列出目录下的文件, 按 md5 创建上传
 */
class CloudRepository : BaseRemoteRepository() {

    private val service by lazy { createService() }

    suspend fun listFiles(parentDir: Int): ApiResponse<List<CloudDiverFile>> = safeApiCall { service.listCloudFiles(parentDir) }

    /**
     * Registers the upload by parent directory, name, md5 and size only; this call sends no file
     * bytes.
     */
    suspend fun createUpload(parentDir: Int, name: String, md5: String, size: Long): ApiResponse<Any> =
        safeApiCall { service.createUpload(parentDir, name, md5, size) }
}
