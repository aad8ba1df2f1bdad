/*
 * Serializable holder for a nullable list of course entries.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 课程列表 ("继续上课")
 */
class CourseList : Serializable {
    /**
     * Null until assigned.
     */
    var list: List<CourseInfo>? = null
}
