/*
 * Reply of CourseRepository.courseHistory; groups, and each group's title and list, are null when
 * the reply omits them.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 历史课程, 服务端按日期或按班级分好组
 */
class HistoryList : Serializable {
    var groups: List<HistoryGroup>? = null

    class HistoryGroup : Serializable {
        var title: String? = null
        var list: List<CourseInfo>? = null
    }
}
