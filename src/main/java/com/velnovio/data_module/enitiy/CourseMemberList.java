/*
 * Response body of CourseSessionRepository.courseInfo; with no setter, members is filled only by
 * deserialization and stays null otherwise.
 */
package com.velnovio.data_module.enitiy;

import java.util.List;

/**
 * The members the server knows for a course.
 */
public class CourseMemberList {
    private List<CourseMember> members;

    public List<CourseMember> getMembers() {
        return members;
    }
}
