/*
 * Reply of CourseRepository.enterCourse; Data and Course are created with defaults, so
 * data.course.id can be read without null checks when the reply omits them.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 进入课程的应答: data.course.id 是随后连接 (connect) 用的课程 id
 */
class EnterCourse : Serializable {
    var data: Data = Data()

    class Data : Serializable {
        var course: Course = Course()
    }

    class Course : Serializable {
        var id: String = ""
    }
}
