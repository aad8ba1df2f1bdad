package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 检测更新结果
 */
class VersionCheck : Serializable
