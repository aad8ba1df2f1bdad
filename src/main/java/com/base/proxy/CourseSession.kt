/*
 * Gives outside code the course's members in a mutable map whose uid keys are nullable.
 */
package com.base.proxy

import com.velnovio.data_module.enitiy.CourseMember

/**
 * The running course's members by uid, as a service for code outside the classroom.
 */
interface CourseSession {
    val courseMemberMap: MutableMap<Int?, CourseMember>
}
