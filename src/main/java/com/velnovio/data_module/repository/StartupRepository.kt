/*
 * Exposes the startup update check as a suspend call, creating the API service lazily on first use
 * and running the call inside the base class's request wrapper.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.api.ApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.VersionCheck

/**
 * 启动页相关仓库
 *
 * 这里定义启动页相关接口
 */
class StartupRepository : BaseRemoteRepository() {
    private val service: ApiService by lazy { createService() }

    /**
     * 检测更新
     *
     * @return 更新信息
     */
    suspend fun checkUpdate(): ApiResponse<VersionCheck> = request {
        service.checkUpdate()
    }

}
