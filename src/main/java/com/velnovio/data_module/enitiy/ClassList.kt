/*
 * Field names match the reply's snake_case keys, so none need annotations.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 班级列表
 */
class ClassList : Serializable {
    var total_count: Int = 0
    var list: List<DataList>? = null
}
