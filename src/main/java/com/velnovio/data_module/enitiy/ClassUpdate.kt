/*
 * Defaults to an empty list, not null, when the key is absent.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 班级状态变更推送 (169), 列出变更的班级
 */
class ClassUpdate : Serializable {
    var classIds: List<Int> = emptyList()
}
